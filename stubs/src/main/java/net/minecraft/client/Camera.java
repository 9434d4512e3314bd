// Stand-in for the game's camera under its Mojang name; the renderer's camera is of this class.
package net.minecraft.client;

import net.minecraft.class_4184;

public class Camera extends class_4184 {
}
