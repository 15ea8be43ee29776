/*
 * Draws a loading screen with legacy fixed-function OpenGL: a background image, a progress bar
 * along the bottom edge and a right-aligned hint line just above it. The constructor needs a
 * current GL context. It sets a pixel-space projection, loads the background texture and bakes a
 * font atlas, and close() releases these resources. Callers report progress with setProgress and a
 * stage with setHintStage, then call updateAnimation and renderFrame. updateAnimation measures
 * elapsed time itself and eases a separate smoothed value that feeds the hint animator, while the
 * bar draws the reported progress directly.
 */
package one.pkg.pinperlauncher;

import static org.lwjgl.opengl.GL11.*;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import one.pkg.pinperlauncher.util.HolidayChecker;

import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBTTAlignedQuad;
import org.lwjgl.stb.STBTTBakedChar;
import org.lwjgl.stb.STBTruetype;
import org.lwjgl.system.MemoryStack;

public class PinperRenderer {
    private final int width, height;
    private final HintAnimator hintAnimator;
    private int backgroundTex;

    /**
     * The 512×512 atlas holds glyphs baked at 40 pixels tall; the same atlas size must be passed
     * to stbtt_GetBakedQuad so texture coordinates line up.
     */
    private final int fontAtlasW = 512, fontAtlasH = 512;
    private final float fontPixelHeight = 40.0f;

    // progress
    private float progress = 0.0f;

    // last update timing to compute dt
    private long lastUpdateTime = System.currentTimeMillis();

    /**
     * Off-heap records for characters 32 to 127, indexed by character code minus 32; released only
     * by close().
     */
    private STBTTBakedChar.Buffer fontChars;
    private int fontTexId;

    public PinperRenderer(int width, int height) {
        this.width = width;
        this.height = height;
        hintAnimator = new HintAnimator(HolidayChecker.Holiday.getInstance().hints);

        // Setup GL state once
        glViewport(0, 0, width, height);
        glMatrixMode(GL_PROJECTION);
        glLoadIdentity();
        // Top and bottom are swapped so y grows downward and one unit is one pixel, giving the
        // top-left origin that every drawing method assumes.
        glOrtho(0, width, height, 0, -1, 1);
        glMatrixMode(GL_MODELVIEW);
        glLoadIdentity();

        // With depth testing off, later draws cover earlier ones, so call order alone decides
        // layering; blending lets vertex alpha and glyph coverage show through.
        glDisable(GL_DEPTH_TEST);
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

        // Load textures once
        backgroundTex = ResourceLoader.loadBackgroundTexture();

        glEnable(GL_TEXTURE_2D);

        ByteBuffer ttf = ResourceLoader.loadFontTTF();
        ByteBuffer bitmap = BufferUtils.createByteBuffer(fontAtlasW * fontAtlasH);
        fontChars = STBTTBakedChar.malloc(96);
        // Bakes 96 glyphs starting at the space character into a one-byte-per-pixel bitmap; a zero
        // or negative result means they did not all fit in the atlas.
        int res = STBTruetype.stbtt_BakeFontBitmap(ttf, fontPixelHeight, bitmap, fontAtlasW, fontAtlasH, 32, fontChars);
        // The TTF bytes are needed only while baking, so their off-heap buffer is released before
        // the result is even checked.
        ResourceLoader.free(ttf);
        if (res <= 0)
            throw new RuntimeException("Failed to bake TTF font (code=" + res + ")");
        fontTexId = glGenTextures();
        glBindTexture(GL_TEXTURE_2D, fontTexId);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        // GL_ALPHA keeps only glyph coverage, so under modulate mode the text colour comes from
        // glColor and its alpha is coverage times the hint opacity.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_ALPHA, fontAtlasW, fontAtlasH, 0, GL_ALPHA, GL_UNSIGNED_BYTE, bitmap);
    }

    public void renderFrame() {
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT);

