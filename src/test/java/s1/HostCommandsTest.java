/*
 * Unit tests for the host's command checks, HostChat.send and HostAutoConfig.validate. The
 * assertions read each check the same way: null means the input is accepted, and non-null means
 * refused. Arguments go in as a raw Hashtable of string keys and string values built by args, the
 * same shape the host passes, and a GL-free proxy stands in for the config backend.
 */
package s1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules the host's commands rest on: hunt modes, main-quest picks, chat channels, a patch's anchor. */
class HostCommandsTest {

    /**
     * Pairs alternate key and value, numbers included as strings; an odd count throws at the last
     * key.
     */
    private static Hashtable args(String... pairs) {
        Hashtable out = new Hashtable();
        for (int i = 0; i < pairs.length; i += 2) {
            out.put(pairs[i], pairs[i + 1]);
        }
        return out;
    }

    @Test
    void huntModesAreTheAutoMenusAndOnlyTsxTakesAMob() {
        // Mode "ak" with no mob passes; tsx with a non-numeric mob is refused, and so is "hunt".
        assertNull(HostCommands.checkHunt("ak", null));
        assertNotNull(HostCommands.checkHunt("tsx", "abc"));
        assertNotNull(HostCommands.checkHunt("hunt", null));
        // For tsx the mob argument is trimmed and appended, so " 12" gives "tsx 12"; tsn drops its
        // argument.
        assertEquals("tsx 12", HostCommands.huntCommand("tsx", " 12"));
        assertEquals("tsn", HostCommands.huntCommand("tsn", "12"));
    }

    @Test
    void theMainQuestRunsForTheOwnSchoolElseThePickAndChecksTheCustomSplit() {
        // A character with school 3 keeps 3 whatever the pick; with school 0, pick 5 is used, and
        // pick 7 gives -1.
        assertEquals(3, HostCommands.effectiveMainQuestClassId(3, args("classId", "5")));
        assertEquals(5, HostCommands.effectiveMainQuestClassId(0, args("classId", "5")));
        assertEquals(-1, HostCommands.effectiveMainQuestClassId(0, args("classId", "7")));
        // With school 0 and allocMode 0 there is nothing to run for, so the start is refused.
        assertNotNull(HostCommands.checkStartMainQuest(0, args("allocMode", "0")), "no school, no pick");
        assertNotNull(HostCommands.checkStartMainQuest(2, args("allocMode", "4")));
        // 50 + 50 + 10 + 0 = 110, which is over 100.
        assertNotNull(HostCommands.checkStartMainQuest(2, args("allocMode", "3", "strPct", "50",
                "agiPct", "50", "intPct", "10", "staPct", "0")), "a split over 100%");
        // 40 + 30 + 20 + 10 = 100, which is accepted.
        Hashtable custom = args("allocMode", "3", "strPct", "40", "agiPct", "30", "intPct", "20", "staPct", "10");
        assertNull(HostCommands.checkStartMainQuest(2, custom));
        // The policy's order is strength, agility, vitality (STA), chakra (INT).
        assertArrayEquals(new int[] {40, 30, 10, 20}, HostCommands.parseCustomSplit(custom));
    }

    @Test
    void chatGoesOnItsChannelOnlyWhereTheCharacterBelongs() throws IOException {
        // send takes a sink for its messages; sent collects whatever would go out.
        List<Message> sent = new ArrayList<>();
        // Refused: party chat while the fifth flag is false, clan chat while the sixth is false, a
        // private message to a blank name, and world chat even with both flags true. None of these
        // sends anything.
        assertNotNull(HostChat.send(sent::add, "PARTY", null, "hi", false, true));
        assertNotNull(HostChat.send(sent::add, "CLAN", null, "hi", true, false));
        assertNotNull(HostChat.send(sent::add, "PRIVATE", " ", "hi", true, true));
        assertNotNull(HostChat.send(sent::add, "WORLD", null, "hi", true, true));
        assertTrue(sent.isEmpty());
        // A private message needs neither flag.
        assertNull(HostChat.send(sent::add, "PRIVATE", "bob", "chào", false, false));
        // Command 71 with the recipient and then the text in readUTF form, so non-ASCII text such
        // as "chào" comes back intact.
        assertEquals(71, sent.get(0).command());
        DataInputStream body = new DataInputStream(new ByteArrayInputStream(sent.get(0).getData()));
        assertEquals("bob", body.readUTF());
        assertEquals("chào", body.readUTF());
    }

    @Test
    void aPatchWithTheEmptyAnchorThatReadReturnsIsValid() {
        // Only the character key is asked for while a patch of plain values is checked.
        HostAutoConfigBackend backend = (HostAutoConfigBackend) Proxy.newProxyInstance(
                HostAutoConfigBackend.class.getClassLoader(), new Class<?>[] {HostAutoConfigBackend.class},
                (proxy, method, a) -> "characterKey".equals(method.getName()) ? "k" : null);
        // The empty anchor passes, while "22:" is refused.
        assertNull(HostAutoConfig.validate(args("volatile.anchor", ""), backend));
        assertNotNull(HostAutoConfig.validate(args("volatile.anchor", "22:"), backend));
    }
}
