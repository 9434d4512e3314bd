// Stand-in for the game's draw context: fills and text drawn into the frame image.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import standin.game.Frame;

public class class_332 {
    private final BufferedImage image;
    private final Graphics2D g;

    public class_332(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
    }

    public int method_51421() { return image.getWidth(); }
    public int method_51443() { return image.getHeight(); }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Frame.draws.add(String.format("fill %d %d %d %d #%08X", x1, y1, x2, y2, color));
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_25303(class_327 font, String text, int x, int y, int color) {
        Frame.draws.add("text " + x + " " + y + " '" + text + "'");
        g.setColor(new Color(color | 0xFF000000, true));
        // Draws with the AWT monospaced font at baseline y + 8 and no shadow, while the game draws
        // its own font with a drop shadow.
        g.drawString(text, x, y + 8);
        return x + font.method_1727(text);
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_25303(font, text.getString(), x, y, color);
    }

    public void method_27534(class_327 font, class_2561 text, int x, int y, int color) {
        method_25303(font, text.getString(), x - font.method_1727(text.getString()) / 2, y, color);
    }
}
