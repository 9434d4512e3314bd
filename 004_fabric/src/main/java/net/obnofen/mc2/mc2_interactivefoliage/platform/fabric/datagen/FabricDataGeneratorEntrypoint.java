/*
 * Fabric data generation entry point whose callback leaves the generator untouched, adding no data
 * providers or packs.
 */
package net.obnofen.mc2.mc2_interactivefoliage.platform.fabric.datagen;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public class FabricDataGeneratorEntrypoint implements DataGeneratorEntrypoint {

    @Override
    public void onInitializeDataGenerator(FabricDataGenerator generator) {
    }
}
