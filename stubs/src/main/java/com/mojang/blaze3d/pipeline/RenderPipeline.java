// Stand-in for Blaze3D's render pipeline: its location and shader ids, and the shader texts it was
// compiled from.
package com.mojang.blaze3d.pipeline;

import java.util.function.UnaryOperator;

import net.minecraft.class_2960;

public class RenderPipeline {
    public final class_2960 location, vertexShader, fragmentShader;
    public String vertexSource, fragmentSource;
    /** What the mods that extend every pipeline (as VulkanMod's and Beryl's mixins do) make of one just built. */
    public static UnaryOperator<RenderPipeline> extend = pipeline -> pipeline;

    protected RenderPipeline(class_2960 location, class_2960 vertexShader, class_2960 fragmentShader) {
        this.location = location;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    @Override public String toString() { return location.toString(); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private class_2960 location, vertex, fragment;

        public Builder withLocation(class_2960 id) { location = id; return this; }
        public Builder withVertexShader(class_2960 id) { vertex = id; return this; }
        public Builder withFragmentShader(class_2960 id) { fragment = id; return this; }
        public RenderPipeline build() { return extend.apply(new RenderPipeline(location, vertex, fragment)); }
    }
}
