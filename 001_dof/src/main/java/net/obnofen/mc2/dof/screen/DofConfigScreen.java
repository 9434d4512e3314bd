/*
 * Builds the mod's settings screen as a 200-pixel column of toggles, cycling buttons and sliders.
 * Each widget callback writes straight into the DofConfig held in `config`, then calls
 * DofShaderManager.invalidate() or resetFocus() when the change affects the effect. method_25426
 * computes the layout from the screen size and stores the y positions of the blur-style, speed and
 * intensity rows in fields, so that method_25394 can later draw text labels beside those widgets.
 * Settings reach disk only through DofConfigManager.saveConfig(), which the save button and
 * method_25419 both call before reopening the parent screen.
 */
package net.obnofen.mc2.dof.screen;

import net.obnofen.mc2.dof.config.DofConfig;
import net.obnofen.mc2.dof.config.DofConfigManager;
import net.obnofen.mc2.dof.shader.DofShaderManager;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;
import net.minecraft.class_7919;

public class DofConfigScreen extends class_437 {
    private final class_437 parent;
    /**
     * Taken once at construction. Every callback below mutates this object in place rather than
     * building a copy, so edits are live before they are saved.
     */
    private final DofConfig config = DofConfigManager.getConfig();

    /**
     * Reference values for the two reset buttons and for the thresholds that decide whether those
     * buttons are shown.
     */
    private static final float DEFAULT_SPEED_MULT = 1.0f;
    private static final float DEFAULT_INTENSITY  = 1.0f;

    /**
     * Receives the slider position normalised to 0..1, writes the derived setting into config, and
     * returns the text the slider should display.
     */
    @FunctionalInterface
    interface SliderApply { String apply(double value); }

    /**
     * All three sample sliders sit at the same spot to the right of the style button.
     * updateSliderVisibility keeps exactly one of them shown, according to config.quality.
     */
    private class_357 gaussianSlider;
    private class_357 kawaseSlider;
    private class_357 bokehSlider;
    private class_4185 speedResetBtn;

    /**
     * Row y positions recorded during layout. method_25394 reads them to place the captions; they
     * are meaningless until method_25426 has run.
     */
    private int blurStyleY;
    private int speedY;
    private int intensityY;

