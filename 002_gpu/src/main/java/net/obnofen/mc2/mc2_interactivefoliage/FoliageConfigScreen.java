package net.obnofen.mc2.mc2_interactivefoliage;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

/**
 * Options screen for the foliage settings. Every control writes straight into the shared
 * FoliageSettings object. Saving to disk happens only in the save button and in method_25419, and
 * both then return to parent.
 */
public class FoliageConfigScreen extends class_437 {
    private final class_437 parent;
    private final FoliageSettings settings = FoliageSettings.get();

    @FunctionalInterface
    interface SliderApply { String apply(double value); }

    private int intensityY;
    private int calmY;

    public FoliageConfigScreen(class_437 parent) {
        super(class_2561.method_43471("config.mc2_interactivefoliage.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        // Rows start one eighth of the way down the screen. A slider row steps 32 px, leaving
        // room for its label above it; the title is drawn 20 px above the first row.
        int y = this.field_22790 / 8;

        // A switch rebuilds the chunk meshes at once, so the foliage moves before saving.
        this.method_37063(class_5676.method_32607(
                class_2561.method_43471("config.mc2_interactivefoliage.on"),
                class_2561.method_43471("config.mc2_interactivefoliage.off"),
                settings.gpuFoliage
        ).method_32617(cx - 100, y, 200, 20,
                class_2561.method_43471("config.mc2_interactivefoliage.gpu_foliage"),
                (btn, val) -> FoliageSettings.setGpuFoliage(val)));
        y += 32;

        // Maps 0..1 to an intensity of 0.0..2.0, shown as a percentage: 1.234 shows 123%.
        intensityY = y;
        this.method_37063(makeSlider(cx - 100, intensityY, settings.swayIntensity / 2.0f, v -> {
            settings.swayIntensity = (float) v * 2.0f;
            return String.format("%d%%", Math.round(settings.swayIntensity * 100));
        }));
        y += 32;

        // Maps 0..1 straight to a calm sway of 0.0..1.0, shown as a percentage.
        calmY = y;
        this.method_37063(makeSlider(cx - 100, calmY, settings.calmSway, v -> {
            settings.calmSway = (float) v;
            return String.format("%d%%", Math.round(settings.calmSway * 100));
        }));
        y += 32;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("config.mc2_interactivefoliage.save"), btn -> {
            FoliageSettings.save();
            this.field_22787.method_1507(this.parent);
        }).method_46434(cx - 100, y, 200, 20).method_46431());
    }

    /**
     * Builds a 200 px slider whose label and setting both come from applyFn.
     */
    private class_357 makeSlider(int x, int y, double initialValue, SliderApply applyFn) {
        return new class_357(x, y, 200, 20,
                class_2561.method_43470(applyFn.apply(initialValue)), initialValue) {
            { this.method_25346(); }
            // Both overrides run applyFn, so whichever one the slider calls, the label and the
            // setting change together.
            @Override protected void method_25346() {
                this.method_25355(class_2561.method_43470(applyFn.apply(this.field_22753)));
            }
            @Override protected void method_25344() {
                this.method_25355(class_2561.method_43470(applyFn.apply(this.field_22753)));
            }
        };
    }

    @Override
    public void method_25419() {
        FoliageSettings.save();
        this.field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Base rendering runs first so the labels below are drawn over the widgets.
        super.method_25394(graphics, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;

        graphics.method_27534(this.field_22793, this.field_22785, cx, this.field_22790 / 8 - 20, 0xFFFFFF);

        graphics.method_27535(this.field_22793, class_2561.method_43471("config.mc2_interactivefoliage.sway_intensity"),
                cx - 100, intensityY - 10, 0xAAAAAA);

        graphics.method_27535(this.field_22793, class_2561.method_43471("config.mc2_interactivefoliage.calm_sway"),
                cx - 100, calmY - 10, 0xAAAAAA);
    }
}
