package de.branotor.progressionrpgmob;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.entity.Mob;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Starts the stand-in server in a fresh folder with the plugin loaded from the test classpath by
 * its plugin.yml, as the README start command loads the jar, and drives it by console lines.
 */
abstract class PluginTest {
    @TempDir
    File dir;
    Console console;
    String started;

    @BeforeEach
    void start() throws Exception {
        console = Console.start(dir, getClass().getClassLoader());
        started = console.server.drain();
    }

    @AfterEach
    void stop() {
        console.handle("stop");
    }

    void restart() throws Exception {
        stop();
        start();
    }

    /** Runs the lines and returns all they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(console.handle(line));
        return out.toString();
    }

    String block(int x, int y, int z) {
        return run("block " + x + " " + y + " " + z).trim();
    }

    Main main() {
        return (Main) console.server.getPlugin();
    }

    Mob onlyMob() {
        var mobs = console.server.world.getEntitiesByClass(Mob.class);
        if (mobs.size() != 1) throw new AssertionError("mobs: " + mobs.size());
        return mobs.iterator().next();
    }

    File data(String name) {
        return new File(dir, "plugins/ProgressionRPGMob/" + name);
    }

    String read(String name) throws IOException {
        return Files.readString(data(name).toPath());
    }

    void write(String name, String text) throws IOException {
        Files.writeString(data(name).toPath(), text);
    }

    /** Replaces one text of a data file, failing when it is not there. */
    void edit(String name, String from, String to) throws IOException {
        String text = read(name);
        if (!text.contains(from)) throw new AssertionError(name + " lacks " + from);
        write(name, text.replace(from, to));
    }
}
