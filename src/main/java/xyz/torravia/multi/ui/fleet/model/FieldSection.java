package xyz.torravia.multi.ui.fleet.model;

/** Editor sections in display order. */
public enum FieldSection { VITAL, LOOT, HUNT, SKILL, DAILY, SESSION }
