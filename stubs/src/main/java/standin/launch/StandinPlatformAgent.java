// Stand-in for Fabric Loader's Mixin platform agent: says the side is CLIENT and hands out the phase setter.
package standin.launch;

import java.util.Collection;
import java.util.List;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.util.IConsumer;

public final class StandinPlatformAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    // Mixin makes more than one agent; the setter is kept for all of them.
    private static IConsumer<MixinEnvironment.Phase> phaseSetter;

    /** Moves Mixin to the given phase; configs act only from DEFAULT. */
    static void gotoPhase(MixinEnvironment.Phase phase) {
        if (phaseSetter == null) throw new IllegalStateException("Mixin never wired the platform agent");
        phaseSetter.accept(phase);
    }

    @Override public void init() { }
    // Without CLIENT here the configs' "client" mixins are skipped with only a warning.
    @Override public String getSideName() { return "CLIENT"; }
    @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        phaseSetter = phaseConsumer;
    }
}
