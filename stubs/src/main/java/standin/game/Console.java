// Stand-in console: one command a line from standard input, each answered with lines on standard output.
package standin.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;

public final class Console {
    private static final Map<String, Command> COMMANDS = new TreeMap<>();
    private static boolean quit;

    private Console() {
    }

    /** A console command; args are the words after its name, rest is the raw text after its name. */
    @FunctionalInterface
    public interface Command {
        void run(String[] args, String rest) throws Exception;
    }

    /** Adds (or replaces) a command. */
    public static void register(String name, Command command) {
        COMMANDS.put(name, command);
    }

    /** Ends the input loop after the current command. */
    public static void quit() {
        quit = true;
    }

    /** Reads lines until quit or end of input. */
    public static void run() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!quit && (line = in.readLine()) != null) {
            execute(line);
        }
    }

    /** Runs one line; errors print as {@code error: ...}. */
    public static void execute(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        int space = trimmed.indexOf(' ');
        String name = space < 0 ? trimmed : trimmed.substring(0, space);
        String rest = space < 0 ? "" : trimmed.substring(space + 1).trim();
        Command command = COMMANDS.get(name);
        try {
            if (command == null) {
                System.out.println("unknown command: " + trimmed);
            } else {
                command.run(rest.isEmpty() ? new String[0] : rest.split("\\s+"), rest);
            }
        } catch (IllegalArgumentException e) {
            System.out.println("error: " + e.getMessage());
        } catch (Throwable t) {
            System.out.println("error: " + t);
            t.printStackTrace();
        }
        System.out.flush();
        System.err.flush();
    }

    /** Throws unless there are min..max args. */
    public static void expect(String[] args, int min, int max, String usage) {
        if (args.length < min || args.length > max) {
            throw new IllegalArgumentException("usage: " + usage + " (got " + Arrays.toString(args) + ")");
        }
    }

    public static BlockPos pos(String[] args, int first) {
        return new BlockPos(Integer.parseInt(args[first]), Integer.parseInt(args[first + 1]), Integer.parseInt(args[first + 2]));
    }

    public static String format(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    public static String format(double x, double y, double z) {
        return format(x) + "," + format(y) + "," + format(z);
    }
}
