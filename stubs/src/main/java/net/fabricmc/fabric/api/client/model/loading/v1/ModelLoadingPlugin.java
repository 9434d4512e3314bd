// Stand-in for Fabric API's model loading plugin: plugins add model modifiers when models bake.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

    void initialize(Context context);

    static void register(ModelLoadingPlugin plugin) { PLUGINS.add(plugin); }

    interface Context {
        Event<ModelModifier.AfterBakeBlock> modifyBlockModelAfterBake();
    }
}
