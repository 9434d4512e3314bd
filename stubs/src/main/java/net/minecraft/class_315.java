// Stand-in for the game's options: the camera perspective and the field of view.
package net.minecraft;

public class class_315 {
    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<Integer> fov = new class_7172<>(70);

    public class_5498 method_31044() { return perspective; }
    public void method_31043(class_5498 perspective) { this.perspective = perspective; }
    public class_7172<Integer> method_41808() { return fov; }
}
