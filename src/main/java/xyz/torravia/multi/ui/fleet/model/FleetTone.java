package xyz.torravia.multi.ui.fleet.model;

/** Semantic tone a view maps onto its palette; models never carry colors. */
public enum FleetTone { OK, WARN, DANGER, INFO, IDLE }
