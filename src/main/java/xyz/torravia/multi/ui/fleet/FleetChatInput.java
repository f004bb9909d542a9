package xyz.torravia.multi.ui.fleet;

import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;

/**
 * Chat input buffer for the hero panel. Pure logic — no awt/swing, no dialog:
 * typed characters and paste are forwarded here, and the completed text is
 * taken on Enter.
 */
final class FleetChatInput {

    /**
     * The cap counts UTF-16 chars, so a character outside the BMP uses two.
     */
    static final int MAX_CHARS = 200;

    private final StringBuilder buffer = new StringBuilder(MAX_CHARS);
    /**
     * This always mirrors buffer, so text() returns it without copying.
     */
    private String text = "";
    private boolean focused;

    static boolean availableIn(FleetUiSnapshot s) {
        return s != null && s.shell != null && s.pool != null
                && available(s.shell.route == FleetRoute.POOL, s.pool.heroSlot,
                        s.pool.chat != null && s.pool.chat.enabled);
    }

    /** Pure: the composer only exists on the pool screen for an active chat-enabled hero. */
    static boolean available(boolean poolScreen, int heroSlot, boolean chatEnabled) {
        return poolScreen && heroSlot >= 0 && chatEnabled;
    }

    boolean focused() { return focused; }
    String text() { return text; }

    boolean setFocused(boolean value) {
        // Returns true only when the focus state actually changed.
        if (focused == value) return false;
        focused = value;
        return true;
    }

    /** Append a printable char, or apply backspace; false once at MAX_CHARS or non-char. */
    boolean type(char c) {
        // Backspace is handled before the cap check, so deleting still works in a full buffer.
        if (c == '\b') {
            if (buffer.length() == 0) return false;
            buffer.setLength(buffer.length() - 1);
        } else if (c < 0x20 || c == 0x7f || buffer.length() >= MAX_CHARS) {
            return false;
        } else {
            buffer.append(c);
        }
        text = buffer.toString();
        return true;
    }

    boolean clear() {
        if (buffer.length() == 0) return false;
        buffer.setLength(0);
        text = "";
        return true;
    }

    boolean backspace() { return type('\b'); }

    /** Append printable paste content, capped at MAX_CHARS; control / newlines stripped. */
    boolean paste(String clip) {
        if (clip == null || clip.isEmpty() || buffer.length() >= MAX_CHARS) return false;
        int before = buffer.length();
        // Copying stops at the cap and the rest of the clip is dropped.
        for (int i = 0; i < clip.length() && buffer.length() < MAX_CHARS; i++) {
            char c = clip.charAt(i);
            if (c >= 0x20 && c != 0x7f && c != '\n' && c != '\r') buffer.append(c);
        }
        // The result is false if nothing printable was added, as with a clip of only newlines.
        if (buffer.length() == before) return false;
        text = buffer.toString();
        return true;
    }

    /** Enter: the trimmed message (null if blank) and a cleared buffer. */
    String take() {
        // Only the returned message is trimmed. The buffer is cleared even when the text is blank.
        String message = text.trim();
        buffer.setLength(0);
        text = "";
        return message.isEmpty() ? null : message;
    }
}
