package s1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The legacy hunt on the game stand-in, driven by the game loop's Auto.tick. */
class AutoHuntStandInTest {

    @TempDir
    static Path rms;

    private static GameRig rig;

    @BeforeAll
    static void enterTheGame() throws IOException {
        rig = GameRig.start(rms);
        rig.enterWithNewCharacter("hunttest", "thosan");
        // The kill test needs live monsters to watch, so entry waits for a map that has some.
        assertTrue(rig.await(() -> GameCanvas.currentScreen instanceof GameScr && GameScr.vMobAttack.size() > 0),
                "in a map with monsters");
    }

    @AfterAll
    static void stop() {
        // The hunt's state is static: later sessions in this JVM start without it.
        rig.onGame(() -> {
            NSOT_MOB.releaseModule();
            AutoScheduler.resetAccountState();
            Char.isAPickAll = false;
        });
        rig.close();
    }

    /** Items in the bag; of template type {@code type} only, when it is not negative. */
    private static int bagCount(int type) {
        int n = 0;
        Item[] bag = Char.getMyChar().inv.arrItemBag;
        for (int i = 0; i < bag.length; i++) {
            // Quantities are summed: a stack of 5 adds 5, not 1. A negative type counts every
            // item.
            if (bag[i] != null && (type < 0 || bag[i].template.type == type)) n += bag[i].quantity;
        }
        return n;
    }

    @Test
    void theHuntKillsAMobAndLootsIt() throws InterruptedException {
        // The bag count before the hunt is the baseline; any rise afterwards counts as the loot.
        int before = rig.onGame(() -> bagCount(-1));
        // The mobs alive as the hunt starts: one of them dying is the hunt's kill (no one else is here).
        List<Mob> alive = rig.onGame(() -> {
            List<Mob> mobs = new ArrayList<>();
            for (int i = 0; i < GameScr.vMobAttack.size(); i++) {
                Mob mob = (Mob) GameScr.vMobAttack.elementAt(i);
                // Only mobs with status 2 are taken as alive. A kill is any of them leaving that
                // status.
                if (mob.status == 2) mobs.add(mob);
            }
            return mobs;
        });
        rig.onGame(() -> {
            // Pick-all is switched on before the hunt starts, so a drop can reach the bag.
            Char.isAPickAll = true;
            AutoMenu.run("ts");
        });
        assertTrue(rig.onGame(() -> NSOT_MOB.activeTask != null && AutoScheduler.hasBase()), "the hunt is the base");
        boolean killed = false;
        boolean looted = false;
        long deadline = System.currentTimeMillis() + 60_000;
        // Killed and looted each latch once seen, so they may turn true on different polls. At 100
        // ms a poll, 60 s is about 600 polls.
        while (!(killed && looted) && System.currentTimeMillis() < deadline) {
            killed |= rig.onGame(() -> alive.stream().anyMatch(mob -> mob.status != 2));
            looted |= rig.onGame(() -> bagCount(-1)) > before;
            Thread.sleep(100);
        }
        assertTrue(killed, "a mob was killed");
        assertTrue(looted, "its drop went into the bag");
    }

    @Test
    void underTheHuntAnHpPotionIsDrunkBelowTheAutoHpSetting() {
        int potions = rig.onGame(() -> bagCount(16));
        rig.onGame(() -> {
            // Tests share one rig in no fixed order. Each starts the hunt only if none is running.
            if (NSOT_MOB.activeTask == null) AutoMenu.run("ts");
            Char.timeStartBlink = true;
            Char.autoHpPercent = 80;
            // Half the max HP is under 80 %: 1000 max gives 500, i.e. 50 %.
            Char.getMyChar().cHp = Char.getMyChar().cMaxHp / 2;
        });
        assertTrue(rig.await(() -> bagCount(16) < potions), "a potion drunk");
    }

    /** The auto panel ("Chỉnh chỉ số") opens on its HP row; Down, Right ×3, "Đóng" saves 30 % MP. */
    @Test
    void theMpPercentSetOnItsRowIsSavedAndTheHuntDrinksBelowIt() {
        int potions = rig.onGame(() -> bagCount(17));
        int frame = rig.onGame(() -> {
            PanelRouter.openPanel(GameScr.gI(), 40);
            return GameCanvas.frameCount;
        });
        // Keys are sent only after two frames, so the panel is up before they arrive.
        rig.await(() -> GameCanvas.frameCount > frame + 1);
        rig.key(-2);
        for (int i = 0; i < 3; i++) rig.key(-4);
        rig.onGame(() -> GameScr.gI().right.performAction());
        assertEquals(30, (int) rig.onGame(() -> CharAutoSettingsBlob.loadForCurrentCharacter().mpPercent), "saved");
        rig.onGame(() -> {
            if (NSOT_MOB.activeTask == null) AutoMenu.run("ts");
            Char.isAHP = true; // the MP row's check box
            // A fifth of max MP is 20 %, under the 30 % just saved: 500 max gives 100.
            Char.getMyChar().cMP = Char.getMyChar().cMaxMP / 5;
        });
        assertTrue(rig.await(() -> bagCount(17) < potions), "an MP potion drunk");
    }

    /** The host's "Tự quay lại map khi chết" (hunt.remap), the auto panel's row 19 in game. */
    @Test
    void aDeadHunterIsRevivedAndGoesBackToItsHuntWhenAskedTo() {
        rig.onGame(() -> NSOT_MOB.resumeHunt(-1, 1, -1));
        // The return after death needs a hunt on map 1 to go back to.
        assertTrue(rig.await(() -> TileMap.mapID == 1), "hunting on map 1");
        rig.onGame(() -> {
            Hashtable<String, Object> patch = new Hashtable<>();
            patch.put("hunt.remap", Boolean.TRUE);
            HostAutoConfig.apply(patch, LiveHostAutoConfigBackend.INSTANCE);
            // The remap patch is applied before the death, in the same game-thread step.
            ResourceRequests.suicide(Session_ME.getInstance());
        });
        assertTrue(rig.await(() -> TileMap.mapID == 22), "revived in the village");
        // Checked only after the village wait, so reaching map 1 alive means it came back.
        assertTrue(rig.await(() -> TileMap.mapID == 1 && Char.getMyChar().cHp > 0), "back on its hunt's map");
    }
}
