package xyz.torravia.multi.ui.fleet.presenter;

/** Phát một clip âm thanh cảnh báo. */
public interface AlertSound {
    /**
     * resId names the clip to play; its meaning is up to the implementation.
     */
    void play(int resId);
}
