package one.pkg.pinperlauncher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.ImmediateWindowHandler;
import net.neoforged.fml.loading.progress.ProgressMeter;
import net.neoforged.fml.loading.progress.StartupNotificationManager;
import net.neoforged.neoforgespi.earlywindow.ImmediateWindowProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.Callbacks;
import org.lwjgl.system.MemoryStack;

/**
 * Runs the provider through the stand-in loader, the way the stand-in launcher joins them. Needs a
 * display with OpenGL (xvfb-run).
 */
class EarlyWindowTest {
    /**
     * Written into pinper.png by writeBackground; tests compare single pixels against these exact
     * RGB values.
     */
    private static final Color BACKGROUND = new Color(200, 40, 120);

    /**
     * JUnit gives each test a fresh empty directory, so no config or image carries over between
     * tests.
     */
    @TempDir
    Path gameDir;
    private ImmediateWindowProvider provider;

    /**
     * The game directory must be set before the config is written, since CONFIGDIR resolves
     * against it; a null argument writes no file, so findProvider falls back to the default name.
     */
    private void start(String fmlToml) throws IOException {
        FMLPaths.setGameDir(gameDir);
        if (fmlToml != null) {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
            Files.writeString(FMLPaths.CONFIGDIR.get().resolve("fml.toml"), fmlToml);
        }
        // Assigned before initialize runs, so provider is set even when initialize throws.
        provider = ImmediateWindowHandler.findProvider();
        ImmediateWindowHandler.initialize(provider, new String[0]);
    }

    private void tick(int times) {
        for (int i = 0; i < times; i++) {
            provider.periodicTick();
        }
    }

    /**
     * Marks every progress meter complete before asking for the window, which the full-bar checks
     * rely on.
     */
    private long handOff() {
        StartupNotificationManager.getCurrentProgress().forEach(ProgressMeter::complete);
        return provider.setupMinecraftWindow(() -> 854, () -> 480, () -> "Minecraft", () -> 0L);
    }

    /** As the game ends. */
    private static void destroy(long window) {
        Callbacks.glfwFreeCallbacks(window);
        glfwDestroyWindow(window);
        glfwTerminate();
    }

