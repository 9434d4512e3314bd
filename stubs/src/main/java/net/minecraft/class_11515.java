// Stand-in for the game's block render layers.
package net.minecraft;

public enum class_11515 { field_60923, field_60925 }
