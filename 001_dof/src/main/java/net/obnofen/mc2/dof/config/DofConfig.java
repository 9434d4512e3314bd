/*
 * Mutable settings with their default values. DofConfigManager writes it out with Gson, so each
 * field name is also its JSON key. On load, range checks keep the numeric fields within their
 * limits, for example gaussianSamples 8 to 48 and bokehSamples 8 to 64.
 */
package net.obnofen.mc2.dof.config;

public class DofConfig {

    public boolean enabled = true;
    public boolean showFocusRect = false;
    public boolean cursorFocus = false;
    public boolean cinematicBackground = false;

    public DofQuality quality = DofQuality.BALANCED;
    public float focusWidth = 0.400f;
    public float focusHeight = 0.200f;
    public float focusSpeedMultiplier = 1.0f;
    public float blurIntensity = 1.0f;
    public int gaussianSamples = 32;
    public int kawaseIterations = 8;
    public int bokehSamples = 56;
    public BokehShape bokehShape = BokehShape.CIRCULAR;
    public NearBlurMode nearBlurMode = NearBlurMode.OFF;

    public enum DofQuality { PERFORMANCE, BALANCED, QUALITY }
    public enum BokehShape { CIRCULAR, HEXAGONAL }
    public enum NearBlurMode { OFF, ON }
}
