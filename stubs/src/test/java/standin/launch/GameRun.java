// Job tests' harness: starts the stand-in game through the stand-in loader in a new JVM, as the
// start script does, feeds it actions and returns what it printed.
package standin.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GameRun {
    public static String run(Path dir, String actions, String... options) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "standin.launch.Main", "--dir", dir.toString()));
        command.addAll(List.of(options));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.PIPE).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write((actions + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
        assertEquals(0, p.exitValue(), out);
        // An action that threw prints an error line instead of failing the game; no test expects one.
        assertFalse(out.contains("\nerror: "), out);
        return out;
    }

    /** The lines printed for the one action given, which must appear once in the actions. */
    public static String after(String out, String action) {
        int at = out.indexOf("> " + action + "\n");
        int end = out.indexOf("\n> ", at + 1);
        return out.substring(at + action.length() + 3, end < 0 ? out.length() : end + 1);
    }
}
