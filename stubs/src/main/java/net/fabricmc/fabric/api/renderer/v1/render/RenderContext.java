// Stand-in for Fabric API's render context: counts the quads a model emits into a chunk mesh.
package net.fabricmc.fabric.api.renderer.v1.render;

public class RenderContext {
    public int quads;

    public void emit(int count) { quads += count; }
}
