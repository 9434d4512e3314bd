// Stand-in for the game's clickable widget: place, label, visible, active and tooltip.
package net.minecraft;

public abstract class class_339 {
    public int x, y, width, height;
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    protected class_2561 message;
    public class_7919 tooltip;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.width = width; this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) { this.message = message; }
    public class_2561 method_25369() { return message; }
    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }

    public boolean isMouseOver(double mx, double my) {
        return field_22764 && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /** A left click on an active, visible widget. */
    public boolean click(double mx, double my) {
        if (!field_22763 || !isMouseOver(mx, my)) return false;
        // No click sound is played here, unlike the game's widgets.
        onClick(mx, my);
        return true;
    }

    protected abstract void onClick(double mx, double my);

    protected void onDrag(double mx, double my) {}

    protected void onRelease(double mx, double my) {}

    public void draw(class_332 g, class_327 font) {
        if (!field_22764) return;
        // A flat grey fill stands in for the game's textured widget sprite.
        g.method_25294(x, y, x + width, y + height, field_22763 ? 0xFF6F6F6F : 0xFF3A3A3A);
        g.method_27534(font, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }
}
