package net.obnofen.mc2.mc2_interactivefoliage;

/** What the common code asks of the loader it runs on; each platform supplies one as a service. */
public interface ModPlatform {

    boolean isModLoaded(String modId);
}
