/*
 * Drives a full game client through GameRig against a local game server, entering once with a new
 * character and keeping that session for all tests. Work on game objects runs on the game thread
 * through rig.onGame, and rig.await polls a condition until it holds or the rig's wait runs out.
 * The tests run in their declared order on the one character: first a landing on the loaded map,
 * then killing mobs until a drop is picked into the bag, then selling one item from the bag.
 */
package s1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The world model as the game stand-in's messages fill it: map, mobs, ground items, bag. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldTest {

    /**
     * One temporary record directory for the whole class, since the game session outlives each
     * test.
     */
    @TempDir
    static Path rms;

    private static GameRig rig;

    @BeforeAll
    static void enterTheGame() throws IOException {
        rig = GameRig.start(rms);
        // The device string the server screen keeps on entry; this test logs in without it.
        mResources.saveRecordString("random", SelectServerScr.f());
        rig.enterWithNewCharacter("worldtest", "thegioi");
        // Entry is done only when the game screen is current and the map's tiles are loaded.
        assertTrue(rig.await(() -> GameCanvas.currentScreen instanceof GameScr && TileMap.tiles != null), "in the map");
    }

    @AfterAll
    static void stop() {
        rig.close();
    }

    @Test
    @Order(1)
    void theLoadedMapHoldsACharacterOnItsGround() {
        // Steps down one tile at a time from the character's feet until a type-2 tile is hit; this
        // ends only if such a tile lies below.
        int ground = rig.onGame(() -> {
            Char me = Char.getMyChar();
            int y = me.cy;
            while (!TileMap.hasTileType(me.cx, y, 2)) y += TileMap.tileSize;
            return TileMap.toTileY(y);
        });
        // Dropped from four rows up, the character falls and stops on the ground's top edge.
        rig.onGame(() -> {
            Char me = Char.getMyChar();
            me.currentMovePoint = null;
            // Four rows above the ground, with a downward speed and status 4, the character starts
            // a fall that the map must stop.
            me.cy = ground - 4 * TileMap.tileSize;
            me.cvy = 1;
            me.statusMe = 4;
        });
        // Status 1 is taken as standing, the state the fall must end in.
        assertTrue(rig.await(() -> Char.getMyChar().statusMe == 1), "landed");
        assertEquals(ground, (int) rig.onGame(() -> Char.getMyChar().cy));
        // The pixel just above the landing line is air, so the character rests on the edge and not
        // inside it.
        assertEquals(0, (int) rig.onGame(() -> TileMap.tileTypeAt(Char.getMyChar().cx, ground - 1)), "air above");
    }

    @Test
    @Order(2)
    void aMobLosesHpToHitsAndDiesThenADropGoesIntoTheBag() {
        Mob mob = rig.onGame(() -> (Mob) GameScr.vMobAttack.firstElement());
        int full = mob.maxHp;
        // A mob that was not yet hit starts at full hp.
        assertEquals(full, mob.hp);
        assertTrue(kill(mob), "a hit lowered the hp");
        assertTrue(rig.await(() -> mob.status == 0 && mob.hp == 0), "the mob died");

        // Drops fall by chance: hunt on until one lies on the ground.
        long deadline = System.currentTimeMillis() + 6 * GameRig.WAIT_MS;
        while (rig.onGame(() -> GameScr.vItemMap.size() == 0) && System.currentTimeMillis() < deadline) {
            Mob next = rig.onGame(() -> {
                for (int i = 0; i < GameScr.vMobAttack.size(); i++) {
                    Mob m = (Mob) GameScr.vMobAttack.elementAt(i);
                    // Status 2 is the state kill keeps hitting in, so only such mobs are picked.
                    if (m.status == 2) return m;
                }
                return null;
            });
            if (next != null) kill(next);
        }
        // Counted before pickup to compare afterwards.
        int free = rig.onGame(Char::freeBagSlots);
        ItemMap drop = rig.onGame(() -> (ItemMap) GameScr.vItemMap.firstElement());
        rig.onGame(() -> {
            // Picking is requested from the item's resting point.
            Char.teleportTo(drop.xEnd, drop.yEnd);
            ItemRequests.pickItem(Session_ME.getInstance(), drop.itemMapId);
        });
        assertTrue(rig.await(() -> !GameScr.vItemMap.contains(drop) && Char.hasItem(drop.template.id)),
                "picked into the bag");
        assertNotNull(rig.onGame(() -> Char.findItem(drop.template.id)));
        // At most equal: the item may join a stack and take no new slot.
        assertTrue(rig.onGame(Char::freeBagSlots) <= free);
    }

    @Test
    @Order(3)
    void anItemSoldFromTheBagLeavesItAndIsPaidFor() {
        // Item template 13 must be in the bag by now; the sale is checked against its quantity and
        // the yen.
        Item potions = rig.onGame(() -> Char.findItem(13));
        int quantity = potions.quantity;
        int yen = rig.onGame(() -> Char.getMyChar().inv.yen);
        rig.onGame(() -> {
            // The sale acts on the selected bag index, so that is set to the potions' place first.
            GameScr.indexSelect = potions.indexUI;
            ItemActions.sellOne();
        });
        assertTrue(rig.await(() -> Char.findItem(13).quantity == quantity - 1 && Char.getMyChar().inv.yen > yen),
                "one sold, its price in yen");
    }

    /** Stands by the mob and hits it with the first skill until it falls; true when a hit hurt. */
    private static boolean kill(Mob mob) {
        // Teleports beside the mob and takes the first skill, which every attack below uses.
        rig.onGame(() -> {
            Char.teleportTo(mob.x, mob.y);
            Char.getMyChar().myskill = (Skill) Char.getMyChar().vSkill.firstElement();
        });
        MyVector target = new MyVector();
        target.addElement(mob);
        long deadline = System.currentTimeMillis() + GameRig.WAIT_MS;
        int hp = mob.hp;
        // Hits while the mob is in status 2, up to one wait in all; each round waits for damage or
        // a status change and then for the skill's cooldown to end.
        while (rig.onGame(() -> mob.status == 2) && System.currentTimeMillis() < deadline) {
            rig.onGame(() -> CombatRequests.sendPlayerAttack(Session_ME.getInstance(), target, null, 1));
            rig.await(() -> mob.hp < hp || mob.status != 2);
            rig.await(() -> !Char.getMyChar().myskill.isCooldown());
        }
        // Compared with the hp read before the first hit.
        return mob.hp < hp;
    }
}
