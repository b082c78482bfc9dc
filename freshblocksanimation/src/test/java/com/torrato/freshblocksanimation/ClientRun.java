package com.torrato.freshblocksanimation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in client with the mod the way the README does
 * ({@code java -jar stubs/target/standin-client.jar MOD...} from a game directory), feeds it a
 * console script and returns what it printed.
 */
final class ClientRun {
    static final Path BASEDIR = Path.of(System.getProperty("basedir", ".")).toAbsolutePath();
    static final Path MOD = BASEDIR.resolve("target/classes");
    static final Path CLIENT_JAR = BASEDIR.resolve("../stubs/target/standin-client.jar").normalize();
    static final Path GECKOLIB = BASEDIR.resolve("../stubs/geckolib/target/geckolib-standin.jar").normalize();

    private ClientRun() {
    }

    /** A fresh, empty game directory under target/. */
    static Path newGameDir(String name) throws IOException {
        Path dir = BASEDIR.resolve("target/games/" + name);
        if (Files.exists(dir)) {
            try (var walk = Files.walk(dir)) {
                walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
        return Files.createDirectories(dir);
    }

    static Path configDir(Path gameDir) {
        return gameDir.resolve("config/fresh-blocks-animation");
    }

    /** Runs the script (one console command a line; quit is added) with the mod and any extra mods. */
    static String run(Path gameDir, String script, Path... extraMods) throws Exception {
        return run(gameDir, Map.of(), script, extraMods);
    }

    /** The same, with these variables added to the client's environment (e.g. PATH). */
    static String run(Path gameDir, Map<String, String> env, String script, Path... extraMods) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dfile.encoding=UTF-8", "-jar", CLIENT_JAR.toString(), MOD.toString()));
        for (Path mod : extraMods) command.add(mod.toString());
        ProcessBuilder builder = new ProcessBuilder(command).directory(gameDir.toFile()).redirectErrorStream(true);
        builder.environment().putAll(env);
        Process process = builder.start();
        process.getOutputStream().write((script + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        byte[] out = process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("client did not stop");
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    /**
     * Runs the first script, then the action while the client keeps running (e.g. editing a file it
     * watches), then the second script; quit is added.
     */
    static String run(Path gameDir, String first, Runnable action, String second) throws Exception {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
                CLIENT_JAR.toString(), MOD.toString()).directory(gameDir.toFile()).redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        process.getOutputStream().write((first + "\nwait 0\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().flush();
        StringBuilder output = new StringBuilder();
        for (String line = in.readLine(); line != null && !line.equals("waited 0 ms"); line = in.readLine()) {
            output.append(line).append('\n');
        }
        action.run();
        process.getOutputStream().write((second + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        in.lines().forEach(line -> output.append(line).append('\n'));
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("client did not stop");
        }
        return output.toString();
    }

    /** The lines of the output that start with the prefix. */
    static List<String> lines(String output, String prefix) {
        return output.lines().filter(line -> line.startsWith(prefix)).toList();
    }
}
