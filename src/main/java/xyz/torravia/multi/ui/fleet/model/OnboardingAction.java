/*
 * Enumerates the actions an onboarding step can carry; since steps require a non-null action, NONE
 * is one of the listed values.
 */
package xyz.torravia.multi.ui.fleet.model;

public enum OnboardingAction {
    CONNECT_WEB,
    OPEN_WEB_ACCOUNTS,
    OPEN_WEB_SLOTS,
    LINK_ACCOUNTS,
    OPEN_ROSTER,
    NONE
}
