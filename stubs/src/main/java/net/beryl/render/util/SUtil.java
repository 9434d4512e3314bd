// Stand-in for Beryl's shader utilities: the class path folder its shaders are in.
package net.beryl.render.util;

public class SUtil {
    public static String SHADERS_PATH = "assets/beryl/shaders/";
}
