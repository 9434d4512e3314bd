// The stand-in client's actions: ticks, frames, key bindings, chat commands, mouse and Escape on
// screens, the world, the view and what the last frame drew.
package standin.game;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2248;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_5498;
import net.minecraft.class_761;
import net.minecraft.class_7923;
import net.minecraft.class_9779;
import net.minecraft.client.renderer.state.LevelRenderState;

final class Game {
    private final class_310 client;
    private BufferedImage image;
    private int mouseX, mouseY;

    Game(class_310 client) { this.client = client; }

    void run(String verb, String rest) throws Exception {
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (verb) {
            case "tick" -> { for (int i = count(a); i > 0; i--) tick(); }
            case "frame" -> { for (int i = count(a); i > 0; i--) frame(); }
            case "key" -> {
                // As in the game, an open screen takes the key instead of the key bindings.
                for (class_304 key : KeyBindingHelper.REGISTERED) {
                    if (key.method_1431().equals(a[0]) && client.field_1755 == null) key.press();
                }
                tick();
                System.out.println("pressed " + a[0] + "; screen " + screenName());
            }
            case "chat" -> {
                if (!rest.startsWith("/")) throw new IllegalArgumentException("Only commands are sent");
                Boot.COMMANDS.execute(rest.substring(1));
                client.method_1507(null);
                System.out.println("ran " + rest);
            }
            case "modmenu" -> {
                Boot.openModMenu(client, a[0]);
                System.out.println("opened " + screenName());
            }
            case "click" -> mouse(a, 0);
            case "drag" -> mouse(a, 1);
            case "release" -> mouse(a, 2);
            case "esc" -> {
                if (client.field_1755 != null) client.field_1755.method_25404(new class_11908(256));
                System.out.println("screen " + screenName());
            }
            case "screen" -> printScreen();
            case "png" -> {
                ImageIO.write(image, "png", new File(a[0]));
                System.out.println("saved " + a[0]);
            }
            case "place" -> {
                class_2248 block = class_7923.field_41175.get(class_2960.method_60655("minecraft", a[0]));
                if (block == null) throw new IllegalArgumentException("Unknown block " + a[0]);
                client.field_1687.setBlock(new class_2338(num(a[1]), num(a[2]), num(a[3])), block.method_9564());
                System.out.println("placed " + a[0]);
            }
            case "entity" -> {
                class_1297 e = switch (a[0]) {
                    case "pig" -> new class_1297("pig", 0.9f, 0.9f, 0.765f);
                    case "zombie" -> new class_1297("zombie", 0.6f, 1.95f, 1.74f);
                    default -> throw new IllegalArgumentException("Unknown entity " + a[0]);
                };
                e.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                client.field_1687.entities.add(e);
                System.out.println("spawned " + e);
            }
            case "view" -> {
                client.field_1724.setRotation(Float.parseFloat(a[0]), Float.parseFloat(a[1]));
                if (a.length > 2) {
                    client.field_1690.method_31043(switch (a[2]) {
                        case "first" -> class_5498.field_26664;
                        case "back" -> class_5498.field_26665;
                        case "front" -> class_5498.field_26666;
                        default -> throw new IllegalArgumentException("first, back or front");
                    });
                }
                System.out.println("view " + rest);
            }
            case "leave" -> {
                client.field_1687 = null;
                client.field_1724 = null;
                System.out.println("left the world");
            }
            case "zoom" -> client.field_1773.fovMultiplier = Float.parseFloat(a[0]);
            case "load" -> loadChunk(client, num(a[0]), num(a[1]));
            case "unload" -> {
                class_2818 chunk = client.field_1687.chunks.remove(class_1937.chunkKey(num(a[0]), num(a[1])));
                for (ClientChunkEvents.Unload h : ClientChunkEvents.CHUNK_UNLOAD.handlers) h.onChunkUnload(client.field_1687, chunk);
                client.field_1769.forget(num(a[0]), num(a[1]));
                System.out.println("unloaded chunk " + rest);
            }
            // The rain level jumps straight to 1 or 0 here, where the game moves it a step at a
            // time over ticks.
            case "weather" -> client.field_1687.rain = a[0].equals("rain") ? 1 : 0;
            case "sable" -> standin.mods.Sable.run(a);
            case "beryl" -> standin.mods.Beryl.run(a);
            case "reload" -> {
                client.method_62887().reload();
                System.out.println("reloaded");
            }
            case "buffers" -> printBuffers();
            case "shaders" -> RenderSystem.getDevice().compiled.forEach(p -> System.out.println("pipeline " + p.location
                    + "\n" + p.vertexSource + p.fragmentSource));
            case "draws" -> {
                Frame.draws.forEach(System.out::println);
                client.field_1769.meshes.forEach((s, quads) -> { if (quads > 0) System.out.println("mesh " + s + " quads " + quads); });
            }
            default -> throw new IllegalArgumentException("Unknown action " + verb);
        }
    }

    private static int count(String[] a) { return a.length == 0 ? 1 : num(a[0]); }

    private static int num(String s) { return Integer.parseInt(s); }

