// Stand-in for the game's level render state: what one frame draws the level with.
package net.minecraft.client.renderer.state;

import net.minecraft.class_243;

import org.joml.Matrix4f;

public class LevelRenderState {
    public class_243 cameraPosition;
    public final Matrix4f modelView = new Matrix4f();
    public final Matrix4f projection = new Matrix4f();
    public long gameTime;
    public float rainLevel;
}
