// Stand-in launcher: plays the part of the mod loader's start-up and of the game, which take over
// the early window and cannot run here. Usage: [--gameDir DIR]; every argument goes on to the
// provider's initialize.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import net.neoforged.fml.loading.progress.ProgressMeter;
import net.neoforged.fml.loading.progress.StartupNotificationManager;
import net.neoforged.neoforgespi.earlywindow.ImmediateWindowProvider;
import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandInLauncher {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInLauncher.class);

    public static void main(String[] args) throws IOException {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                FMLPaths.setGameDir(Path.of(args[i + 1]));
            }
        }
        ImmediateWindowProvider provider = ImmediateWindowHandler.findProvider();
        try {
            ImmediateWindowHandler.initialize(provider, args);
        } catch (RuntimeException e) {
            provider.crash(e.getMessage());
            System.exit(1);
        }

        Path mods = FMLPaths.GAMEDIR.get().resolve("mods");
        long candidates = 0;
        if (Files.isDirectory(mods)) {
            try (Stream<Path> files = Files.list(mods)) {
                candidates = files.filter(f -> f.toString().endsWith(".jar")).count();
            }
        }
        // These labels are fixed, and each is shown for one busy-looped second, while the real
        // loader reports its own steps as they happen.
        String[] labels = {"Bootstrapping Minecraft", "Discovering mod files", "Found " + candidates + " mod candidates",
                "Loading language providers", "Scanning mod candidates", "Loading bootstrap resources"};
        for (String label : labels) {
            ImmediateWindowHandler.updateProgress(label);
            long end = System.nanoTime() + 1_000_000_000L;
            while (System.nanoTime() < end) {
                provider.periodicTick();
            }
        }
        StartupNotificationManager.getCurrentProgress().forEach(ProgressMeter::complete);

        // The game's part: take the window over and size it.
        long window = provider.setupMinecraftWindow(() -> 854, () -> 480, () -> "Minecraft", () -> 0L);
        provider.positionWindow(Optional.empty(), w -> {}, h -> {}, x -> {}, y -> {});
        int[] framebuffer = new int[2];
        provider.updateFramebufferSize(w -> framebuffer[0] = w, h -> framebuffer[1] = h);
        provider.loadingOverlay(() -> null, () -> null, error -> {}, false);
        provider.updateModuleReads(ModuleLayer.boot());
        LOGGER.info("Game took over window {}, framebuffer {}x{}, GL {}", window, framebuffer[0], framebuffer[1], provider.getGLVersion());

        // Runs until the window is closed or a line, or the end of input, is read.
        AtomicBoolean inputDone = new AtomicBoolean();
        Thread reader = new Thread(() -> {
            try {
                new BufferedReader(new InputStreamReader(System.in)).readLine();
            } catch (IOException ignored) {
            }
            inputDone.set(true);
        }, "StandIn-Input");
        reader.setDaemon(true);
        reader.start();
        while (!GLFW.glfwWindowShouldClose(window) && !inputDone.get()) {
            GLFW.glfwWaitEventsTimeout(0.05);
        }
        Callbacks.glfwFreeCallbacks(window);
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }
}
