package xyz.torravia.multi.ui.fleet.model;

/** Top-route targets the screens can request. */
public enum FleetRoute { ONBOARDING, OVERVIEW, ROSTER, ACCOUNTS, PROFILES, RESCUE, POOL }
