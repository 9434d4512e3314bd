// Stand-in for the game's key event.
package net.minecraft;

public record class_11908(int key) {
    public boolean method_74231() { return key == 256; }
}
