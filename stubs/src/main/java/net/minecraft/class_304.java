// Stand-in for the game's key binding: presses are counted and taken one at a time.
package net.minecraft;

public class class_304 {
    private final String id;
    private int timesPressed;

    public class_304(String id, class_3675.class_307 type, int code, class_11900 category) {
        this.id = id;
    }

    public String method_1431() { return id; }

    public void press() { timesPressed++; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public enum class_11900 { field_62556 }
}
