// Stand-in for the game's text renderer: 6 px a character, 9 px high.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) { return text.length() * 6; }
}
