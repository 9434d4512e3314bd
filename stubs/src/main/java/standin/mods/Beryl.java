// The stand-in Beryl's start and action: every Blaze3D pipeline can be redirected; `beryl` sets its
// state or its shader folder.
package standin.mods;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.lang.reflect.Field;

import net.beryl.render.RenderingPipeline;
import net.beryl.render.ShaderRenderPipeline;
import net.beryl.render.util.SUtil;
import net.vulkanmod.vulkan.shader.GraphicsPipeline;

public final class Beryl {
    public static void start() {
        RenderPipeline.extend = Redirecting::new;
    }

    /** `shaders|srgb|coloredShadows|texturedSun|wavingWater|ssr on|off`, `stage TERRAIN|SHADOW_MAP`, or
     *  `pack NAME`: Beryl's shaders are then read from assets/beryl/NAME/. */
    public static void run(String[] a) throws ReflectiveOperationException {
        if (a[0].equals("pack")) {
            SUtil.SHADERS_PATH = "assets/beryl/" + a[1] + "/";
        } else {
            Field field = RenderingPipeline.class.getField(a[0]);
            field.set(null, field.getType() == boolean.class ? (Object) a[1].equals("on") : RenderingPipeline.Stage.valueOf(a[1]));
        }
        System.out.println("beryl " + a[0] + " " + a[1]);
    }

    /** A Blaze3D pipeline VulkanMod draws with the one Beryl points it at, else with its own. */
    private static final class Redirecting extends Vulkanmod.Extended implements ShaderRenderPipeline {
        private GraphicsPipeline redirect;

        Redirecting(RenderPipeline made) { super(made); }

        @Override public GraphicsPipeline getPipeline() { return redirect != null ? redirect : super.getPipeline(); }

        @Override public void redirectPipeline(GraphicsPipeline pipeline) {
            redirect = pipeline;
            System.out.println("beryl: " + location + " redirected to " + pipeline.name);
        }

        @Override public void resetPipeline() {
            redirect = null;
            System.out.println("beryl: " + location + " back on its own pipeline");
        }
    }
}
