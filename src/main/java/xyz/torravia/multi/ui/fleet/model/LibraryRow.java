/*
 * Immutable row for the library page with id, name, usage text and two flags; the shorter
 * constructor sets builtin to false.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Library page row. */
public final class LibraryRow {
    public final String id;
    public final String name;
    public final String usageText;
    public final boolean current;
    public final boolean builtin;

    /**
     * Requires a non-null id, name and usage text; both flags are taken as given.
     */
    public LibraryRow(String id, String name, String usageText, boolean current, boolean builtin) {
        this.id = Objects.requireNonNull(id, "id");
        this.name = Objects.requireNonNull(name, "name");
        this.usageText = Objects.requireNonNull(usageText, "usageText");
        this.current = current;
        this.builtin = builtin;
    }

    /** Row with builtin=false. */
    public LibraryRow(String id, String name, String usageText, boolean current) {
        this(id, name, usageText, current, false);
    }
}
