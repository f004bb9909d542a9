/*
 * Describes the distribute-box panel: the channel tab names, the index of the selected tab, the
 * input placeholder and whether input is enabled.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Distribute-box panel (pool/roster screens). */
public final class ChatModel {

    /** Channel tabs. */
    public final List<String> channels;
    public final int selectedChannel;
    public final String placeholder;
    public final boolean enabled;

    public ChatModel(
        final List<String> channels,
        final int selectedChannel,
        final String placeholder,
        final boolean enabled) {
        Objects.requireNonNull(channels, "channels");
        this.channels = channels.isEmpty()
            ? Collections.<String>emptyList()
            : Collections.unmodifiableList(new ArrayList<String>(channels));
        // selectedChannel is not checked against channels.size(). It can be out of range, for
        // example -1, or 0 with an empty list. It is the same kind of index that sendChat(int,
        // String) takes.
        this.selectedChannel = selectedChannel;
        this.placeholder = Objects.requireNonNull(placeholder, "placeholder");
        this.enabled = enabled;
    }
}
