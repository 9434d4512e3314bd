// Stand-in for the game's client: the world, the player, the open screen, the options, the
// renderer and the queued tasks.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

public class class_310 {
    private static class_310 instance;
    public static final int WIDTH = 854, HEIGHT = 480;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_757 field_1773 = new class_757();
    public final class_761 field_1769 = new class_761();
    public final class_327 field_1772 = new class_327();
    private final class_276 framebuffer = new class_276(WIDTH, HEIGHT);
    private final class_10151 shaders = new class_10151();
    public final Queue<Runnable> tasks = new ArrayDeque<>();

    public class_310() { instance = this; }

    public static class_310 method_1551() { return instance; }

    public class_276 method_1522() { return framebuffer; }

    public class_10151 method_62887() { return shaders; }

    public void method_63588(Runnable task) { tasks.add(task); }

    /**
     * Only stores and inits the screen at the fixed 854 x 480, while the game also calls the old
     * screen's removed() and uses the scaled window size.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }
}
