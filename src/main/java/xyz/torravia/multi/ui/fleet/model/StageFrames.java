package xyz.torravia.multi.ui.fleet.model;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Nguồn khung hình cho sân khấu; được báo khi đang chuyển cảnh. */
public interface StageFrames {
    /**
     * Called when a scene transition starts or ends.
     */
    void setTransitioning(boolean transitioning);

    /**
     * Returns the frame to draw for the given zone index.
     */
    TextureRegion frame(int zoneIndex);
}
