// Stand-in for Fabric API's data generator: handed to the fabric-datagen entrypoints, which add no
// provider to it.
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {
}