        // Projection and modelview are set in the constructor;
        // texture env and color state are reset every frame.
        glEnable(GL_TEXTURE_2D);
        glDisable(GL_COLOR_MATERIAL);
        // Each frame starts from modulate mode and opaque white so no colour left from earlier
        // drawing tints the background.
        glTexEnvi(GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_MODULATE);
        glColor4f(1f, 1f, 1f, 1f);
        // Painter's order: background first, then the bar, then hint text on top.
        background();
        progressBar();
        hint();
    }

    public void updateAnimation() {
        long now = System.currentTimeMillis();
        long dtMs = now - lastUpdateTime;
        // Elapsed time is clamped to 0–0.1 s, so a clock that steps backwards adds nothing and a
        // long stall advances the bar by at most a tenth of a second's worth.
        float dt = Math.max(0f, Math.min(0.1f, dtMs / 1000f));

        // Target is the last-reported progress; the smoothed value never moves backwards
        float target = progress;
        if (target < smoothProgress)
            target = smoothProgress;

        float diff = target - smoothProgress;
        if (diff > 0f) {
            boolean largeJump = diff > 0.05f;
            float maxSpeedPerSec = largeJump ? 0.25f : 0.8f;
            float easeK = largeJump ? 4.0f : 6.0f;
            float minStepPerSec = largeJump ? 0.004f : 0.01f;

            // Example at dt 0.016: a gap of 0.2 is large, so maxStep is 0.004 and easedStep is
            // 0.2·(1−e^−0.064) ≈ 0.0124, and the speed cap wins with a step of 0.004; a gap of
            // 0.03 gives maxStep 0.0128 and easedStep ≈ 0.00275, so the ease wins.
            float maxStep = maxSpeedPerSec * dt;
            float easedStep = diff * (1f - (float) Math.exp(-easeK * dt));
            float step = Math.min(Math.max(easedStep, 0f), Math.max(maxStep, minStepPerSec * dt));

            // Caps the step at the remaining gap so the smoothed value never passes the target.
            step = Math.min(step, diff);
            smoothProgress += step;
        }

        hintAnimator.setProgress(smoothProgress);
        // The animator gets the raw interval in milliseconds, not the clamped seconds used for the
        // easing above.
        hintAnimator.update(dtMs);

        lastUpdateTime = now;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped to 0–1, so the drawing and easing code can rely on that
        // range.
        this.progress = Math.max(0f, Math.min(1f, progress));
    }

    public void setHintStage(int stage) {
        hintAnimator.setHintStage(stage);
    }

    /**
     * Eased display value; updateAnimation only raises it, and it stays within 0–1 because its
     * target is the clamped progress.
     */
    private float smoothProgress = 0.0f;

    private void background() {
        // An id of 0 means loading failed; the frame then shows the black clear colour behind the
        // bar and text.
        if (backgroundTex == 0)
            return;
        glEnable(GL_TEXTURE_2D);
        glBindTexture(GL_TEXTURE_2D, backgroundTex);
        // Replace mode shows texels unchanged whatever the current colour is; modulate is restored
        // afterwards for the glyphs.
        glTexEnvi(GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_REPLACE);
        glColor4f(1f, 1f, 1f, 1f);
        glBegin(GL_QUADS);
        glTexCoord2f(0, 0);
        glVertex2f(0, 0);
        glTexCoord2f(1, 0);
        glVertex2f(width, 0);
        glTexCoord2f(1, 1);
        glVertex2f(width, height);
        glTexCoord2f(0, 1);
        glVertex2f(0, height);
        glEnd();
        glTexEnvi(GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_MODULATE);
    }

    private void progressBar() {
        final int progressBarHeight = 16;
        // Bar sits at the bottom edge (top-left origin)
        final int yTop = height - progressBarHeight;

        // Untextured quads take their colour from glColor alone.
        glDisable(GL_TEXTURE_2D);

        // Soft shadow layer under the track to add depth
        glColor4f(0.06f, 0.14f, 0.22f, 0.55f);
        // The shadow and the track cover the same rectangle, so their alphas stack into one darker
        // band.
        glBegin(GL_QUADS);
        glVertex2f(0, yTop);
        glVertex2f(width, yTop);
        glVertex2f(width, height);
        glVertex2f(0, height);
        glEnd();

        // Track background for the full width
        glColor4f(0.05f, 0.10f, 0.16f, 0.85f);
        glBegin(GL_QUADS);
        glVertex2f(0, yTop);
        glVertex2f(width, yTop);
        glVertex2f(width, height);
        glVertex2f(0, height);
        glEnd();

        // Progress width
        float progressWidth = width * Math.max(0f, Math.min(1f, progress));

        // Filled bar body with gradient: left = darker blue, right = brighter blue
        // Left half (darker)
        glBegin(GL_QUADS);
        // In each half, colour is set for the two top vertices and then the two bottom ones, so
        // each half blends from top to bottom; both halves use mid blue where they meet at
        // progressWidth/2.
        glColor4f(0.06f, 0.26f, 0.43f, 0.95f); // dark teal/blue
        glVertex2f(0, yTop);
        glVertex2f(progressWidth * 0.5f, yTop);

        glColor4f(0.12f, 0.38f, 0.66f, 0.95f); // mid blue
        glVertex2f(progressWidth * 0.5f, height);
        glVertex2f(0, height);
        glEnd();

        // Right half (brighter)
        glBegin(GL_QUADS);
        glColor4f(0.12f, 0.38f, 0.66f, 0.95f);
        glVertex2f(progressWidth * 0.5f, yTop);
        glVertex2f(progressWidth, yTop);

        glColor4f(0.18f, 0.49f, 0.89f, 0.95f); // bright blue
        glVertex2f(progressWidth, height);
        glVertex2f(progressWidth * 0.5f, height);
        glEnd();

        // Top gloss: semi-transparent lighter strip along the top of the progress
        float glossHeight = Math.max(1f, progressBarHeight * 0.35f);
        // The gloss covers the top 35% of the bar (5.6 of 16 pixels) and fades to fully
        // transparent at its lower edge.
        glBegin(GL_QUADS);
        glColor4f(0.5f, 0.7f, 1.0f, 0.18f); // whiteish with blue tint
        glVertex2f(0, yTop);
        glVertex2f(progressWidth, yTop);

        glColor4f(0.5f, 0.7f, 1.0f, 0.0f); // fade out going down
        glVertex2f(progressWidth, yTop + glossHeight);
        glVertex2f(0, yTop + glossHeight);
        glEnd();

        // Subtle outer border for the whole bar (low contrast)
        glLineWidth(1.0f);
        glColor4f(0.10f, 0.28f, 0.46f, 0.65f);
        glBegin(GL_LINE_LOOP);
        // Half-pixel offsets put the one-pixel outline on pixel centres so it stays inside the
        // window.
        glVertex2f(0.5f, yTop + 0.5f);
        glVertex2f(width - 0.5f, yTop + 0.5f);
        glVertex2f(width - 0.5f, height - 0.5f);
        glVertex2f(0.5f, height - 0.5f);
        glEnd();
        glLineWidth(1.0f);

        // Texturing is turned back on for hint(), which draws from the font atlas.
        glEnable(GL_TEXTURE_2D);
    }

    private void hint() {
        String hint = hintAnimator.getCurrentHint();
        float alpha = hintAnimator.getOpacity();

        int progressBarHeight = 16;

        int margin = 40;
        int hintPaddingBottom = 28;

        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer x = stack.floats(0.0f);
            FloatBuffer y = stack.floats(0.0f);
            STBTTAlignedQuad quad = STBTTAlignedQuad.malloc(stack);
            // measure width by simulating
            for (int i = 0; i < hint.length(); i++) {
                char c = hint.charAt(i);
                // The atlas holds only characters 32 to 127; any other character is skipped in
                // both passes, so measuring and drawing advance the pen the same way.
                if (c < 32 || c >= 128)
                    continue;
                // Starting from x = 0, each call advances x by the glyph's advance, so after the
                // loop x holds the width of the whole line.
                STBTruetype.stbtt_GetBakedQuad(fontChars, fontAtlasW, fontAtlasH, c - 32, x, y, quad, true);
            }
            float textWidth = x.get(0);

            // Right-aligns with a 40-pixel margin: a window 800 wide and text 300 wide give 460,
            // and text wider than the window minus both margins starts at 40.
            float startX = Math.max(margin, width - textWidth - margin);
            // Baseline sits above the progress bar
            float startYTop = height - progressBarHeight - hintPaddingBottom;

            // reset cursor
            x.put(0, startX);
            // This y is the baseline; with height 450 the glyphs sit on y = 406 and rise above it.
            y.put(0, startYTop);

            glColor4f(1f, 1f, 1f, alpha);
            // The texture enable state is saved and restored so hint() leaves it as it found it.
            boolean texEnabled = glIsEnabled(GL_TEXTURE_2D);
            if (!texEnabled)
                glEnable(GL_TEXTURE_2D);
            glBindTexture(GL_TEXTURE_2D, fontTexId);

            glBegin(GL_QUADS);
            for (int i = 0; i < hint.length(); i++) {
                char c = hint.charAt(i);
                if (c < 32 || c >= 128)
                    continue;
                // Repeats the measuring walk from the new start, this time emitting one textured
                // quad per glyph from the baked atlas coordinates.
                STBTruetype.stbtt_GetBakedQuad(fontChars, fontAtlasW, fontAtlasH, c - 32, x, y, quad, true);
                glTexCoord2f(quad.s0(), quad.t0());
                glVertex2f(quad.x0(), quad.y0());

                glTexCoord2f(quad.s1(), quad.t0());
                glVertex2f(quad.x1(), quad.y0());

                glTexCoord2f(quad.s1(), quad.t1());
                glVertex2f(quad.x1(), quad.y1());

                glTexCoord2f(quad.s0(), quad.t1());
                glVertex2f(quad.x0(), quad.y1());
            }
            glEnd();
            if (!texEnabled)
                glDisable(GL_TEXTURE_2D);
        }
    }

    /**
     * Frees the off-heap glyph data, the font texture and the background texture. Nulling and
     * zeroing make a second call do nothing.
     */
    public void close() {
        if (fontChars != null) {
            fontChars.free();
            fontChars = null;
        }
        // Deleting textures needs the GL context that created them to still be current.
        if (fontTexId != 0) {
            glDeleteTextures(fontTexId);
            fontTexId = 0;
        }
        if (backgroundTex != 0) {
            glDeleteTextures(backgroundTex);
            backgroundTex = 0;
        }
    }
}
