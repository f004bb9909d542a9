package xyz.torravia.multi.ui.fleet.model;

/** Desktop-takeover mode. */
public enum HandoverMode { OBSERVE, ASSISTED, FULL_MANUAL }
