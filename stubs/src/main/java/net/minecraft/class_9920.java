// Stand-in for the game's pool of render targets.
package net.minecraft;

public class class_9920 implements class_9922 {
}
