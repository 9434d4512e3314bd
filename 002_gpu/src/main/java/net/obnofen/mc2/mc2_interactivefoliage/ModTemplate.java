package net.obnofen.mc2.mc2_interactivefoliage;

import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loader-independent start-up of the mod; the platform entry points call into it.
 */
public final class ModTemplate {

    public static final Logger LOGGER = LoggerFactory.getLogger("mc2_interactivefoliage");
    private static ModPlatform xplat;

    private ModTemplate() {
    }

    /**
     * Found on first use, so the bridges can ask it from their static initialisers.
     */
    public static ModPlatform xplat() {
        if (xplat == null) xplat = ServiceLoader.load(ModPlatform.class, ModTemplate.class.getClassLoader()).findFirst().orElseThrow();
        return xplat;
    }

    public static void onInitialize() {
        // Nothing common is needed at start yet.
    }

    public static void onInitializeClient() {
        // Loads or creates the settings file up front instead of on the first frame or chunk
        // that asks for them.
        FoliageSettings.load();
    }

    public static void onRegistriesReady() {
        // Nothing waits for the registries yet.
    }
}
