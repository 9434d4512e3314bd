// Stand-in for the game's client level under its Mojang name; the client's level is of this class.
package net.minecraft.client.multiplayer;

import net.minecraft.class_638;

public class ClientLevel extends class_638 {
}