    private void writeBackground(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        var g = image.createGraphics();
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, width, height);
        g.dispose();
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        ImageIO.write(image, "png", FMLPaths.CONFIGDIR.get().resolve("pinper.png").toFile());
    }

    /**
     * The colour of the last frame at x, y counted from the window's top-left corner. Mesa's
     * software GL keeps the back buffer after a swap.
     */
    private static int[] pixel(int x, int y) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer rgb = stack.malloc(3);
            // GL counts rows from the bottom, so row 600 - 1 - y flips the top-left origin for a
            // 600-pixel-high window: pixel(20, 300) reads row 299. The & 255 turns signed bytes
            // back into 0 to 255, so a stored byte of -56 reads as 200.
            glReadPixels(x, 600 - 1 - y, 1, 1, GL_RGB, GL_UNSIGNED_BYTE, rgb);
            return new int[] {rgb.get(0) & 255, rgb.get(1) & 255, rgb.get(2) & 255};
        }
    }

    /**
     * Reads 5 pixels in from the bottom-right corner of the 1100x600 window and checks only the
     * blue channel.
     */
    private static void assertBarAtRightEnd() {
        // The track alone is a dark blue of about 40; the filled bar is bright blue.
        assertTrue(pixel(1095, 595)[2] > 150, "bar reaches the right end");
    }

    @Test
    void startFindsProviderByNameAndOpensWindow() throws IOException {
        start(null);
        assertEquals("pinperearlywindow", provider.name());
        assertTrue(provider instanceof PinperEarlyWindow);
        long window = handOff();
        int[] w = new int[1], h = new int[1];
        glfwGetWindowSize(window, w, h);
        // The window keeps its early size of 1100x600 rather than the 854x480 passed to
        // setupMinecraftWindow.
        assertEquals(1100, w[0]);
        assertEquals(600, h[0]);
        // The version the provider reports must match the context GLFW created, written as
        // major.minor.
        String version = glfwGetWindowAttrib(window, GLFW_CONTEXT_VERSION_MAJOR) + "." + glfwGetWindowAttrib(window, GLFW_CONTEXT_VERSION_MINOR);
        assertEquals(version, provider.getGLVersion());
        destroy(window);
    }

    @Test
    void skippingEveryGLVersionFailsInitialize() throws IOException {
        // Skips every version from 4.6 down to 3.2, so initialize finds none left and throws.
        assertThrows(IllegalStateException.class, () -> start(
                "earlyWindowSkipGLVersions = [\"4.6\", \"4.5\", \"4.4\", \"4.3\", \"4.2\", \"4.1\", \"4.0\", \"3.3\", \"3.2\"]\n"));
        // provider was assigned before initialize threw, so crash can still be called on it.
        provider.crash("no GL version left");
    }

    @Test
    void loadingScreenIsHandedOverWithFullBarAndBackground() throws IOException {
        // Set here as well because writeBackground writes into CONFIGDIR, which resolves against
        // the game directory.
        FMLPaths.setGameDir(gameDir);
        writeBackground(800, 450);
        start(null);
        for (String label : new String[] {"Bootstrapping Minecraft", "Discovering mod files", "Found 0 mod candidates",
                "Loading language providers", "Scanning mod candidates", "Loading bootstrap resources"}) {
            ImmediateWindowHandler.updateProgress(label);
            tick(3);
        }
        long window = handOff();
        assertEquals(GLFW_TRUE, glfwGetWindowAttrib(window, GLFW_DECORATED));
        assertEquals(GLFW_TRUE, glfwGetWindowAttrib(window, GLFW_RESIZABLE));
        assertBarAtRightEnd();
        // A point on the left edge at mid-height, well above the bar, must show the background
        // colour exactly.
        assertArrayEquals(new int[] {200, 40, 120}, pixel(20, 300));
        destroy(window);
    }

    @Test
    void backgroundOfAnotherSizeIsNotUsed() throws IOException {
        FMLPaths.setGameDir(gameDir);
        writeBackground(640, 360);
        start(null);
        long window = handOff();
        // Only the red channel is checked: anything but 200 means the 640x360 image was not drawn.
        assertNotEquals(200, pixel(20, 300)[0]);
        destroy(window);
    }

    @Test
    void crashStopsRenderingAndDestroysWindow() throws IOException, InterruptedException {
        start(null);
        tick(3);
        provider.crash("test crash");
        // Waits at most 20 times 50 ms, about one second, for the renderer thread to end.
        for (int i = 0; i < 20 && renderThreadAlive(); i++) {
            Thread.sleep(50);
        }
        assertFalse(renderThreadAlive());
        // Terminated GLFW holds no windows.
        glfwSetErrorCallback(null).free();
        // With the error callback cleared, calling GLFW after glfwTerminate only records
        // GLFW_NOT_INITIALIZED, which glfwGetError then returns.
        glfwGetCurrentContext();
        assertEquals(GLFW_NOT_INITIALIZED, glfwGetError(null));
    }

    @Test
    void crashAfterHandOffLeavesTheGameItsWindow() throws IOException {
        start(null);
        long window = handOff();
        provider.crash("game crash");
        // The window must still exist after crash, so its attributes can still be read.
        assertEquals(GLFW_TRUE, glfwGetWindowAttrib(window, GLFW_RESIZABLE));
        destroy(window);
    }

    private static boolean renderThreadAlive() {
        // Matches by exact thread name across every live thread in the JVM.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("EarlyWindow-Renderer"));
    }

    @Test
    void glVersion41GetsACompatibilityProfile() throws IOException {
        // Skipping 4.6 down to 4.2 leaves 4.1 as the highest version allowed.
        start("earlyWindowSkipGLVersions = [\"4.6\", \"4.5\", \"4.4\", \"4.3\", \"4.2\"]\n");
        tick(3);
        long window = handOff();
        assertEquals(GLFW_OPENGL_COMPAT_PROFILE, glfwGetWindowAttrib(window, GLFW_OPENGL_PROFILE));
        assertBarAtRightEnd();
        destroy(window);
    }
}
