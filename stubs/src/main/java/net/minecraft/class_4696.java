// Stand-in for the game's block render layer lookup.
package net.minecraft;

public class class_4696 {
    public static class_11515 method_23679(class_2680 state) { return state.method_26204().layer; }
}
