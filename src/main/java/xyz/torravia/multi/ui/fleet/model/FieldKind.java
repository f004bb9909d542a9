package xyz.torravia.multi.ui.fleet.model;

/** How a field renders and edits; the kind implies the value shape in {@link FieldRow}. */
public enum FieldKind { SWITCH, NUMBER, PERCENT, TIME, CHOICE, ITEM_LIST, MOB_ID, ANCHOR }
