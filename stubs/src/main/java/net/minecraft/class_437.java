// Stand-in for the game's screen: sized to the window when opened, its widgets drawn and taking
// clicks, drags and releases; what they don't take reaches the screen's own handlers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789, field_22790;
    protected class_327 field_22793;
    public final List<class_339> widgets = new ArrayList<>();
    private class_339 dragged;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** Called by the client when the screen is opened or the window resized. */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22793 = client.field_1772;
        widgets.clear();
        method_25426();
    }

    protected void method_25426() {}

    public <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        // A flat translucent dark fill, where the game draws a blurred or textured background.
        graphics.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        for (class_339 w : widgets) w.draw(graphics, field_22793);
    }

    public boolean method_25402(class_11909 event, boolean doubled) {
        for (class_339 w : widgets) {
            // Only button 0 reaches the widgets, and the widget that takes it becomes the drag
            // target, while the game's screen also gives that widget focus.
            if (event.method_74245() == 0 && w.click(event.comp_4798(), event.comp_4799())) {
                dragged = w;
                return true;
            }
        }
        return false;
    }

    public boolean method_25403(class_11909 event, double dx, double dy) {
        if (dragged == null) return false;
        dragged.onDrag(event.comp_4798(), event.comp_4799());
        return true;
    }

    public boolean method_25406(class_11909 event) {
        if (dragged == null) return false;
        dragged.onRelease(event.comp_4798(), event.comp_4799());
        dragged = null;
        return true;
    }

    public boolean method_25404(class_11908 event) {
        // Nothing else is handled here, while the game's screen also moves focus with Tab and the
        // arrow keys.
        if (event.method_74231() && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_25422() { return true; }

    public boolean method_25421() { return true; }

    public void method_25419() { field_22787.method_1507(null); }
}
