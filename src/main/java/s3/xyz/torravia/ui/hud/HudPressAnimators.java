package s3.xyz.torravia.ui.hud;

import com.badlogic.gdx.utils.TimeUtils;

import s3.xyz.torravia.ui.HudLayout;

/**
 * Per-slot HUD press feedback. The pressed/visible state lives in HudLayout;
 * this registry holds one PressAnimator per HudLayout slot whose catalog
 * element has both press and release states, built from those clips, and
 * updates them on each run(). Slots without such an element keep a null
 * animator.
 */
public final class HudPressAnimators implements Runnable {
    /** Indexed by HudLayout slot; null = not pressable. */
    private final PressAnimator[] byLayoutId;

    public HudPressAnimators(HudCatalog catalog) {
        // One entry per HudLayout slot, 0 through 22, matching the slot count HudCatalog uses.
        byLayoutId = new PressAnimator[23];
        for (int i = 0; i < 23; i++) {
            // Slots 11 to 15 all resolve to slot-skill, so each of those five slots gets its own
            // animator built from the same clips.
            HudCatalog.Element el = catalog.element(HudCatalog.elementIdFor(i));
            if (el == null) {
                continue;
            }
            HudCatalog.State press = el.state("press");
            HudCatalog.State release = el.state("release");
            // HudCatalog already requires press and release to come as a pair; this check also
            // skips elements that have neither.
            if (press == null || release == null) {
                continue;
            }
            byLayoutId[i] = new PressAnimator(press.clip, release.clip);
        }
    }

    @Override
    public void run() {
        // Milliseconds from the monotonic clock.
        long now = TimeUtils.nanoTime() / 1_000_000L;
        for (int i = 0; i < 23; i++) {
            PressAnimator a = byLayoutId[i];
            if (a != null) {
                // The pressed and visible flags are read from HudLayout on every run; this class
                // does not keep them.
                a.update(HudLayout.pressed[i], HudLayout.visible[i], now);
            }
        }
    }

    public PressAnimator animatorFor(int layoutId) {
        return byLayoutId[layoutId];
    }
}
