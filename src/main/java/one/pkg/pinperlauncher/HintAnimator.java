package one.pkg.pinperlauncher;

/**
 * Picks the hint text and its opacity. Once a progress value >= 0 is set, the stage follows the
 * progress thresholds and opacity stays at 1. Until then, it cycles through all hints with a fade.
 */
public class HintAnimator {
    private final String[] hints;
    private int current = 0;
    private float opacity = 1.0F;
    private long timer = 0L;
    private boolean fadingOut = true;
    private int dotCount = 0;
    private long dotTimer = 0L;
    /**
     * Negative means no progress has been supplied. Any value >= 0 switches to progress-driven
     * mode permanently.
     */
    private float externalProgress = -1.0F;
    private int forcedStage = -1; // -1 = automatically, 0-2 = force stage
    private int lastStage = -1; // Track the last stage to prevent flickering

    private static final float STAGE_1_START = 0.33F;
    private static final float STAGE_2_START = 0.75F;

    public HintAnimator(String[] hints) {
        this.hints = hints;
    }

    public void setProgress(float progress) {
        this.externalProgress = progress;
    }

    public void setHintStage(int stage) {
        // Out-of-range stages and the stage already shown are ignored.
        if (stage >= 0 && stage < hints.length && this.current != stage) {
            this.forcedStage = stage;
            this.current = stage;
            this.lastStage = stage;
        }
    }

    public void update(long delta) {
        this.timer += delta;
        this.dotTimer += delta;
        
        // Animating the dots
        if (this.dotTimer > 300L) {
            // Dots cycle through 0 to 3, one step per 300+ ms. Time beyond the threshold is
            // dropped on reset.
            this.dotCount = (this.dotCount + 1) % 4;
            this.dotTimer = 0L;
        }
        
        // Use external progress if provided
        if (this.externalProgress >= 0.0F) {
            // However, if we have a forced stage, check if it has changed
            if (forcedStage >= 0) {
                // Check the natural step to see if it has changed.
                int newStage = getStageFromProgress(this.externalProgress);
                
                // If the new stage is different from our target, switch
                if (newStage != lastStage) {
                    // A forced stage lasts only until the progress-derived stage differs from it.
                    this.current = newStage;
                    this.lastStage = newStage;
                }
            } else {
                // Use the path as normal if no force is applied
                int newStage = getStageFromProgress(this.externalProgress);
                if (newStage != this.current) {
                    this.current = newStage;
                    this.lastStage = newStage;
                }
            }
            this.opacity = 1.0F;
        } else {
            // Use automatic cycling animation
            if (this.timer > 3000L) {
                this.timer = 0L;
                this.fadingOut = !this.fadingOut;
                
                if (!this.fadingOut) {
                    this.current = (this.current + 1) % this.hints.length;
                }
            }
            
            if (this.fadingOut) {
                this.opacity -= delta / 1000.0F;
            } else {
                this.opacity += delta / 1000.0F;
            }
            
            this.opacity = Math.max(0.0F, Math.min(1.0F, this.opacity));
        }
    }

    private int getStageFromProgress(float progress) {
        // For example, 0.2 gives 0, 0.5 gives 1 and 0.8 gives 2. Callers index hints with this, so
        // progress mode needs at least three hints.
        if (progress < STAGE_1_START) {
            return 0;
        } else if (progress < STAGE_2_START) {
            return 1;
        } else {
            return 2;
        }
    }

    public String getCurrentHint() {
        String base = this.hints[this.current];
        return base + ".".repeat(this.dotCount);
    }

    public float getOpacity() {
        if (this.externalProgress >= 0.0F) {
            return 1.0F;
        } else {
            return this.opacity;
        }
    }
}
