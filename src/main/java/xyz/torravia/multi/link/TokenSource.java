/*
 * Supplies the player id and token pairs that a status refresh reads again each time; each pair is
 * checked when it is built.
 */
package xyz.torravia.multi.link;

import java.util.List;

/** Supplies the player tokens. */
public interface TokenSource {

    /** Read again at every refresh. */
    List<PlayerToken> tokens();

    /** toString leaves the token out. */
    final class PlayerToken {

        private final int playerId;
        private final String token;

        public PlayerToken(int playerId, String token) {
            // A player id of zero or less, a null token or an empty token is rejected with
            // IllegalArgumentException.
            if (playerId <= 0 || token == null || token.isEmpty()) {
                throw new IllegalArgumentException("a player id and a token are required");
            }
            this.playerId = playerId;
            this.token = token;
        }

        public int playerId() {
            return playerId;
        }

        public String token() {
            return token;
        }

        @Override
        public String toString() {
            // Only the id is printed, so logging a list of tokens shows no token text.
            return "PlayerToken[playerId=" + playerId + "]";
        }
    }
}
