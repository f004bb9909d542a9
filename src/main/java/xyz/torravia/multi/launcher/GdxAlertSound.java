package xyz.torravia.multi.launcher;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

import xyz.torravia.multi.ui.fleet.presenter.AlertSound;

/**
 * Plays the short alert clip {@code fleet/sounds/alert.wav} on the GL thread; a higher tier plays
 * it louder. Without working audio the clip stays silent.
 */
final class GdxAlertSound implements AlertSound {

    static final String CLIP = "fleet/sounds/alert.wav";

    /** Touched on the GL thread only. */
    private Sound sound;
    private boolean unavailable;

    @Override
    public void play(int tier) {
        Gdx.app.postRunnable(() -> {
            // The clip is loaded lazily on the GL thread the first time it plays. After one failed
            // load, later plays skip loading and stay silent.
            if (sound == null && !unavailable) {
                try {
                    sound = Gdx.audio.newSound(Gdx.files.classpath(CLIP));
                } catch (RuntimeException e) {
                    unavailable = true;
                    System.err.println("[launcher] alert sound unavailable: " + e.getClass().getSimpleName());
                }
            }
            // Tier 3 and above play at full volume; lower tiers play at 0.6.
            if (sound != null) sound.play(tier >= 3 ? 1f : 0.6f);
        });
    }

    /** On the GL thread, at exit. */
    void dispose() {
        if (sound != null) sound.dispose();
    }
}
