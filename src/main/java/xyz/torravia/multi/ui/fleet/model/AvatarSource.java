package xyz.torravia.multi.ui.fleet.model;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Source of character portraits keyed by account id. */
public interface AvatarSource {
    /**
     * Keyed by the same accountId strings that AvatarChip and the row models carry.
     */
    TextureRegion avatar(String accountId);
}