    public DofConfigScreen(class_437 parent) {
        super(class_2561.method_43471("config.mc2_dof.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The column is centred on cx. The first row starts at one eighth of the screen height and
        // each following row sits 28 pixels lower, so a screen 240 high starts at y 30 and the
        // second row is at 58.
        int cx = this.field_22789 / 2;
        int y = this.field_22790 / 8;

        this.method_37063(class_5676.method_32607(
                class_2561.method_43471("config.mc2_dof.on"),
                class_2561.method_43471("config.mc2_dof.off"),
                config.enabled
        ).method_32617(cx - 100, y, 200, 20,
                class_2561.method_43471("config.mc2_dof.enable"),
                (btn, val) -> {
                    config.enabled = val;
                    // Only switching off invalidates the shader manager; switching on just sets
                    // the flag.
                    if (!val) DofShaderManager.invalidate();
                }));
        y += 28;

        // Cycles through every NearBlurMode value. The supplier reads the current mode from
        // config, and the switch picks the translation key shown for each mode.
        this.method_37063(class_5676.method_75345((DofConfig.NearBlurMode m) -> {
            return switch (m) {
                case OFF  -> class_2561.method_43471("config.mc2_dof.near_blur.off");
                case ON -> class_2561.method_43471("config.mc2_dof.near_blur.on");
            };
        }, () -> config.nearBlurMode)
                .method_32624(DofConfig.NearBlurMode.values())
                .method_32617(cx - 100, y, 200, 20,
                        class_2561.method_43471("config.mc2_dof.near_blur"),
                        (btn, val) -> config.nearBlurMode = val));
        y += 28;

        class_5676<Boolean> cinematicBtn = this.method_37063(
                class_5676.method_32607(
                        class_2561.method_43471("config.mc2_dof.on"),
                        class_2561.method_43471("config.mc2_dof.off"),
                        config.cinematicBackground
                ).method_32617(cx - 100, y, 200, 20,
                        class_2561.method_43471("config.mc2_dof.cinematic_background"),
                        (btn, val) -> config.cinematicBackground = val));
        cinematicBtn.method_47400(class_7919.method_47407(class_2561.method_43471("config.mc2_dof.cinematic_background_tooltip")));
        y += 28;

        this.method_37063(class_5676.method_32607(
                class_2561.method_43471("config.mc2_dof.on"),
                class_2561.method_43471("config.mc2_dof.off"),
                config.showFocusRect
        ).method_32617(cx - 100, y, 200, 20,
                class_2561.method_43471("config.mc2_dof.show_focus"),
                (btn, val) -> config.showFocusRect = val));
        y += 28;

        // Style button on the left, one sample slider per style on the right; only the active style's slider is shown
        blurStyleY = y;
        // Maps 0..1 onto 24..48 samples, rounded down to a multiple of 4. For example, v = 0.3
        // gives raw 24 + 7 = 31, which is stored as 28; v = 1.0 gives 48.
        gaussianSlider = makeSlider(cx + 60, blurStyleY, (config.gaussianSamples - 24) / 24.0, v -> {
            int raw = 24 + (int) (v * 24.0);
            config.gaussianSamples = Math.max(24, (raw / 4) * 4);
            DofShaderManager.invalidate();
            return String.valueOf(config.gaussianSamples);
        });
        gaussianSlider.method_47400(class_7919.method_47407(class_2561.method_43471("config.mc2_dof.samples_tooltip")));
        // Maps 0..1 onto 5..12 iterations with no rounding step. For example, v = 0.5 gives 5 + 3
        // = 8.
        kawaseSlider = makeSlider(cx + 60, blurStyleY, (config.kawaseIterations - 5) / 7.0, v -> {
            config.kawaseIterations = 5 + (int) (v * 7.0);
            DofShaderManager.invalidate();
            return String.valueOf(config.kawaseIterations);
        });
        kawaseSlider.method_47400(class_7919.method_47407(class_2561.method_43471("config.mc2_dof.samples_tooltip")));
        // Maps 0..1 onto 48..64 samples, rounded down to a multiple of 4. For example, v = 0.6
        // gives 48 + 9 = 57, which is stored as 56.
        bokehSlider = makeSlider(cx + 60, blurStyleY, (config.bokehSamples - 48) / 16.0, v -> {
            int raw = 48 + (int) (v * 16.0);
            config.bokehSamples = Math.max(48, (raw / 4) * 4);
            DofShaderManager.invalidate();
            return String.valueOf(config.bokehSamples);
        });
        bokehSlider.method_47400(class_7919.method_47407(class_2561.method_43471("config.mc2_dof.samples_tooltip")));
        
        // Run after all three sliders exist so that the null guard passes and only the active
        // style's slider starts out shown.
        updateSliderVisibility();
        
        this.method_37063(gaussianSlider);
        this.method_37063(kawaseSlider);
        this.method_37063(bokehSlider);

        // The button is 155 wide and so ends at cx + 55, which leaves room for the 40-wide slider
        // at cx + 60. PERFORMANCE is labelled dual Kawase, BALANCED Gaussian and QUALITY bokeh,
        // matching the slider mapping in updateSliderVisibility.
        class_5676<DofConfig.DofQuality> styleButton = this.method_37063(
                class_5676.method_75345((DofConfig.DofQuality q) -> {
                    return switch (q) {
                        case PERFORMANCE -> class_2561.method_43471("config.mc2_dof.style.dual_kawase");
                        case BALANCED    -> class_2561.method_43471("config.mc2_dof.style.gaussian");
                        case QUALITY     -> class_2561.method_43471("config.mc2_dof.style.bokeh");
                    };
                }, () -> config.quality)
                        .method_32624(DofConfig.DofQuality.values())
                        .method_32617(cx - 100, blurStyleY, 155, 20,
                                class_2561.method_43471("config.mc2_dof.style"),
                                (btn, val) -> {
                                    // config.quality must be set before updateSliderVisibility
                                    // runs, because that method reads the new value from config
                                    // rather than from val.
                                    config.quality = val;
                                    DofShaderManager.invalidate();
                                    updateSliderVisibility();
                                    updateStyleTooltip(btn, val);
                                }));
        // The change callback fires only when the value changes, so the tooltip for the stored
        // style has to be set once here.
        updateStyleTooltip(styleButton, config.quality);
        y += 28;

        speedY = y;
        // The slider keeps its own position and would still show the old value after a reset.
        // Opening a fresh DofConfigScreen on the same parent rebuilds every widget from config
        // instead.
        speedResetBtn = class_4185.method_46430(class_2561.method_43470("↺"), btn -> {
            config.focusSpeedMultiplier = DEFAULT_SPEED_MULT;
            DofShaderManager.resetFocus();
            this.field_22787.method_1507(new DofConfigScreen(this.parent));
        }).method_46434(cx + 82, speedY, 18, 20).method_46431();
        // Shown only when the multiplier is more than 0.05 away from the default of 1.0.
        speedResetBtn.field_22764 = Math.abs(config.focusSpeedMultiplier - DEFAULT_SPEED_MULT) > 0.05f;

        // Maps 0..1 onto a multiplier of 0.1..4.0. The default of 1.0 sits at (1.0 − 0.1) / 3.9 ≈
        // 0.231, and v = 0.5 gives 0.1 + 1.95 = 2.05.
        class_357 speedSlider = makeWideSlider(cx - 100, speedY,
                (config.focusSpeedMultiplier - 0.1f) / 3.9f, v -> {
            config.focusSpeedMultiplier = 0.1f + (float)v * 3.9f;
            // Recomputed on every move, so the reset button appears or disappears as the slider
            // crosses the ±0.05 band around the default.
            speedResetBtn.field_22764 = Math.abs(config.focusSpeedMultiplier - DEFAULT_SPEED_MULT) > 0.05f;
            DofShaderManager.resetFocus();
            return speedLabel(config.focusSpeedMultiplier);
        });
        speedSlider.method_47400(class_7919.method_47407(class_2561.method_43471("config.mc2_dof.focus_speed_tooltip")));
        this.method_37063(speedSlider);
        this.method_37063(speedResetBtn);
        y += 28;

        intensityY = y;
        // Unlike the speed reset, this one does not call DofShaderManager.resetFocus(); it only
        // restores the value and rebuilds the screen.
        class_4185 intensityResetBtn = class_4185.method_46430(class_2561.method_43470("↺"), btn -> {
            config.blurIntensity = DEFAULT_INTENSITY;
            this.field_22787.method_1507(new DofConfigScreen(this.parent));
        }).method_46434(cx + 82, intensityY, 18, 20).method_46431();
        intensityResetBtn.field_22764 = Math.abs(config.blurIntensity - DEFAULT_INTENSITY) > 0.005f;

        // Maps 0..1 onto an intensity of 0.5..1.5, so the default of 1.0 sits at the slider's
        // midpoint. For example, v = 0.75 gives 1.25, which is labelled "125%".
        class_357 intensitySlider = makeWideSlider(cx - 100, intensityY,
                config.blurIntensity - 0.5f, v -> {
            config.blurIntensity = 0.5f + (float)v;
            intensityResetBtn.field_22764 = Math.abs(config.blurIntensity - DEFAULT_INTENSITY) > 0.005f;
            DofShaderManager.resetFocus();
            return String.format("%d%%", Math.round(config.blurIntensity * 100));
        });
        intensitySlider.method_47400(class_7919.method_47407(class_2561.method_43471("config.mc2_dof.intensity_tooltip")));
        this.method_37063(intensitySlider);
        this.method_37063(intensityResetBtn);
        y += 28;

        // The calibration button is enabled only when field_1687 is non-null. method_25394 repeats
        // the same check to draw a hint in this button's row.
        boolean inWorld = this.field_22787.field_1687 != null;
        class_4185 calibrateBtn = this.method_37063(
                class_4185.method_46430(class_2561.method_43471("config.mc2_dof.calibrate"), btn ->
                        this.field_22787.method_1507(new FocusCalibrationScreen(this))
                ).method_46434(cx - 100, y, 200, 20).method_46431());
        calibrateBtn.field_22763 = inWorld;
        // Leaves 4 extra pixels of space before the save button.
        y += 32;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("config.mc2_dof.save"), btn -> {
            DofConfigManager.saveConfig();
            this.field_22787.method_1507(this.parent);
        }).method_46434(cx - 100, y, 200, 20).method_46431());
    }

