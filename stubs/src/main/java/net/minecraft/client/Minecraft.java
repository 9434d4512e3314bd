// Stand-in for the game's client under its Mojang name; the one client object is of this class.
package net.minecraft.client;

import net.minecraft.class_310;

public class Minecraft extends class_310 {
    public static Minecraft getInstance() { return (Minecraft) method_1551(); }
}
