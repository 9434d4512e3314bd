// Stand-in for Fabric Loader's Mixin service bootstrap: names our service; nothing to prepare.
package standin.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class StandinMixinBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "Standin"; }
    @Override public String getServiceClassName() { return StandinMixinService.class.getName(); }
    @Override public void bootstrap() { }
}
