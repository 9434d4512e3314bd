// Stand-in for the game's default frame buffer set.
package net.minecraft;

import java.util.Set;

public class class_9960 {
    public static final Set<class_2960> field_53902 = Set.of(class_2960.method_60655("minecraft", "main"));
}
