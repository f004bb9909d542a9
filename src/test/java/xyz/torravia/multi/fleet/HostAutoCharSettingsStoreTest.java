/*
 * Checks how the control plane's settings store layers config for a seated character and turns it
 * into patches. The first test sets overrides at account and character level and reads explain to
 * see which layer won each key. It then applies the resulting patch through the kernel and
 * confirms nothing is left to send. The second shows a main-quest override forcing a competing job
 * off while an account override keeps another on. The third shows a validation error blocking the
 * plan: a schedule edge then sends no patch, though its command still runs.
 */
package xyz.torravia.multi.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.AutoConfigState;

class HostAutoCharSettingsStoreTest {

    /**
     * A fresh temporary directory per test, so no rig sees another's files.
     */
    @TempDir
    Path dir;

    /** acc1 leads pool p1 (profile boss-hunt) in the seeded group g1 (profile up-yen). */
    private static void seatLeader(FleetControlPlane control, String account) {
        // The anchor string matches the map, zone and coordinates that FleetRig.Game reports in
        // telemetry.
        control.topology().putPool(new FleetPool("p1", "Tổ 1", Arrays.asList(new PoolSlot(account, PartyRole.LEADER)),
                AutoDefaults.PROFILE_BOSS_HUNT, Schedule.EMPTY, "22:3:140:260"));
        // Called after putPool so that the new pool is attached to a group.
        control.topology().healOrphanPools();
    }

    @Test
    void layeredConfigBecomesOnePatchTheGameApplies() {
        try (FleetRig rig = new FleetRig(dir)) {
            FleetControlPlane control = rig.control;
            seatLeader(control, "acc1");
            // Set under the account id; the next line sets the same key under the character key
            // the game reports, char-acc1.
            control.settings().setCharacterOverride("acc1", "vital.hp.percent", 80);
            control.settings().setCharacterOverride("char-acc1", "vital.hp.percent", 85);
            control.settings().setCharacterOverride("char-acc1", "loot.templateIds", new int[] {7, 9});
            FleetRig.Game game = rig.loginInGame("acc1");
            int slot = control.slotOfAccount("acc1");

            Map<String, EffectiveValue> why = control.settings().explain(slot, rig.now.get());
            assertEquals(ConfigLayer.POOL_PROFILE, why.get("hunt.tatl").layer());
            assertEquals(ConfigLayer.ROLE_PRESET, why.get("volatile.taThuFollow").layer());
            assertEquals(ConfigLayer.ANCHOR, why.get("volatile.anchor").layer());
            assertEquals(ConfigLayer.CHARACTER_OVERRIDE, why.get("vital.hp.percent").layer());
            // Within the override layer, the character key's 85 wins over the account's 80.
            assertEquals(85, why.get("vital.hp.percent").value());
            // Set by every profile and already held by the game.
            assertEquals(ConfigLayer.POOL_PROFILE, why.get("cave.at").layer());
            // The game already holds the profile value for cave.at, unlike hunt.tatl.
            assertTrue(why.get("cave.at").inGame());
            assertFalse(why.get("hunt.tatl").inGame());

            AutoConfigState state = control.configState(slot);
            // Diffs the effective values against the given state to build a plan.
            PatchPlan plan = control.settings().effectivePatch(slot, state);
            assertFalse(plan.blocked());
            AutoConfigPatch patch = plan.patch();
            assertEquals(slot, patch.slot());
            // The patch is tied to the revision of the state it was diffed against.
            assertEquals(state.revision(), patch.expectedRevision());
            assertEquals(85, patch.changes().get("vital.hp.percent"));
            assertEquals(Boolean.TRUE, patch.changes().get("hunt.tatl"));
            assertEquals("22:3:140:260", patch.changes().get("volatile.anchor"));
            assertTrue(Arrays.equals(new int[] {7, 9}, (int[]) patch.changes().get("loot.templateIds")));
            // Only what differs from the game is sent.
            assertFalse(patch.changes().containsKey("cave.at"));

            // The patch goes through the kernel to the game's applyPatch; the wait below is for
            // the revision to rise by one.
            control.kernel().submit(patch);
            FleetRig.await(() -> control.configState(slot).revision() == state.revision() + 1, "patch applied");
            assertEquals(85, game.config.get("vital.hp.percent"));
            // After the apply, the game holds every effective value, so a fresh plan has no patch.
            assertNull(control.settings().effectivePatch(slot, control.configState(slot)).patch());
        }
    }

    @Test
    void mainQuestOverrideSwitchesOffCompetingJobsUnlessTheSeatKeepsThem() {
        try (FleetRig rig = new FleetRig(dir)) {
            FleetControlPlane control = rig.control;
            seatLeader(control, "acc1");
            // With the main quest on, competing jobs such as job.dailyQuest are forced off, but
            // cave.enabled is kept on by its own account override.
            control.settings().setCharacterOverride("acc1", "volatile.mainQuest", Boolean.TRUE);
            control.settings().setCharacterOverride("acc1", "cave.enabled", Boolean.TRUE);

            // explainAccount works from the account and character key alone, with no login.
            Map<String, EffectiveValue> why = control.settings().explainAccount("acc1", "acc1", rig.now.get());
            assertEquals(Boolean.FALSE, why.get("job.dailyQuest").value());
            assertEquals(ConfigLayer.MAIN_QUEST, why.get("job.dailyQuest").layer());
            assertEquals(Boolean.TRUE, why.get("cave.enabled").value());
            assertEquals(ConfigLayer.ACCOUNT_OVERRIDE, why.get("cave.enabled").layer());
        }
    }

    @Test
    void anErrorOnTheSlotBlocksItsPlanAndASchedulePushIsWithheld() {
        try (FleetRig rig = new FleetRig(dir)) {
            FleetControlPlane control = rig.control;
            seatLeader(control, "acc1");
            // "Nhặt tất cả" together with "Không nhặt" is VR-04, an error.
            control.settings().setCharacterOverride("acc1", "loot.none", Boolean.TRUE);
            FleetRig.Game game = rig.loginInGame("acc1");
            int slot = control.slotOfAccount("acc1");

            // The first entry in the issue list names the rule that blocked the plan.
            PatchPlan plan = control.settings().effectivePatch(slot, control.configState(slot));
            assertTrue(plan.blocked());
            assertEquals("VR-04", plan.issues().get(0).ruleId());

            FleetPool pool = control.topology().snapshot().pool("p1");
            // Same pool, with a schedule block from 08:01 (8*60+1 = 481) to 09:00 (540) using the
            // up-do profile.
            control.topology().putPool(new FleetPool("p1", pool.name(), pool.slots(), pool.profileId(),
                    new Schedule(Collections.singletonList(AutoDefaults.createScheduleBlock("b1", 8 * 60 + 1,
                            9 * 60, null, AutoDefaults.PROFILE_UP_DO, null))), pool.anchor()));
            // The first tick at 08:00 only looks; the tick after moving to 08:01 is the start
            // edge.
            control.tick();
            rig.at("2024-03-04T08:01:00Z");
            control.tick();
            // The blocked plan sends no patch, yet RESUME_AUTO still reaches the game.
            assertTrue(game.patches.isEmpty());
            assertTrue(game.executed.contains(AutoCommandType.RESUME_AUTO));
        }
    }
}
