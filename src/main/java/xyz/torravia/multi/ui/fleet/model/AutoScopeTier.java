package xyz.torravia.multi.ui.fleet.model;

/** Scope tier of an auto override. */
public enum AutoScopeTier { GLOBAL_40, POOL_11, ACCOUNT_15 }
