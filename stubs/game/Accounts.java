package game;

/**
 * Stand-in, not the real service: the account store the game-server stand-in logs players in
 * against. {@code web.WebStandIn} holds the accounts, link tickets and device tokens and
 * implements it, so that accounts made on its pages and tickets of its device links open the game.
 */
public interface Accounts {

    /** Whether {@code password} opens the account {@code username}. */
    boolean passwordMatches(String username, String password);

    /** Redeems a device-link ticket once: the account's username, or null when unknown, used or expired. */
    String redeemTicket(String ticket);

    /** The username a device token proves, or null. */
    String tokenOwner(String token);

    /** A fresh device token of 43 url-safe characters for the account, or null when there is no such account. */
    String issueToken(String username);
}
