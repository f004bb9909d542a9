package s1.xyz.torravia.ui.hud;

import com.badlogic.gdx.utils.TimeUtils;

import s1.xyz.torravia.ui.HudLayout;

/**
 * One press animator per HUD layout slot whose catalog element has both a {@code press} and a
 * {@code release} state. Each {@link #run()} hands every animator its slot's pressed and visible
 * bits, reading the clock once per call.
 */
public final class HudPressAnimators implements Runnable {

    private final PressAnimator[] byLayoutId;

    public HudPressAnimators(HudCatalog catalog) {
        // Indexed by legacy layout id 0..22; a null slot has no press animation.
        byLayoutId = new PressAnimator[23];
        for (int i = 0; i < 23; i++) {
            // The five skill slots 11..15 resolve to the same element, so each gets its own
            // animator built from the same clips.
            HudCatalog.Element el = catalog.element(HudCatalog.elementIdFor(i));
            if (el == null) continue;
            HudCatalog.State press = el.states().get("press");
            HudCatalog.State release = el.states().get("release");
            // The catalog requires both states together, but both are checked here so an element
            // with neither is skipped.
            if (press == null || release == null) continue;
            byLayoutId[i] = new PressAnimator(press.clip, release.clip);
        }
    }

    @Override
    public void run() {
        // Milliseconds from the monotonic nano clock, shared by all slots in this run so they
        // advance in step.
        long now = TimeUtils.nanoTime() / 1000000L; // one clock read per run, not per slot
        for (int i = 0; i < 23; i++) {
            PressAnimator animator = byLayoutId[i];
            if (animator == null) continue;
            animator.update(HudLayout.pressed[i], HudLayout.visible[i], now);
        }
    }

    /** The animator for {@code layoutId}, or {@code null} when its element has no press/release. */
    public PressAnimator animatorFor(int layoutId) {
        return byLayoutId[layoutId];
    }
}
