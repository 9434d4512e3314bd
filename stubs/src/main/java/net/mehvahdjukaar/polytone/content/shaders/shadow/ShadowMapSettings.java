// Stand-in for Polytone's shadow map settings: whether entities cast shadows.
package net.mehvahdjukaar.polytone.content.shaders.shadow;

public record ShadowMapSettings(boolean renderEntities) {
}
