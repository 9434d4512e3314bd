// Stand-in for the game's render resource allocator.
package net.minecraft;

public interface class_9922 {
}
