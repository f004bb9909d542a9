package xyz.torravia.multi.ui.fleet.model;

/** What one Accounts row offers in its actions column. */
public enum AccountLoginAction { LOGIN, LOGOUT, STOP, RELOGIN, NONE }