    private String screenName() {
        return client.field_1755 == null ? "none" : client.field_1755.getClass().getSimpleName();
    }

    static void loadChunk(class_310 client, int x, int z) {
        class_2818 chunk = new class_2818(new class_1923(x, z));
        client.field_1687.chunks.put(class_1937.chunkKey(x, z), chunk);
        for (int sy = class_761.MIN_Y >> 4; sy < class_761.MAX_Y >> 4; sy++) client.field_1769.markDirty(x, sy, z);
        for (ClientChunkEvents.Load h : ClientChunkEvents.CHUNK_LOAD.handlers) h.onChunkLoad(client.field_1687, chunk);
    }

    void tick() {
        if (client.field_1687 != null) client.field_1687.time++;
        for (ClientTickEvents.StartTick h : ClientTickEvents.START_CLIENT_TICK.handlers) h.onStartTick(client);
        for (Runnable task; (task = client.tasks.poll()) != null; ) task.run();
        for (ClientTickEvents.EndTick h : ClientTickEvents.END_CLIENT_TICK.handlers) h.onEndTick(client);
    }

    void frame() {
        Frame.begin();
        if (client.field_1687 != null) {
            client.field_1773.method_19418().update(client.field_1724, client.field_1690.method_31044());
            client.field_1769.rebuildDirty(client.field_1687);
            LevelRenderState state = new LevelRenderState();
            state.cameraPosition = client.field_1773.method_19418().method_71156();
            // The far plane is fixed at 1000 here, while the game derives it from the render
            // distance.
            state.projection.setPerspective((float) Math.toRadians(client.field_1690.method_41808().method_41753()),
                    class_310.WIDTH / (float) class_310.HEIGHT, 0.05f, 1000f);
            state.modelView.rotateX((float) Math.toRadians(client.field_1724.method_36455()))
                    .rotateY((float) Math.toRadians(client.field_1724.method_36454() + 180));
            state.gameTime = client.field_1687.time;
            state.rainLevel = client.field_1687.rain;
            for (LevelRenderEvents.AfterOpaqueTerrain h : LevelRenderEvents.AFTER_OPAQUE_TERRAIN.handlers) h.afterOpaqueTerrain(() -> state);
            // End-of-main handlers get null as their context, where Fabric API passes one, so a
            // handler that reads its context fails here.
            for (LevelRenderEvents.EndMain h : LevelRenderEvents.END_MAIN.handlers) h.endMain(null);
        }
        image = new BufferedImage(class_310.WIDTH, class_310.HEIGHT, BufferedImage.TYPE_INT_ARGB);
        class_332 graphics = new class_332(image);
        graphics.method_25294(0, 0, class_310.WIDTH, class_310.HEIGHT, 0xFF78A7FF);
        for (HudElement hud : HudElementRegistry.ELEMENTS.values()) hud.render(graphics, new class_9779());
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25420(graphics, mouseX, mouseY, 0);
            screen.method_25394(graphics, mouseX, mouseY, 0);
        }
        System.out.println("frame: " + Frame.draws.size() + " draws, buffers " + Frame.written.stream().map(b -> b.label).toList());
    }

    private void mouse(String[] a, int kind) {
        class_437 screen = client.field_1755;
        if (screen == null) throw new IllegalStateException("No screen open");
        int x = num(a[0]), y = num(a[1]);
        class_11909 event = new class_11909(x, y, a.length > 2 ? num(a[2]) : 0);
        boolean taken = switch (kind) {
            case 0 -> screen.method_25402(event, false);
            case 1 -> screen.method_25403(event, x - mouseX, y - mouseY);
            default -> screen.method_25406(event);
        };
        mouseX = x;
        mouseY = y;
        System.out.println((taken ? "taken" : "not taken") + "; screen " + screenName());
    }

    private void printScreen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            System.out.println("screen none");
            return;
        }
        System.out.println("screen " + screenName() + " '" + screen.field_22785.getString() + "'");
        for (class_339 w : screen.widgets) {
            Class<?> type = w.getClass().isAnonymousClass() ? w.getClass().getSuperclass() : w.getClass();
            System.out.printf("  %s '%s' at %d,%d %dx%d visible=%b active=%b%s%n", type.getSimpleName(),
                    w.method_25369().getString(), w.x, w.y, w.width, w.height, w.field_22764, w.field_22763,
                    w.tooltip == null ? "" : " tooltip='" + w.tooltip.text().getString() + "'");
        }
    }

    private void printBuffers() {
        for (GpuBuffer buffer : Frame.written) {
            ByteBuffer b = buffer.bytes();
            StringBuilder line = new StringBuilder(buffer.label + ":");
            for (int i = 0; i + 4 <= b.capacity(); i += 4) {
                int raw = b.getInt(i);
                float value = b.getFloat(i);
                // A word no float of sense reads as (a packed colour or light) is shown in hex.
                line.append(raw != 0 && Math.abs(raw) < (1 << 20) ? " i" + raw : raw != 0
                        && !(Math.abs(value) > 1e-30f && Math.abs(value) < 1e30f) ? String.format(" 0x%08x", raw) : String.format(" %.4f", value));
            }
            System.out.println(line);
        }
    }
}
