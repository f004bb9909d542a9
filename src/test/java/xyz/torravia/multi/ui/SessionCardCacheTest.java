package xyz.torravia.multi.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import xyz.torravia.multi.SessionStatus;

class SessionCardCacheTest {

    @Test
    void aRebuiltCardComesBackInANewArraySoTheBoardsSummaryFollows() {
        SessionCardCache cache = new SessionCardCache();
        SessionStatus none = new SessionStatus(false, false, "", "", "", 0);
        InstanceRowModel[] rows = {InstanceRowModel.of(1, false, false, none), InstanceRowModel.of(2, false, false, none)};
        SessionCardModel[] closed = cache.refresh(rows);
        assertSame(closed, cache.refresh(rows), "nothing changed");

        rows[1] = InstanceRowModel.of(2, true, false, new SessionStatus(true, true, "bob", "Ninja", "Làng", 60));
        SessionCardModel[] open = cache.refresh(rows);

        assertNotSame(closed, open);
        assertEquals(1, SessionSummary.of(open).inGame);
        assertEquals(1, SessionSummary.of(open).empty);
    }
}
