package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** One editable profile field row. */
public final class ProfileField {
    public final FieldSection section;
    public final String key;
    public final String label;
    public final FieldKind kind;
    public final String valueText;
    /** TOGGLE on/off; ignored otherwise. */
    public final boolean on;
    /** Small marker: value was live-edited in game rather than persisted. */
    public final boolean editedInGame;
    /** CHOICE cycle options; {@code valueText} should be one of them. */
    public final List<String> choices;
    /** Scope tier of the field; GLOBAL_40 when not given. */
    public final AutoScopeTier tier;
    /** SUB-group of the field; "G1" when not given. */
    public final String subGroup;

    public ProfileField(FieldSection section, String key, String label, FieldKind kind,
            String valueText, boolean on, boolean editedInGame, List<String> choices) {
        this(section, key, label, kind, valueText, on, editedInGame, choices, AutoScopeTier.GLOBAL_40, "G1");
    }

    public ProfileField(FieldSection section, String key, String label, FieldKind kind, String valueText,
            boolean on, boolean editedInGame, List<String> choices, AutoScopeTier tier,
            String subGroup) {
        this.section = Objects.requireNonNull(section, "section");
        this.key = Objects.requireNonNull(key, "key");
        this.label = Objects.requireNonNull(label, "label");
        this.kind = Objects.requireNonNull(kind, "kind");
        this.valueText = Objects.requireNonNull(valueText, "valueText");
        // The on flag is stored for every kind, even where only TOGGLE uses it.
        this.on = on;
        this.editedInGame = editedInGame;
        // Null choices are accepted and give an empty list; the constructor never checks that
        // valueText is one of the choices.
        this.choices = choices == null || choices.isEmpty() ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(choices));
        // A null tier becomes GLOBAL_40 and a null subGroup becomes "G1"; unlike ProfileCard's
        // sub-group, an empty string is kept as given.
        this.tier = tier == null ? AutoScopeTier.GLOBAL_40 : tier;
        this.subGroup = subGroup != null ? subGroup : "G1";
    }

    /** Ctor for a VITAL-section field without choices. */
    public ProfileField(String key, String label, FieldKind kind, String valueText, boolean on,
            boolean editedInGame) {
        // Fixes the section to VITAL and uses the default tier and sub-group.
        this(FieldSection.VITAL, key, label, kind, valueText, on, editedInGame,
                Collections.<String>emptyList(), AutoScopeTier.GLOBAL_40, "G1");
    }
}
