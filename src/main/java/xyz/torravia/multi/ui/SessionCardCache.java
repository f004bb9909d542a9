/*
 * Turns instance rows into card models and rebuilds a model only when a field it depends on has
 * changed. Each slot keeps a RowSnapshot of the values last used, and refresh compares each row
 * with its snapshot, building a new SessionCardModel where they differ. When nothing changed the
 * returned array is the same object as last time; when anything did it is a fresh array, so
 * callers can detect change by reference.
 */
package xyz.torravia.multi.ui;

import xyz.torravia.multi.SessionStatus;

final class SessionCardCache {
    /**
     * Parallel arrays indexed by row position; both start empty.
     */
    private SessionCardModel[] cards = new SessionCardModel[0];
    private RowSnapshot[] snapshots = new RowSnapshot[0];

    SessionCardModel[] refresh(InstanceRowModel[] rows) {
        // A change in row count drops all old cards and snapshots; every slot then has a null
        // snapshot and is rebuilt.
        if (cards.length != rows.length) {
            cards = new SessionCardModel[rows.length];
            snapshots = new RowSnapshot[rows.length];
        }
        boolean rebuilt = false;
        for (int i = 0; i < rows.length; i++) {
            InstanceRowModel row = rows[i];
            // A missing snapshot or any differing field counts as a change.
            if (snapshots[i] == null || !snapshots[i].matches(row)) {
                // A refresh that rebuilds a card hands back a new array, which is how the stage
                // sees that its summary is stale.
                if (!rebuilt) cards = cards.clone();
                rebuilt = true;
                cards[i] = SessionCardModel.of(row);
                snapshots[i] = new RowSnapshot(row);
            }
        }
        // With no changes this is the array returned last time; an empty row list yields an empty
        // array.
        return cards;
    }

    /**
     * Copies the row fields a card depends on at the time it was built, so later changes to the
     * row can be detected.
     */
    private static final class RowSnapshot {
        private final int slot;
        private final InstanceRowModel.State state;
        private final boolean active;
        private final boolean loggedIn;
        private final boolean connected;
        private final String accountName;
        private final String characterName;
        private final String mapName;
        private final int fps;
        private final int level;
        private final int hp;
        private final int maxHp;
        private final int mp;
        private final int maxMp;

        RowSnapshot(InstanceRowModel row) {
            SessionStatus status = row.status;
            this.slot = row.slot;
            this.state = row.state;
            this.active = row.active;
            this.loggedIn = status.loggedIn();
            this.connected = status.connected();
            this.accountName = status.accountName();
            this.characterName = status.characterName();
            this.mapName = status.mapName();
            this.fps = status.fps();
            this.level = status.level();
            this.hp = status.hp();
            this.maxHp = status.maxHp();
            this.mp = status.mp();
            this.maxMp = status.maxMp();
        }

        /**
         * True only when every captured field is equal; strings are compared with equals, numbers
         * and flags by value.
         */
        boolean matches(InstanceRowModel row) {
            SessionStatus status = row.status;
            return slot == row.slot
                    && state == row.state
                    && active == row.active
                    && loggedIn == status.loggedIn()
                    && connected == status.connected()
                    && accountName.equals(status.accountName())
                    && characterName.equals(status.characterName())
                    && mapName.equals(status.mapName())
                    && fps == status.fps()
                    && level == status.level()
                    && hp == status.hp()
                    && maxHp == status.maxHp()
                    && mp == status.mp()
                    && maxMp == status.maxMp();
        }
    }
}