    /**
     * The label is computed once from initialValue, and the instance initializer then calls
     * method_25346. Merely constructing a slider therefore runs applyFn, writing config and
     * notifying DofShaderManager. For example, a stored gaussianSamples of 30 is snapped to 28 as
     * soon as the screen opens. Both overrides run the same code, so whichever hook the base
     * slider calls, the config write and the label refresh happen together.
     */
    private class_357 makeSlider(int x, int y, double initialValue, SliderApply applyFn) {
        return new class_357(x, y, 40, 20,
                class_2561.method_43470(applyFn.apply(initialValue)), initialValue) {
            { this.method_25346(); }
            @Override protected void method_25346() {
                this.method_25355(class_2561.method_43470(applyFn.apply(this.field_22753)));
            }
            @Override protected void method_25344() {
                this.method_25355(class_2561.method_43470(applyFn.apply(this.field_22753)));
            }
        };
    }

    /**
     * Same behaviour as makeSlider but 178 wide. From cx − 100 it ends at cx + 78, leaving a
     * 4-pixel gap before the 18-wide reset button at cx + 82, which closes the 200-pixel column.
     */
    private class_357 makeWideSlider(int x, int y, double initialValue, SliderApply applyFn) {
        return new class_357(x, y, 178, 20,
                class_2561.method_43470(applyFn.apply(initialValue)), initialValue) {
            { this.method_25346(); }
            @Override protected void method_25346() {
                this.method_25355(class_2561.method_43470(applyFn.apply(this.field_22753)));
            }
            @Override protected void method_25344() {
                this.method_25355(class_2561.method_43470(applyFn.apply(this.field_22753)));
            }
        };
    }

