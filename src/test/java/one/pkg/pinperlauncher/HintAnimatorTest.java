/*
 * Checks how HintAnimator picks one of three hints from loading progress, how a forced stage gives
 * way once progress reaches another stage, and how trailing dots grow with elapsed time.
 */
package one.pkg.pinperlauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HintAnimatorTest {
    private final HintAnimator animator = new HintAnimator(new String[] {"a", "b", "c"});

    /** As PinperRenderer.updateAnimation drives it: progress first, then the elapsed time. */
    private String frame(float progress, long elapsedMs) {
        animator.setProgress(progress);
        animator.update(elapsedMs);
        return animator.getCurrentHint();
    }

    @Test
    void stageFollowsProgressThresholds() {
        // Stage 0 ends just below 0.33 and stage 2 starts at 0.75.
        assertEquals("a", frame(0.329F, 0));
        assertEquals("b", frame(0.33F, 0));
        assertEquals("b", frame(0.749F, 0));
        assertEquals("c", frame(0.75F, 0));
        assertEquals(1.0F, animator.getOpacity());
    }

    @Test
    void forcedStageLastsUntilProgressStageDiffers() {
        assertEquals("b", frame(0.5F, 0));
        animator.setHintStage(2);
        assertEquals("c", animator.getCurrentHint());
        // Progress 0.5 is stage 1, which differs from the forced stage 2, so the forced hint is
        // dropped.
        assertEquals("b", frame(0.5F, 0));

        animator.setHintStage(2);
        assertEquals("c", frame(0.8F, 0));
        animator.setHintStage(7);
        assertEquals("c", frame(0.8F, 0));
    }

    @Test
    void dotsStepEvery300MsAndWrap() {
        // Elapsed time adds up across calls: 300 ms shows no dot yet, 301 shows one, and each
        // further 301 adds one until the fourth step wraps back to none.
        assertEquals("a", frame(0.1F, 300));
        assertEquals("a.", frame(0.1F, 1));
        assertEquals("a..", frame(0.1F, 301));
        assertEquals("a...", frame(0.1F, 301));
        assertEquals("a", frame(0.1F, 301));
    }
}
