/*
 * Party roles, each carrying a short badge string returned by badge().
 */
package xyz.torravia.multi.fleet;

public enum PartyRole {
    LEADER("L"),
    QUAT("Q"),
    MEMBER("M");

    private final String badge;

    PartyRole(String badge) {
        this.badge = badge;
    }

    public String badge() {
        return badge;
    }
}
