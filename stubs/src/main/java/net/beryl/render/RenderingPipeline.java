// Stand-in for Beryl's rendering state: whether its shaders draw, the stage they draw, its options
// and whether it draws with sRGB colours; the `beryl` action sets them.
package net.beryl.render;

public class RenderingPipeline {
    public enum Stage { TERRAIN, SHADOW_MAP }

    public static boolean shaders = true, srgb = true, coloredShadows, texturedSun, wavingWater, ssr;
    public static Stage stage = Stage.TERRAIN;

    public static boolean isUsingShaderPipeline() { return shaders; }
    public static Stage getRenderingStage() { return stage; }
    public static boolean useSrgbColors() { return srgb; }
    public static boolean coloredShadows() { return coloredShadows; }
    public static boolean texturedSun() { return texturedSun; }
    public static boolean wavingWater() { return wavingWater; }
    public static boolean SSREnabled() { return ssr; }
}
