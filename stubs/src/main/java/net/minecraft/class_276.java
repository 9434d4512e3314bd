// Stand-in for the game's render target: its texture size.
package net.minecraft;

public class class_276 {
    public int field_1482, field_1481;

    public class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }
}
