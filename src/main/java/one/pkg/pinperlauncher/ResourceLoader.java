/*
 * Loads the loading screen's background image and font, preferring pinper.png and pinper.ttf in
 * the mod loader's config directory and falling back to files bundled on the classpath. The
 * background is decoded with stb_image and uploaded as an OpenGL texture; any failure is logged
 * and reported as texture id 0 so drawing can go on without it. The font is returned as raw TTF
 * bytes in an off-heap buffer that the caller owns and must release with free(), and font failures
 * throw instead.
 */
package one.pkg.pinperlauncher;

import static org.lwjgl.opengl.GL11.*;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import net.neoforged.fml.loading.FMLPaths;

import one.pkg.pinperlauncher.util.HolidayChecker;

import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryUtil;

public class ResourceLoader {
    public static int loadBackgroundTexture() {
        int[] w = new int[1];
        int[] h = new int[1];

        ByteBuffer image = null;
        try {
            // Try override file first
            Path override = FMLPaths.CONFIGDIR.get().resolve("pinper.png");
            // The override is used only if it decodes and is exactly 800×450; an image of any
            // other size is freed and the bundled image is used instead.
            if (Files.exists(override)) {
                byte[] data = Files.readAllBytes(override);
                // stb reads from direct memory, so the bytes are copied off-heap; flip sets the
                // limit to the data length.
                ByteBuffer buffer = MemoryUtil.memAlloc(data.length).put(data);
                buffer.flip();
                try (org.lwjgl.system.MemoryStack stack = org.lwjgl.system.MemoryStack.stackPush()) {
                    java.nio.IntBuffer iw = stack.mallocInt(1);
                    java.nio.IntBuffer ih = stack.mallocInt(1);
                    java.nio.IntBuffer ic = stack.mallocInt(1);
                    // Requesting 4 channels gives RGBA pixels whatever the file holds, which
                    // matches the GL_RGBA upload below.
                    ByteBuffer tmp = STBImage.stbi_load_from_memory(buffer, iw, ih, ic, 4);
                    if (tmp != null) {
                        // verify dimensions
                        if (iw.get(0) == 800 && ih.get(0) == 450) {
                            image = tmp;
                            w[0] = 800;
                            h[0] = 450;
                        } else {
                            // free and continue to fallback
                            STBImage.stbi_image_free(tmp);
                        }
                    }
                } finally {
                    // Only the encoded bytes are freed here; the decoded pixels are a separate stb
                    // allocation, freed after upload.
                    MemoryUtil.memFree(buffer);
                }
            }

            if (image == null) {
                // Use fallback image from resources: the Halloween image on Halloween,
                // otherwise one of background.1.png to background.5.png
                String background = (HolidayChecker.Holiday.HALLOWEEN.isToday() ? "halloween.png"
                        : "background." + (1 + new Random().nextInt(5)) + ".png");
                byte[] data = readClasspathResource(background);
                // This exception and the decode failure below are caught at the end, so a missing
                // bundled image yields texture 0 rather than a crash.
                if (data == null)
                    throw new RuntimeException("Missing internal background.png");
                ByteBuffer buffer = MemoryUtil.memAlloc(data.length).put(data);
                buffer.flip();
                try (org.lwjgl.system.MemoryStack stack = org.lwjgl.system.MemoryStack.stackPush()) {
                    java.nio.IntBuffer iw = stack.mallocInt(1);
                    java.nio.IntBuffer ih = stack.mallocInt(1);
                    java.nio.IntBuffer ic = stack.mallocInt(1);
                    image = STBImage.stbi_load_from_memory(buffer, iw, ih, ic, 4);
                    if (image == null)
                        throw new RuntimeException("Failed to decode internal background.png");
                    // Bundled images keep their own size; only an override is held to 800×450.
                    w[0] = iw.get(0);
                    h[0] = ih.get(0);
                } finally {
                    MemoryUtil.memFree(buffer);
                }
            }

            int tex = glGenTextures();
            glBindTexture(GL_TEXTURE_2D, tex);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, w[0], h[0], 0, GL_RGBA, GL_UNSIGNED_BYTE, image);
            // glTexImage2D copies the pixels into GL, so the stb buffer can be freed right after
            // the upload.
            STBImage.stbi_image_free(image);
            return tex;
        } catch (Exception e) {
            PinperEarlyWindow.logger.error("Background texture load failed", e);
            return 0;
        }
    }

    private static byte[] readClasspathResource(String name) throws Exception {
        try (InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(name)) {
            // An absent resource gives null rather than an exception, so each caller chooses its
            // own error.
            if (in == null)
                return null;
            java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
            in.transferTo(bout);
            return bout.toByteArray();
        }
    }

    public static ByteBuffer loadFontTTF() {
        try {
            Path override = FMLPaths.CONFIGDIR.get().resolve("pinper.ttf");
            // The override font is read as it is; nothing checks it before it reaches the baker.
            if (Files.exists(override)) {
                byte[] bytes = Files.readAllBytes(override);
                ByteBuffer buf = MemoryUtil.memAlloc(bytes.length);
                buf.put(bytes).flip();
                return buf;
            }
            // fallback to internal TTF in resources
            byte[] data = readClasspathResource("Overpass-Light.ttf");
            if (data == null)
                throw new RuntimeException("Missing internal Overpass-Light.ttf");
            ByteBuffer buffer = MemoryUtil.memAlloc(data.length);
            buffer.put(data).flip();
            return buffer;
        } catch (Exception e) {
            throw new RuntimeException("Failed to load font TTF", e);
        }
    }

    /**
     * Accepts null so callers can release a buffer without checking it first.
     */
    public static void free(ByteBuffer buf) {
        if (buf != null)
            MemoryUtil.memFree(buf);
    }
}
