// Stand-in for the game's client player.
package net.minecraft;

public class class_746 extends class_1297 {
    public class_746() { super("player", 0.6f, 1.8f, 1.62f); }
}
