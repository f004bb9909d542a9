package xyz.torravia.multi.ui.fleet.model;

/** What the link-health card offers for one moved/lost slot. */
public enum AccountAction { RELINK, ASSIGN_SLOT_ON_WEB, FORGET, NONE }
