/*
 * Runs a loading window during game startup. initialize creates a GLFW window, trying GL versions
 * from newest to oldest, and builds a PinperRenderer on it. It then releases the context to a
 * daemon thread that every 16 ms takes the context, reads the loader's progress meter by
 * reflection, turns its label into a stage and a smoothed progress value, renders a frame and
 * swaps. On the main thread, periodicTick waits up to 50 ms for that thread's frameReady signal on
 * frameLock and then polls events. setupMinecraftWindow stops the render thread, draws one final
 * full frame on the calling thread and returns the window handle to the game; after that handoff,
 * close no longer destroys the window or terminates GLFW.
 */
package one.pkg.pinperlauncher;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.neoforged.fml.earlydisplay.SimpleBufferBuilder;
import net.neoforged.fml.loading.FMLConfig;
import net.neoforged.fml.loading.ImmediateWindowHandler;
import net.neoforged.fml.loading.progress.ProgressMeter;
import net.neoforged.fml.loading.progress.StartupNotificationManager;
import net.neoforged.neoforgespi.earlywindow.ImmediateWindowProvider;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinperEarlyWindow implements ImmediateWindowProvider {

    static final Logger logger = LoggerFactory.getLogger(PinperEarlyWindow.class);
    /**
     * Major and minor pairs in the order they are tried; window creation stops at the first pair
     * that yields a window, so earlier entries take priority.
     */
    private static final int[][] GL_VERSIONS = {{4, 6}, {4, 5}, {4, 4}, {4, 3}, {4, 2}, {4, 1}, {4, 0}, {3, 3}, {3, 2}};

    // Define the typical progress positions for each stage (normalized 0.0-1.0)
    private static final float[] STAGE_STARTS = { 0.00F, 0.08F, 0.18F, 0.30F, 0.45F, 0.65F, 0.85F };
    /**
     * Indexed by the stage from inferStageFromMessage (0 to 6), so both arrays need exactly seven
     * entries. Each end equals the next start, so the bands meet without gaps, and the last band
     * stops at 0.999 so that only a missing meter or the handoff shows 1.0.
     */
    private static final float[] STAGE_ENDS   = { 0.08F, 0.18F, 0.30F, 0.45F, 0.65F, 0.85F, 0.999F };
    
    /**
     * These fixed sizes are used for window creation, the renderer, centering and
     * updateFramebufferSize, so all four stay in step.
     */
    private final int width = 1100;
    private final int height = 600;
    /**
     * The render thread sets frameReady and calls notifyAll under this lock; periodicTick waits on
     * it and clears the flag.
     */
    private final Object frameLock = new Object();

    /**
     * Stays 0 until a window is created; the render task, periodicTick and close all check for 0
     * before touching it.
     */
    private long window;
    private PinperRenderer renderer;
    private ScheduledExecutorService scheduler;
    /**
     * These flags are volatile because the render thread reads them while the main thread writes
     * them; handedOff is set only by setupMinecraftWindow and decides what close may destroy.
     */
    private volatile boolean active = true;
    private volatile boolean handedOff = false;
    /**
     * LWJGL keeps GL capabilities per thread, so the render thread creates its own once;
     * setupMinecraftWindow also reads this flag before its final frame.
     */
    private volatile boolean renderThreadInitialized = false;
    private volatile boolean frameReady = false; // Guarded by frameLock
    private String glVersion;

    /**
     * The meter last seen; when a different meter appears, progress restarts from 0.
     */
    private ProgressMeter activeMeterRef = null;
    private String currentLabel = "";
    private Field earlyProgressField;
    
    /**
     * Kept between frames so that an unrecognised label keeps the previous stage and
     * smoothedProgress only moves forward within one meter.
     */
    private int inferredStage = 0;
    private float smoothedProgress = 0.0F;

    @Override
    public String name() {
        return "pinperearlywindow";
    }

    @Override
    public Runnable initialize(String[] args) {
        return this.initCore();
    }

    /**
     * Reads a static field of ImmediateWindowHandler by reflection and caches the Field after the
     * first lookup. Any failure is logged and returns null, which updateRealProgress treats as "no
     * meter" and shows as full progress.
     */
    private ProgressMeter getEarlyProgress() {
        try {
            if (this.earlyProgressField == null) {
                this.earlyProgressField = ImmediateWindowHandler.class.getDeclaredField("earlyProgress");
                this.earlyProgressField.setAccessible(true);
            }
            return (ProgressMeter)this.earlyProgressField.get(null);
        } catch (Exception e) {
            logger.error("Failed to get early progress", e);
            return null;
        }
    }

    private Runnable initCore() {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW init failed");
        } else {
            this.createWindowWithGLVersionDetection();
            GLFW.glfwShowWindow(this.window);
            GLFW.glfwMakeContextCurrent(this.window);
            GLFW.glfwSwapInterval(1);
            GL.createCapabilities();

            String glRenderer = GL11.glGetString(GL11.GL_RENDERER);
            String glVersionStr = GL11.glGetString(GL11.GL_VERSION);
            String glVendor = GL11.glGetString(GL11.GL_VENDOR);
            logger.info("GL info: {} GL version {}, {}", glRenderer, glVersionStr, glVendor);

            this.renderer = new PinperRenderer(width, height);

            GLFW.glfwMakeContextCurrent(0L);

            // A daemon thread, so the renderer never keeps the JVM alive by itself.
            this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "EarlyWindow-Renderer");
                t.setDaemon(true);
                return t;
            });
            
            // About 60 frames per second. Exceptions are caught inside the task because a task
            // that throws would stop all later runs under scheduleAtFixedRate. Once active is
            // false or handedOff is true, each run does nothing.
            this.scheduler.scheduleAtFixedRate(() -> {
                if (active && !handedOff && window != 0) {
                    try {
                        GLFW.glfwMakeContextCurrent(window);
                        
                        // Runs only on the first frame, giving this thread its own GL
                        // capabilities.
                        if (!renderThreadInitialized) {
                            GL.createCapabilities();
                            renderThreadInitialized = true;
                            logger.info("Render thread GL initialized");
                        }
                        
                        updateRealProgress();
                        renderer.updateAnimation();
                        renderer.renderFrame();
                        
                        // Present the rendered frame
                        GLFW.glfwSwapBuffers(window);
                        
                        // Notify main thread that frame is ready
                        synchronized(frameLock) {
                            // Set while holding frameLock, so a waiting periodicTick cannot miss
                            // the notification.
                            frameReady = true;
                            frameLock.notifyAll();
                        }
                        
                        // The context is released after each frame so that setupMinecraftWindow or
                        // close can make it current on their own thread.
                        GLFW.glfwMakeContextCurrent(0L);
                        LockSupport.parkNanos(1_000_000L); // 1ms
                    } catch (Exception e) {
                        logger.error("Render error", e);
                    }
                }
            }, 0, 16, TimeUnit.MILLISECONDS);

            // Sends the opening status text to the mod loader's consumer, if one is registered.
            StartupNotificationManager.modLoaderConsumer().ifPresent(c -> c.accept("NeoForge loading"));
            // The returned Runnable only clears the window's close flag.
            return () -> GLFW.glfwSetWindowShouldClose(window, false);
        }
    }

    /**
     * The window starts hidden, undecorated and fixed in size; initCore shows it, and
     * setupMinecraftWindow later turns decoration and resizing back on.
     */
    private void createWindowWithGLVersionDetection() {
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_DECORATED, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_TRANSPARENT_FRAMEBUFFER, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_DOUBLEBUFFER, GLFW.GLFW_TRUE);
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_OPENGL_API);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_CREATION_API, GLFW.GLFW_NATIVE_CONTEXT_API);

        long monitor = GLFW.glfwGetPrimaryMonitor();
        // Both the monitor and its video mode are needed to center the window, so missing either
        // is fatal.
        if (monitor == 0L) {
            throw new IllegalStateException("Can't find a primary monitor");
        }

        GLFWVidMode vidMode = GLFW.glfwGetVideoMode(monitor);
        if (vidMode == null) {
            throw new IllegalStateException("Can't get a resolution");
        }

        long window = 0L;
        int versidx = 0;
        List<String> skipVersions;
        try {
            // If the skip list cannot be read, an empty list is used so that every version is
            // still tried.
            skipVersions = FMLConfig.getListConfigValue(FMLConfig.ConfigValue.EARLY_WINDOW_SKIP_GL_VERSIONS);
        } catch (Exception e) {
            skipVersions = List.of();
            logger.debug("Could not get skip GL versions from config: {}", e.getMessage());
        }

        // One slot for each entry in GL_VERSIONS; a slot stays null for skipped versions and for
        // attempts that raised no GLFW error.
        String[] lastGLError = new String[GL_VERSIONS.length];

        // versidx advances in both branches, so the loop ends at the first nonzero window or after
        // the last entry.
        do {
            String glVersionToTry = GL_VERSIONS[versidx][0] + "." + GL_VERSIONS[versidx][1];
            if (skipVersions.contains(glVersionToTry)) {
                logger.info("Skipping GL version {} because of configuration", glVersionToTry);
                versidx++;
            } else {
                logger.info("Trying GL version {}", glVersionToTry);
                GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, GL_VERSIONS[versidx][0]);
                GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, GL_VERSIONS[versidx][1]);
                // Every entry in GL_VERSIONS has major 3 or 4, so with this table the
                // compatibility profile is always chosen.
                if (GL_VERSIONS[versidx][0] >= 3 || GL_VERSIONS[versidx][1] >= 2) {
                    GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_COMPAT_PROFILE);
                } else {
                    GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_ANY_PROFILE);
                }

                GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_FALSE);
                window = GLFW.glfwCreateWindow(this.width, this.height, "Loading Minecraft...", 0L, 0L);
                // The lambda needs an effectively final copy of the index.
                int erridx = versidx;
                // Fetching the GLFW error also clears it, so the next attempt starts with no stale
                // error.
                handleLastGLFWError((error, description) -> lastGLError[erridx] = "Trying %d.%d: GLFW error: [0x%X]%s".formatted(GL_VERSIONS[erridx][0], GL_VERSIONS[erridx][1], error, description));
                if (lastGLError[versidx] != null) {
                    logger.trace(lastGLError[versidx]);
                }

                versidx++;
            }
        } while(window == 0L && versidx < GL_VERSIONS.length);

        // The message lists only versions that were not skipped, followed by each recorded GLFW
        // error.
        if (versidx == GL_VERSIONS.length && window == 0L) {
            List<String> finalSkipVersions = skipVersions;
            String errorMsg = "Failed to find a valid GLFW profile.\nWe tried " + Arrays.stream(GL_VERSIONS).map((p) -> p[0] + "." + p[1]).filter((o) -> !finalSkipVersions.contains(o)).collect(Collectors.joining(", ")) + " but none of them worked.\n" + Arrays.stream(lastGLError).filter(Objects::nonNull).collect(Collectors.joining("\n"));
            logger.error(errorMsg);
            throw new IllegalStateException("Failed to create a GLFW window with any GL profile");
        } else {
            // versidx was incremented after the successful attempt, so versidx - 1 is the pair
            // that worked; the driver may still report a different version from the one requested.
            String requestedVersion = GL_VERSIONS[versidx - 1][0] + "." + GL_VERSIONS[versidx - 1][1];
            int maj = GLFW.glfwGetWindowAttrib(window, GLFW.GLFW_CONTEXT_VERSION_MAJOR);
            int min = GLFW.glfwGetWindowAttrib(window, GLFW.GLFW_CONTEXT_VERSION_MINOR);
            String gotVersion = maj + "." + min;
            logger.info("Requested GL version {} got version {}", requestedVersion, gotVersion);
            this.glVersion = gotVersion;
            this.window = window;
            int[] x = new int[1];
            int[] y = new int[1];
            GLFW.glfwGetMonitorPos(monitor, x, y);
            int monitorX = x[0];
            int monitorY = y[0];
            // Centers the window on the primary monitor. For example, a 1920x1080 mode with the
            // monitor at 0,0 gives x = (1920-1100)/2 = 410 and y = (1080-600)/2 = 240.
            GLFW.glfwSetWindowPos(window, (vidMode.width() - this.width) / 2 + monitorX, (vidMode.height() - this.height) / 2 + monitorY);
        }
    }

    /**
     * Allocates the description pointer on the LWJGL stack, which is freed when the try block
     * ends, so the text is copied into a Java string first. The handler runs only for a nonzero
     * error, and a null description becomes an empty string.
     */
    private void handleLastGLFWError(BiConsumer<Integer, String> handler) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer pointer = stack.mallocPointer(1);
            int error = GLFW.glfwGetError(pointer);
            if (error != 0) {
                long pDescription = pointer.get();
                String description = pDescription == 0L ? "" : MemoryUtil.memUTF8(pDescription);
                handler.accept(error, description);
            }
        }

    }

    /**
     * Runs on the render thread once per frame. For example, the label "Scanning mod candidates"
     * gives stage 4 (0.45 to 0.65). A smoothed value of 0.30 is raised to 0.45 and then stepped to
     * 0.47, rising 0.02 per frame until it holds at 0.65 until the label changes.
     */
    private void updateRealProgress() {
        try {
            ProgressMeter currentMeter = getEarlyProgress();
            if (currentMeter != null) {
                // A different meter object resets both the bar and the smoothing to 0.
                if (this.activeMeterRef == null || !this.activeMeterRef.equals(currentMeter)) {
                    this.activeMeterRef = currentMeter;
                    this.renderer.setProgress(0.0F);
                    this.smoothedProgress = 0.0F;
                }

                String newLabel = currentMeter.label().getText();
                boolean labelChanged = !this.currentLabel.equals(newLabel);
                // The hint stage is recomputed only when the label text changes, not on every
                // frame.
                if (labelChanged) {
                    this.currentLabel = newLabel;
                    this.updateHintFromMessage(this.currentLabel);
                    logger.info("Label is update: {}", this.currentLabel);
                }

                // Use the message to determine the progress stage
                this.inferredStage = this.inferStageFromMessage(this.currentLabel);
                float targetStart = STAGE_STARTS[this.inferredStage];
                float targetEnd = STAGE_ENDS[this.inferredStage];
                // Apply small smoothing to avoid visual skipping between stages
                float next = this.smoothedProgress;
                if (next < targetStart) next = targetStart;
                // Step towards target end each frame
                float maxStep = 0.020F;
                if (next < targetEnd) {
                    next = Math.min(targetEnd, next + maxStep);
                }
                // Never reduce smoothed progress
                this.smoothedProgress = Math.max(this.smoothedProgress, next);
                this.renderer.setProgress(Math.min(0.999F, this.smoothedProgress));
            } else {
                // With no meter, the bar shows as complete and the next meter that appears will
                // reset it.
                this.renderer.setProgress(1.0F);
                this.activeMeterRef = null;
            }
        } catch (Exception e) {
            // If reading fails, the bar creeps forward 0.002 per frame up to 0.95; for example,
            // 0.900 becomes 0.902.
            logger.warn("Error reading progress: {}", e.getMessage());
            
            float currentProgress = this.renderer.getProgress();
            if (currentProgress < 0.95F) {
                float bumped = Math.min(0.95F, currentProgress + 0.002F);
                this.smoothedProgress = Math.max(this.smoothedProgress, bumped);
                this.renderer.setProgress(this.smoothedProgress);
            }
        }

    }

    /**
     * Infer which progress stage we're in based on the progress message title
     */
    private int inferStageFromMessage(String message) {
        // Returns an index into STAGE_STARTS and STAGE_ENDS. A null or unrecognised message keeps
        // the previous stage, and some tests match substrings, so labels such as "Found 12 mod
        // candidates" also match stage 2.
        if (message == null) {
            return this.inferredStage;
        }
        if (message.equals("Bootstrapping Minecraft")) {
            return 0;
        }
        if (message.equals("Discovering mod files")) {
            return 1;
        }
        if (message.contains("Found") && message.contains("mod candidates")) {
        	return 2;
        }
        if (message.contains("language provider")) {
            return 3;
        }
        if (message.equals("Scanning mod candidates")) {
            return 4;
        }
        if (message.equals("Loading bootstrap resources")) {
            return 5;
        }
        if (message.equals("Initializing Game Graphics")) {
            return 6;
        }
        // If we get here with some other message, maintain current inferred stage
        return this.inferredStage;
    }
    
    /**
     * Update hint based on NeoForge progress message (but NOT progress percentage)
     */
    private void updateHintFromMessage(String message) {
        // Progress is determined by the STAGE_STARTS/STAGE_ENDS arrays instead
        
        if (message.equals("Bootstrapping Minecraft") || 
            message.equals("Discovering mod files") ||
            message.contains("Found") && message.contains("mod candidates")) {
            // Maps the seven progress stages onto three hint stages; the first three stages all
            // map to hint 0, and an unrecognised message leaves the hint unchanged.
            renderer.setHintStage(0);
        } else if (message.contains("language provider")) {
            renderer.setHintStage(1);
        } else if (message.equals("Scanning mod candidates") || 
                   message.equals("Loading bootstrap resources")) {
            // The language-provider, scanning and bootstrap-resource labels all share hint 1.
            renderer.setHintStage(1);
        } else if (message.equals("Initializing Game Graphics")) {
            renderer.setHintStage(2);
        }
    }

    /**
     * Called on the main thread. It waits at most 50 ms for the next frame, or returns at once if
     * one is already ready, then clears frameReady so that the next call waits for a newer frame,
     * and finally processes window events.
     */
    @Override
    public void periodicTick() {
        if (active && !handedOff && window != 0L) {
            synchronized(frameLock) {
                if (!frameReady) {
                    try {
                        // Waiting for a frame to be ready, but with a timeout
                        frameLock.wait(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                frameReady = false;
            }
            GLFW.glfwPollEvents();
        }
    }

    /**
     * Posts the graphics label so the render thread moves to stage 6, then waits up to 3 seconds,
     * polling events every 16 ms, for the loader's meters to empty. It then stops the render
     * thread and waits up to 1 second so that thread releases the context. Finally it draws a full
     * frame with hint 2, restores decoration and resizing, and returns the handle.
     */
    @Override
    public long setupMinecraftWindow(IntSupplier width, IntSupplier height, 
                                   Supplier<String> title, LongSupplier monitor) {
        ImmediateWindowHandler.updateProgress("Initializing Game Graphics");
        
        // Wait for NeoForge's current progress meters to complete before handing off
        long startWait = System.nanoTime();
        long maxWait = 3_000_000_000L; // 3 seconds max
        while (true) {
            List<ProgressMeter> meters = StartupNotificationManager.getCurrentProgress();
            if (meters == null || meters.isEmpty()) {
                break;
            }
            // Keep pumping events while rendering continues on the background thread
            if (window != 0L) {
                GLFW.glfwPollEvents();
            }
            if (System.nanoTime() - startWait > maxWait) {
                logger.warn("Timed out waiting for progress meters to complete; proceeding with handoff");
                break;
            }
            LockSupport.parkNanos(16_000_000L);
        }
        
        // Both flags are set before the shutdown, so any render run that is still in flight skips
        // drawing.
        this.active = false;
        this.handedOff = true;
        
        if (this.scheduler != null) {
            this.scheduler.shutdown();
            try {
                this.scheduler.awaitTermination(1L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // Final frame render at 100%
        GLFW.glfwMakeContextCurrent(window);
        // Capabilities are created here only if the render thread never got as far as creating its
        // own.
        if (!this.renderThreadInitialized) {
            GL.createCapabilities();
        }
        this.renderer.setProgress(1.0F);
        this.renderer.setHintStage(2);
        this.renderer.renderFrame();
        GLFW.glfwSwapBuffers(this.window);

        // Small final dwell time for user to perceive completion
        try { Thread.sleep(100L); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }

        if (window != 0L) {
            GLFW.glfwSetWindowAttrib(this.window, GLFW.GLFW_DECORATED, GLFW.GLFW_TRUE);
            GLFW.glfwSetWindowAttrib(this.window, GLFW.GLFW_RESIZABLE, GLFW.GLFW_TRUE);
        }

        return this.window;
    }

    /**
     * Returns false, reporting that this provider did not position the window.
     */
    @Override
    public boolean positionWindow(Optional<Object> monitor, IntConsumer w, IntConsumer h, 
                                IntConsumer x, IntConsumer y) {
        return false;
    }

    @Override
    public void updateFramebufferSize(IntConsumer width, IntConsumer height) {
        // Always reports the fixed early-window size, whatever the actual framebuffer size.
        width.accept(this.width);
        height.accept(this.height);
    }

    @Override
    public <T> Supplier<T> loadingOverlay(Supplier<?> mc, Supplier<?> ri, 
                                        Consumer<Optional<Throwable>> ex, boolean fade) {
        // The returned supplier always yields null.
        return () -> null;
    }

    @Override
    public void updateModuleReads(ModuleLayer layer) {
    }

    public String getGLVersion() {
        // Before a window exists this falls back to "3.3", the lowest entry in GL_VERSIONS.
        return this.glVersion != null ? this.glVersion : "3.3";
    }

    /**
     * Log a crash message and close
     */
    public void crash(String message) {
        // Only logs the message and then runs the normal shutdown.
        logger.error("Early window crash: {}", message);
        this.close();
    }

    /**
     * Clean shutdown
     */
    public void close() {
        // Stops the render thread first, then makes the context current so the renderer can
        // release its GL resources. The window and GLFW are destroyed only if no handoff has
        // happened, while the buffer builder is destroyed in every case.
        this.active = false;
        
        if (this.scheduler != null) {
            this.scheduler.shutdown();
            try {
                this.scheduler.awaitTermination(500L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        
        if (this.renderer != null) {
            if (this.window != 0) {
                GLFW.glfwMakeContextCurrent(this.window);
            }
            this.renderer.close();
        }
        
        // After handoff the game owns the window and GLFW, so neither is destroyed here.
        if (!this.handedOff && this.window != 0) {
            Callbacks.glfwFreeCallbacks(this.window);
            GLFW.glfwDestroyWindow(this.window);
        }
        
        if (!this.handedOff) GLFW.glfwTerminate();
        SimpleBufferBuilder.destroy();
    }
}