    /**
     * Chooses one tooltip key per quality level. It is called at setup and after every style
     * change.
     */
    private void updateStyleTooltip(class_5676<DofConfig.DofQuality> btn, DofConfig.DofQuality quality) {
        String key = switch (quality) {
            case PERFORMANCE -> "config.mc2_dof.tooltip.performance";
            case BALANCED    -> "config.mc2_dof.tooltip.balanced";
            case QUALITY     -> "config.mc2_dof.tooltip.quality";
        };
        btn.method_47400(class_7919.method_47407(class_2561.method_43471(key)));
    }

    /**
     * The two ends are tested before the default band. For example, 0.12 reads glacial, 3.9 reads
     * instant and 1.05 reads natural (the band is strictly 0.9..1.1), while 2.5 falls through to
     * the formatted text "2.5×".
     */
    private static String speedLabel(float mult) {
        String key;
        if (mult <= 0.15f)              key = "config.mc2_dof.speed.glacial";
        else if (mult >= 3.85f)         key = "config.mc2_dof.speed.instant";
        else if (Math.abs(mult - DEFAULT_SPEED_MULT) < 0.1f) key = "config.mc2_dof.speed.natural";
        else                            return String.format("%.1f×", mult);
        return class_2561.method_43471(key).getString();
    }

    private void updateSliderVisibility() {
        // Also called from the style button's callback. The three sliders are assigned together,
        // so checking one of them covers all three.
        if (gaussianSlider == null) return;
        gaussianSlider.field_22764 = config.quality == DofConfig.DofQuality.BALANCED;
        kawaseSlider.field_22764   = config.quality == DofConfig.DofQuality.PERFORMANCE;
        bokehSlider.field_22764    = config.quality == DofConfig.DofQuality.QUALITY;
    }

    @Override
    public void method_25419() {
        // Leaving the screen this way saves exactly as the save button does.
        DofConfigManager.saveConfig();
        this.field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.method_25394(graphics, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;

        // The title is drawn 20 pixels above the first row.
        graphics.method_27534(this.field_22793, this.field_22785, cx, this.field_22790 / 8 - 20, 0xFFFFFF);

        // Right-aligned so the text ends at cx + 56, just left of the slider at cx + 60. It reads
        // "Iter:" under PERFORMANCE because the Kawase slider shown there counts iterations rather
        // than samples.
        String label = (config.quality == DofConfig.DofQuality.PERFORMANCE) ? "Iter:" : "Samples:";
        graphics.method_27535(this.field_22793, class_2561.method_43470(label),
                cx + 58 - this.field_22793.method_1727(label) - 2, blurStyleY + 6, 0xAAAAAA);

        // Both captions sit 10 pixels above their slider rows.
        graphics.method_27535(this.field_22793, class_2561.method_43471("config.mc2_dof.focus_speed_label"),
                cx - 100, speedY - 10, 0xAAAAAA);

        graphics.method_27535(this.field_22793, class_2561.method_43471("config.mc2_dof.intensity_label"),
                cx - 100, intensityY - 10, 0xAAAAAA);

        // intensityY + 28 is the calibration button's row, so this hint lands on the button that
        // is disabled in the same case.
        if (this.field_22787.field_1687 == null) {
            graphics.method_27534(this.field_22793, class_2561.method_43471("config.mc2_dof.no_world_hint"),
                    cx, intensityY + 28 + 6, 0xAAAAAA);
        }
    }
}
