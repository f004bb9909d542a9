package s2.xyz.torravia.ui.hud;

import com.badlogic.gdx.utils.TimeUtils;

import s2.xyz.torravia.ui.HudLayout;

/**
 * One {@link PressAnimator} per HUD slot whose element declares a press and a
 * release state, advanced by {@link #run()}.
 */
public final class HudPressAnimators implements Runnable {

    /**
     * Indexed by HudLayout slot id 0..22. All five skill slots get their own animator, each built
     * from the shared slot-skill clips.
     */
    private final PressAnimator[] byLayoutId = new PressAnimator[23];

    public HudPressAnimators(HudCatalog catalog) {
        for (int i = 0; i < 23; i++) {
            HudCatalog.Element el = catalog.element(HudCatalog.elementIdFor(i));
            if (el == null) continue;
            HudCatalog.State press = el.state("press");
            HudCatalog.State release = el.state("release");
            // Parse guarantees that press and release come as a pair, so a slot with either one
            // missing has neither and stays static.
            if (press == null || release == null) continue;  // static element
            byLayoutId[i] = new PressAnimator(press.clip, release.clip);
        }
    }

    @Override
    public void run() {
        // The time is converted to whole milliseconds from the monotonic nanosecond clock,
        // matching the ms units of frameDurationsMs.
        long now = TimeUtils.nanoTime() / 1_000_000L;
        for (int i = 0; i < 23; i++) {
            PressAnimator animator = byLayoutId[i];
            if (animator != null) {
                // The animator reads the shared HudLayout press and visibility flags for its slot
                // on every run.
                animator.update(HudLayout.pressed[i], HudLayout.visible[i], now);
            }
        }
    }

    /** Null for a slot whose element declares no press pair. */
    public PressAnimator animatorFor(int layoutId) {
        return byLayoutId[layoutId];
    }
}
