package xyz.torravia.multi.ui.fleet.screens.pool;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import xyz.torravia.multi.ui.fleet.model.ChatModel;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;

/**
 * Draws the chat input bar: the current channel chip on the left with a chevron, the
 * typed/placeholder draft with an amber caret when focused, and a {@code Gửi} send button.
 */
final class ChatBarRenderer {
    /** Left edge of the draft text, right of the channel chip and its divider. */
    private static final float TEXT_X = 86f;

    private ChatBarRenderer() {
    }

    static void render(FleetCanvas c, float x, float y, float w, float h,
                       ChatModel chat, String typed, boolean focused) {
        // A null chat counts as disabled, and the bar is still drawn.
        boolean enabled = chat != null && chat.enabled;

        // Bar frame: amber edge while focused.
        c.roundRect(x, y, w, h, 4f, FleetTokens.WELL,
            focused ? FleetTokens.AMBER : FleetTokens.LINE_STRONG);

        // Channel chip: current channel + a chevron.
        c.textVCenter(c.fonts.bodyRegular, channelName(chat), x + 12, y, h, FleetTokens.INK_2);
        c.icon("chevron-down", x + 52, y + 14, 12, FleetTokens.INK_3);
        c.vLine(x + 74, y + 6, h - 12, FleetTokens.LINE);

        // Send button claims the right side; the text area takes the rest.
        float sendW = FleetWidgets.buttonWidth(c, "send", "Gửi", 2);
        // The 18px margin keeps the text clear of the send button. textW goes negative when w is
        // less than TEXT_X + sendW + 18.
        float textW = w - TEXT_X - sendW - 18;

        if (typed != null && !typed.isEmpty()) {
            String shown = tailThatFits(c, typed, textW);
            c.textVCenter(c.fonts.bodyRegular, shown, x + TEXT_X, y, h, FleetTokens.INK);
            if (focused) {
                // The caret sits 1px past the rendered suffix, not the full draft, so it stays
                // visible while the text scrolls left.
                float caretX = x + TEXT_X + c.text.width(c.fonts.bodyRegular, shown) + 1;
                c.fillRect(caretX, y + 11, 1, h - 22, FleetTokens.AMBER);
            }
        } else {
            String hint = chat != null && chat.placeholder != null ? chat.placeholder : "";
            c.textVCenter(c.fonts.bodyRegular, hint, x + TEXT_X, y, h, FleetTokens.INK_3);
            if (focused) {
                c.fillRect(x + TEXT_X, y + 11, 1, h - 22, FleetTokens.AMBER);
            }
        }

        // Hit region over the bar, left of the send button.
        if (enabled) {
            // The hit region stops 12px short of the send button so its own hit area is not
            // covered. It is added only when chat is non-null and enabled.
            c.hit(x, y, w - sendW - 12, h, 41, null, 0);
        }
        FleetWidgets.button(c, x + w - sendW - 6, y + 6, "send", "Gửi", 2,
            36, "");
    }

    /**
     * The channel chip text: the selected channel name, falling back to the first channel when
     * the selection is out of range, or Nhóm when there are no channels.
     */
    private static String channelName(ChatModel chat) {
        if (chat != null && chat.channels != null && !chat.channels.isEmpty()) {
            int i = chat.selectedChannel;
            // An out-of-range selectedChannel falls back to index 0 instead of throwing.
            return chat.channels.get(i >= 0 && i < chat.channels.size() ? i : 0);
        }
        return "Nhóm";
    }

    /**
     * The longest suffix of {@code text} whose render width fits {@code maxWidth} - so a long
     * draft shows the characters being typed, not a frozen prefix.
     */
    private static String tailThatFits(FleetCanvas c, String text, float maxWidth) {
        BitmapFont font = c.fonts.bodyRegular;
        if (c.text.width(font, text) <= maxWidth) {
            return text;
        }
        // Binary search for the first start index whose suffix fits. It assumes a shorter suffix
        // is never wider than a longer one. hi starts at length, and the empty suffix always
        // qualifies, so lo ends in [0, length].
        int lo = 0, hi = text.length();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (c.text.width(font, text.substring(mid)) <= maxWidth) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }
        // May return the empty string when even one trailing character is wider than maxWidth, for
        // example when textW is negative on a narrow bar.
        return text.substring(lo);
    }
}
