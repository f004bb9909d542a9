package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Spot drawer PROFILE card: resolved profile + inherit summary. */
public final class ProfileCard {
    /** Profile catalog id this account resolves to; null when it inherits the default. */
    public final String profileId;
    public final String profileName;
    public final String inheritText;
    /** Short override note; may be null. */
    public final String overrideNote;
    /** The seat's pinned anchor label as shown in the card's anchor row. */
    public final String anchorText;
    /** Profile catalog rows for the account-card dropdown; empty when none. */
    public final List<LibraryRow> availableProfiles;
    /** Drawer dropdown open. */
    public final boolean profilePickerOpen;
    /** Selected seat tab, or -1 when none is selected. */
    public final int selectedSeatIndex;
    /** SUB-group chip of the active tab; defaults to "P1". */
    public final String activeSubGroup;
    /** Catalog fields shown for a POOL seat; empty when none. */
    public final List<ProfileField> poolFields;
    /** Catalog fields shown for a single account; empty when none. */
    public final List<ProfileField> accountFields;

    /** Ctor without the seat fields (no seat selected, "P1", empty field lists). */
    public ProfileCard(String profileId, String profileName, String inheritText, String overrideNote, String anchorText, List<LibraryRow> availableProfiles, boolean profilePickerOpen) {
        this(profileId, profileName, inheritText, overrideNote, anchorText, availableProfiles, profilePickerOpen, -1, "P1", Collections.<ProfileField>emptyList(), Collections.<ProfileField>emptyList());
    }

    public ProfileCard(String profileId, String profileName, String inheritText, String overrideNote,
            String anchorText, List<LibraryRow> availableProfiles, boolean profilePickerOpen,
            int selectedSeatIndex, String activeSubGroup, List<ProfileField> poolFields,
            List<ProfileField> accountFields) {
        // Only profileId, overrideNote and the list or chip arguments may be null; the name,
        // inherit text and anchor text are required.
        this.profileId = profileId;
        this.profileName = Objects.requireNonNull(profileName, "profileName");
        this.inheritText = Objects.requireNonNull(inheritText, "inheritText");
        this.overrideNote = overrideNote;
        this.anchorText = Objects.requireNonNull(anchorText, "anchorText");
        // Null and empty dropdown lists both become the shared immutable empty list, and non-empty
        // lists are copied.
        this.availableProfiles = availableProfiles == null || availableProfiles.isEmpty() ? Collections.<LibraryRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<LibraryRow>(availableProfiles));
        this.profilePickerOpen = profilePickerOpen;
        // Not validated; -1 means no tab is selected and is what the shorter constructor passes.
        this.selectedSeatIndex = selectedSeatIndex;
        // Both null and "" fall back to "P1", so activeSubGroup is never empty.
        this.activeSubGroup = activeSubGroup != null && !activeSubGroup.isEmpty() ? activeSubGroup : "P1";
        this.poolFields = poolFields == null || poolFields.isEmpty() ? Collections.<ProfileField>emptyList()
                : Collections.unmodifiableList(new ArrayList<ProfileField>(poolFields));
        this.accountFields = accountFields == null || accountFields.isEmpty() ? Collections.<ProfileField>emptyList()
                : Collections.unmodifiableList(new ArrayList<ProfileField>(accountFields));
    }

    /** Ctor without profileId (card not linked to the catalog). */
    public ProfileCard(String profileName, String inheritText, String overrideNote) {
        // This form leaves the card unlinked: null profileId, the fixed anchor label "Chưa đặt",
        // no dropdown rows and the picker closed.
        this(null, profileName, inheritText, overrideNote, "Chưa đặt", Collections.<LibraryRow>emptyList(), false);
    }
}
