/*
 * Lets the user size the focus area with two custom bars drawn directly in method_25394: a
 * horizontal bar for config.focusWidth and a vertical one for config.focusHeight, plus a
 * corner-bracket preview of the rectangle centred on screen. A mouse press picks a bar and sets
 * draggingWidth or draggingHeight, drags update the value while that flag is set, and a release
 * clears both flags. Every update is mirrored into DofShaderManager.RECT_HALF_W or RECT_HALF_H.
 * While config.cursorFocus is on, the bars are neither drawn nor respond to input. The key handler
 * saves and returns to the parent.
 */
package net.obnofen.mc2.dof.screen;

import net.obnofen.mc2.dof.config.DofConfig;
import net.obnofen.mc2.dof.config.DofConfigManager;
import net.obnofen.mc2.dof.shader.DofShaderManager;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class FocusCalibrationScreen extends class_437 {
    private final class_437 parent;
    /**
     * Assigned in method_25426, not the constructor. Rendering and the mouse handlers dereference
     * it, so they rely on that method having run first.
     */
    private DofConfig config;

    private boolean draggingWidth  = false;
    private boolean draggingHeight = false;

    /**
     * True when either dimension differs from its default by more than 0.001. It controls whether
     * the reset button is shown.
     */
    private boolean hasChanges = false;

    /**
     * SLIDER_H is the thickness of both bars and also the half-width of the vertical bar's click
     * zone.
     */
    private static final int SLIDER_H      = 14;
    private static final int SLIDER_PADDING = 40;
    private static final int HANDLE_W      = 10;
    private static final int LABEL_GAP     = 16;

    private static final float DEFAULT_WIDTH  = 0.40f;
    private static final float DEFAULT_HEIGHT = 0.20f;

    public FocusCalibrationScreen(class_437 parent) {
        super(class_2561.method_43470("Focus Calibration"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        config = DofConfigManager.getConfig();

        // Computed before the reset button is built, so the button's initial visibility matches
        // the stored values.
        hasChanges = Math.abs(config.focusWidth  - DEFAULT_WIDTH)  > 0.001f
                  || Math.abs(config.focusHeight - DEFAULT_HEIGHT) > 0.001f;

        // Writes the defaults to both config and the shader statics so the preview snaps back at
        // once, then hides itself. Nothing is saved here; saving happens when the screen is left.
        resetButton = class_4185.method_46430(class_2561.method_43470("↺"), btn -> {
            config.focusWidth  = DEFAULT_WIDTH;
            config.focusHeight = DEFAULT_HEIGHT;
            DofShaderManager.RECT_HALF_W = DEFAULT_WIDTH;
            DofShaderManager.RECT_HALF_H = DEFAULT_HEIGHT;
            hasChanges  = false;
            resetButton.field_22764 = false;
        }).method_46434(8, 8, 20, 20).method_46431();
        // Hidden while already at defaults
        resetButton.field_22764 = hasChanges;

        this.method_37063(resetButton);

        // Unlike bar edits, toggling the focus mode saves immediately.
        class_4185 focusModeBtn = class_4185.method_46430(getFocusModeLabel(), btn -> {
            config.cursorFocus = !config.cursorFocus;
            btn.method_25355(getFocusModeLabel());
            DofConfigManager.saveConfig();
        }).method_46434(this.field_22789 - 128, this.field_22790 - 24, 120, 20).method_46431();
        this.method_37063(focusModeBtn);
    }

    private class_2561 getFocusModeLabel() {
        return class_2561.method_43471(config.cursorFocus
            ? "config.mc2_dof.focus_mode.cursor"
            : "config.mc2_dof.focus_mode.area");
    }

    /**
     * Kept as a field because the button's own click lambda refers to it, which a local variable
     * could not do inside its own initializer.
     */
    private class_4185 resetButton;

    private int widthSliderX()   { return 45; }
    private int widthSliderY()   { return 56; }
    /**
     * The width bar starts at x 45, y 56 and is the screen width minus 90 long. For example, a
     * screen 480 wide gives a 390-pixel bar.
     */
    private int widthSliderLen() { return this.field_22789 - SLIDER_PADDING * 2 - HANDLE_W; }

    /**
     * Linearly maps 0.05..1.0 onto 0..length, and handleToWidth inverts this with clamping. On a
     * 390-pixel bar, 0.40 lies (0.35 / 0.95) × 390 ≈ 143.7 pixels in, putting the handle at x 188;
     * a click 195 pixels in yields 195 / 390 × 0.95 + 0.05 = 0.525.
     */
    private float widthToHandle(float v)   { return (v - 0.05f) / 0.95f * widthSliderLen(); }
    private float handleToWidth(float px)  { return Math.clamp(px / widthSliderLen() * 0.95f + 0.05f, 0.05f, 1.0f); }

    /**
     * The vertical bar is centred 45 pixels from the right edge, runs from y 126 and is the screen
     * height minus 166 long. For example, a screen 270 high gives 104 pixels, and 0.20 then sits
     * about 16 pixels down.
     */
    private int heightSliderX()   { return this.field_22789 - SLIDER_PADDING - HANDLE_W / 2; }
    private int heightSliderY()   { return 126; }
    private int heightSliderLen() { return this.field_22790 - heightSliderY() - SLIDER_PADDING; }

    private float heightToHandle(float v)  { return (v - 0.05f) / 0.95f * heightSliderLen(); }
    private float handleToHeight(float px) { return Math.clamp(px / heightSliderLen() * 0.95f + 0.05f, 0.05f, 1.0f); }

    /**
     * Pads the text with a translucent box 2 pixels wider on each side and 1 pixel taller above
     * and below.
     */
    private void drawTextWithBg(class_332 graphics, String text, int x, int y, int textColor) {
        int w = field_22793.method_1727(text), h = field_22793.field_2000;
        graphics.method_25294(x - 2, y - 1, x + w + 2, y + h + 1, 0xAA000000);
        graphics.method_25303(field_22793, text, x, y, textColor);
    }

    private void drawSliderBg(class_332 graphics, int x, int y, int w, int h) {
        graphics.method_25294(x - 4, y - 4, x + w + 4, y + h + 4, 0xAA000000);
    }

    /**
     * With an empty body, the inherited method_25420 draws nothing for this screen.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (!config.cursorFocus) {
            // Width bar and height bar
            int wx  = widthSliderX(), wy = widthSliderY(), wl = widthSliderLen();
            int whx = wx + (int) widthToHandle(config.focusWidth);
            int hx  = heightSliderX(), hy = heightSliderY(), hl = heightSliderLen();
            int hhy = hy + (int) heightToHandle(config.focusHeight);

            drawSliderBg(graphics, wx, wy, wl, SLIDER_H);
            String widthLabel = class_2561.method_43471("config.mc2_dof.focus_width").getString()
                    + ": " + String.format("%.2f", config.focusWidth);
            drawTextWithBg(graphics, widthLabel, wx, wy - LABEL_GAP, 0xFFFFFFFF);
            graphics.method_25294(wx, wy + SLIDER_H/2 - 1, wx + wl, wy + SLIDER_H/2 + 1, 0x88FFFFFF);
            graphics.method_25294(whx - HANDLE_W/2, wy, whx + HANDLE_W/2, wy + SLIDER_H,
                    draggingWidth ? 0xFFFF8800 : 0xFFFFFFFF);

            // The backing box is centred on hx; the caption is two lines above the bar and the
            // value is one line above it.
            drawSliderBg(graphics, hx - SLIDER_H/2, hy, SLIDER_H, hl);
            String heightLabel = class_2561.method_43471("config.mc2_dof.focus_height").getString() + ":";
            String heightValue = String.format("%.2f", config.focusHeight);
            drawTextWithBg(graphics, heightLabel, hx - field_22793.method_1727(heightLabel)/2, hy - LABEL_GAP*2, 0xFFFFFFFF);
            drawTextWithBg(graphics, heightValue, hx - field_22793.method_1727(heightValue)/2, hy - LABEL_GAP, 0xFFFFFFFF);
            graphics.method_25294(hx - 1, hy, hx + 1, hy + hl, 0x88FFFFFF);
            // The handle is 14 wide and 10 tall, and turns orange while it is being dragged.
            graphics.method_25294(hx - 7, hhy - HANDLE_W/2, hx + 7, hhy + HANDLE_W/2,
                    draggingHeight ? 0xFFFF8800 : 0xFFFFFFFF);
        }

        String escHint = class_2561.method_43471("config.mc2_dof.esc_save").getString();
        drawTextWithBg(graphics, escHint, 8, this.field_22790 - field_22793.field_2000 - 4, 0xAAFFFFFF);

        renderFocusRect(graphics);
        // Called last so the reset and mode buttons draw over the bars and the preview.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    private void renderFocusRect(class_332 graphics) {
        int cx = this.field_22789 / 2, cy = this.field_22790 / 2;
        if (config.cursorFocus) {
            graphics.method_25294(cx - 2, cy - 2, cx + 2, cy + 2, 0xAAFF8800);
            return;
        }
        // Sized from the shader manager's statics rather than from config, each scaled by its
        // RECT_DISPLAY factor, so the preview follows whatever those statics hold.
        int rectW = (int)(field_22789 * DofShaderManager.RECT_HALF_W * DofShaderManager.RECT_DISPLAY_W);
        int rectH = (int)(field_22790 * DofShaderManager.RECT_HALF_H * DofShaderManager.RECT_DISPLAY_H);
        int x1 = cx - rectW/2, y1 = cy - rectH/2;
        int x2 = cx + rectW/2, y2 = cy + rectH/2;
        int color = 0xAAFF8800;
        int corner = 6;
        // Eight 1-pixel strips, each 6 long, form an L-shaped bracket at every corner instead of a
        // full outline.
        graphics.method_25294(x1, y1, x1 + corner, y1 + 1, color);
        graphics.method_25294(x1, y1, x1 + 1, y1 + corner, color);
        graphics.method_25294(x2 - corner, y1, x2, y1 + 1, color);
        graphics.method_25294(x2 - 1, y1, x2, y1 + corner, color);
        graphics.method_25294(x1, y2 - 1, x1 + corner, y2, color);
        graphics.method_25294(x1, y2 - corner, x1 + 1, y2, color);
        graphics.method_25294(x2 - corner, y2 - 1, x2, y2, color);
        graphics.method_25294(x2 - 1, y2 - corner, x2, y2, color);
    }

    private void markChanged() {
        // Same test as in method_25426, rerun after every bar edit so the reset button tracks the
        // current values.
        hasChanges = Math.abs(config.focusWidth  - DEFAULT_WIDTH)  > 0.001f
                  || Math.abs(config.focusHeight - DEFAULT_HEIGHT) > 0.001f;
        if (resetButton != null) resetButton.field_22764 = hasChanges;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only a method_74245 value of 0 is handled here; other values, and any press in
        // cursor-focus mode, go to the inherited handler.
        if (event.method_74245() != 0) return super.method_25402(event, doubleClick);
        if (config.cursorFocus) return super.method_25402(event, doubleClick);
        double mouseX = event.comp_4798(), mouseY = event.comp_4799();
        int wx = widthSliderX(), wy = widthSliderY();
        // The click zone extends 4 pixels above and below the bar. It is checked first, so it wins
        // wherever it overlaps the vertical bar's zone.
        if (mouseY >= wy - 4 && mouseY <= wy + SLIDER_H + 4
                && mouseX >= wx && mouseX <= wx + widthSliderLen()) {
            config.focusWidth = handleToWidth((float)(mouseX - wx));
            DofShaderManager.RECT_HALF_W = config.focusWidth;
            draggingWidth = true;
            markChanged();
            return true;
        }
        int hx = heightSliderX(), hy = heightSliderY();
        // The zone spans SLIDER_H on each side of hx, making it 28 pixels wide around the 2-pixel
        // line.
        if (mouseX >= hx - SLIDER_H && mouseX <= hx + SLIDER_H
                && mouseY >= hy && mouseY <= hy + heightSliderLen()) {
            config.focusHeight = handleToHeight((float)(mouseY - hy));
            DofShaderManager.RECT_HALF_H = config.focusHeight;
            draggingHeight = true;
            markChanged();
            return true;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        if (!config.cursorFocus) {
            // No bounds test is made while dragging. Moving past either end still works, because
            // handleToWidth and handleToHeight clamp the value to 0.05..1.0.
            if (draggingWidth) {
                config.focusWidth = handleToWidth((float)(event.comp_4798() - widthSliderX()));
                DofShaderManager.RECT_HALF_W = config.focusWidth;
                markChanged();
                return true;
            }
            if (draggingHeight) {
                config.focusHeight = handleToHeight((float)(event.comp_4799() - heightSliderY()));
                DofShaderManager.RECT_HALF_H = config.focusHeight;
                markChanged();
                return true;
            }
        }
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // A release clears both flags, whichever value it reports.
        draggingWidth = draggingHeight = false;
        return super.method_25406(event);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Bar edits and resets reach disk only here, through saveConfig(), before the parent
        // screen is reopened.
        if (event.method_74231()) {
            DofConfigManager.saveConfig();
            class_310.method_1551().method_1507(parent);
            return true;
        }
        return super.method_25404(event);
    }

    /**
     * Both overrides return a constant false rather than the inherited result.
     */
    @Override
    public boolean method_25421() { return false; }

    @Override
    public boolean method_25422() { return false; }
}
