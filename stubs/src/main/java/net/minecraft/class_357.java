// Stand-in for the game's slider: a click or drag sets the value from the cursor's place on it.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int w, int h, class_2561 message, double value) {
        super(x, y, w, h, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    private void setFromMouse(double mx) {
        double old = field_22753;
        field_22753 = Math.clamp((mx - (x + 4)) / (double) (width - 8), 0.0, 1.0);
        if (old != field_22753) method_25344();
        method_25346();
    }

    @Override protected void onClick(double mx, double my) { setFromMouse(mx); }

    @Override protected void onDrag(double mx, double my) { setFromMouse(mx); }

    @Override public void draw(class_332 g, class_327 font) {
        super.draw(g, font);
        if (!field_22764) return;
        // An 8 px grey fill marks the handle, where the game draws a sprite.
        int hx = x + (int) (field_22753 * (width - 8));
        g.method_25294(hx, y, hx + 8, y + height, 0xFFC0C0C0);
        g.method_27534(font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }
}
