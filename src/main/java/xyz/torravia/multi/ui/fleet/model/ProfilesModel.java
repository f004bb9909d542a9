/*
 * Holds an immutable snapshot of the whole Profile zone: group tabs, apply state and validation
 * errors, the schedule timeline and rows, rules, the selected profile with its fields and library,
 * the sell/drop filter, and which picker, menu or schedule editor is open. The full constructor
 * requires every list to be non-null and stores each as an unmodifiable copy, so the snapshot
 * cannot change after it is built. The shorter constructor delegates to it with fixed defaults for
 * the selection and open-state fields.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Whole Profile zone. */
public final class ProfilesModel {
    public final long revision;
    public final List<GroupTab> tabs;
    public final String selectedGroupId;
    public final String applyLabel;
    public final boolean dirty;
    public final List<String> validationErrors;

    public final List<TimelineBlock> schedule;
    public final int nowMinute;
    public final List<ScheduleRow> scheduleRows;

    public final List<RuleRow> rules;

    /** Profile catalog id used as selection/apply key; "" when not addressable. */
    public final String profileId;
    public final String profileName;
    public final String profileUsage;
    /** Built-in catalog profile. */
    public final boolean profileBuiltin;
    public final FieldSection activeSection;
    public final List<ProfileField> fields;
    public final List<LibraryRow> library;
    public final String overrideNote;
    public final List<LootCell> sellDropFilter;

    /** Catalog picker currently open; null = no picker. */
    public final CatalogPickerModel picker;
    /** Rule template menu open. */
    public final boolean ruleMenuOpen;
    /** Null = list mode; non-null = the open editor for that schedule row id. */
    public final String editingScheduleId;

    /**
     * Null checks run field by field and throw NullPointerException naming the parameter, so the
     * first null argument aborts construction before later fields are set.
     */
    public ProfilesModel(long revision, List<GroupTab> tabs, String selectedGroupId, String applyLabel, boolean dirty,
            List<String> validationErrors, List<TimelineBlock> schedule, int nowMinute,
            List<ScheduleRow> scheduleRows, List<RuleRow> rules, String profileId, String profileName,
            String profileUsage, boolean profileBuiltin, FieldSection activeSection, List<ProfileField> fields,
            List<LibraryRow> library, String overrideNote, List<LootCell> sellDropFilter,
            CatalogPickerModel picker, boolean ruleMenuOpen, String editingScheduleId) {
        this.revision = revision;
        // requireNonNull returns its argument, so the null check and the isEmpty test chain in one
        // expression; empty input maps to the shared empty list, non-empty input to an
        // unmodifiable copy.
        this.tabs = Objects.requireNonNull(tabs, "tabs").isEmpty()
                ? Collections.<GroupTab>emptyList()
                : Collections.unmodifiableList(new ArrayList<GroupTab>(tabs));
        this.selectedGroupId = Objects.requireNonNull(selectedGroupId, "selectedGroupId");
        this.applyLabel = Objects.requireNonNull(applyLabel, "applyLabel");
        this.dirty = dirty;
        // Even with no errors a list must be passed; null throws rather than meaning none.
        this.validationErrors = Objects.requireNonNull(validationErrors, "validationErrors").isEmpty()
                ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(validationErrors));

        // schedule and scheduleRows are copied independently; nothing here checks that they
        // describe the same entries.
        this.schedule = Objects.requireNonNull(schedule, "schedule").isEmpty()
                ? Collections.<TimelineBlock>emptyList()
                : Collections.unmodifiableList(new ArrayList<TimelineBlock>(schedule));
        this.nowMinute = nowMinute;
        this.scheduleRows = Objects.requireNonNull(scheduleRows, "scheduleRows").isEmpty()
                ? Collections.<ScheduleRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<ScheduleRow>(scheduleRows));

        this.rules = Objects.requireNonNull(rules, "rules").isEmpty()
                ? Collections.<RuleRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<RuleRow>(rules));

        // profileId is required non-null; the shorter constructor supplies an empty id rather than
        // null.
        this.profileId = Objects.requireNonNull(profileId, "profileId");
        this.profileName = Objects.requireNonNull(profileName, "profileName");
        this.profileUsage = Objects.requireNonNull(profileUsage, "profileUsage");
        this.profileBuiltin = profileBuiltin;
        // activeSection is required, and nothing here checks that the fields list belongs to that
        // section.
        this.activeSection = Objects.requireNonNull(activeSection, "activeSection");
        this.fields = Objects.requireNonNull(fields, "fields").isEmpty()
                ? Collections.<ProfileField>emptyList()
                : Collections.unmodifiableList(new ArrayList<ProfileField>(fields));
        this.library = Objects.requireNonNull(library, "library").isEmpty()
                ? Collections.<LibraryRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<LibraryRow>(library));
        // overrideNote, picker and editingScheduleId are the only reference fields accepted as
        // null.
        this.overrideNote = overrideNote;
        this.sellDropFilter = Objects.requireNonNull(sellDropFilter, "sellDropFilter").isEmpty()
                ? Collections.<LootCell>emptyList()
                : Collections.unmodifiableList(new ArrayList<LootCell>(sellDropFilter));
        this.picker = picker;
        this.ruleMenuOpen = ruleMenuOpen;
        this.editingScheduleId = editingScheduleId;
    }

    /** Ctor without a catalog id (""), non-builtin, VITAL section, no picker or editor open. */
    public ProfilesModel(long revision, List<GroupTab> tabs, String selectedGroupId, String applyLabel, boolean dirty,
            List<String> validationErrors, List<TimelineBlock> schedule, int nowMinute,
            List<ScheduleRow> scheduleRows, List<RuleRow> rules, String profileName, String profileUsage,
            List<ProfileField> fields, List<LibraryRow> library, String overrideNote, List<LootCell> sellDropFilter) {
        // Because it delegates, a null list passed here still fails in the full constructor's
        // checks.
        this(revision, tabs, selectedGroupId, applyLabel, dirty, validationErrors, schedule, nowMinute,
                scheduleRows, rules, "", profileName, profileUsage, false, FieldSection.VITAL, fields,
                library, overrideNote, sellDropFilter, null, false, null);
    }
}
