/*
 * Drives reactive rules through the control plane with a logged-in scripted game. A drop in free
 * bag slots, once published, must raise the bag alert and run the seeded group's rule commands. A
 * snapshot-metric rule must fire from the control tick once per snapshot, and again only after a
 * new snapshot.
 */
package xyz.torravia.multi.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.ui.fleet.model.RuleTemplate;

class ReactiveRuleEngineTest {

    @TempDir
    Path dir;

    private static void pooled(FleetControlPlane control) {
        // One pool with acc1 as leader, no profile and no schedule; healOrphanPools puts it into a
        // group.
        control.topology().putPool(new FleetPool("p1", "Tổ 1",
                Collections.singletonList(new PoolSlot("acc1", PartyRole.LEADER)), null, Schedule.EMPTY));
        control.topology().healOrphanPools();
    }

    @Test
    void aFullBagRaisesTheAlertAndTheGroupRuleSendsTheCharacterToSell() {
        try (FleetRig rig = new FleetRig(dir)) {
            FleetControlPlane control = rig.control;
            pooled(control);
            FleetRig.Game game = rig.loginInGame("acc1");

            // One free slot out of 30 counts as nearly full. publish sends a new snapshot, and the
            // rule's commands arrive asynchronously, hence the wait.
            game.bagFree = 1;
            game.publish();
            FleetRig.await(() -> game.executed.size() == 2, "rule actions");

            assertEquals(Arrays.asList(AutoCommandType.GO_VILLAGE, AutoCommandType.SELL_TRASH_NOW), game.executed);
            // The bag alert was handled quietly by the rule, and the no-food cause was not.
            assertEquals(1, control.quietHandledCount(AlertCause.BAG_NEARLY_FULL));
            assertEquals(0, control.quietHandledCount(AlertCause.NO_FOOD));
        }
    }

    @Test
    void aMetricRuleFiresFromTheTickOnlyForANewSnapshot() {
        try (FleetRig rig = new FleetRig(dir)) {
            FleetControlPlane control = rig.control;
            pooled(control);
            FleetGroup g = control.topology().snapshot().group("g1");
            ReactiveRule lowHp = AutoDefaults.ruleFromTemplate(RuleTemplate.PK_RETURN_VILLAGE);
            // Group g1 keeps its fields but gets one rule built from the template. Its trigger is
            // swapped for HP at least 50 percent, which the game's fixed 90 percent always meets.
            control.topology().putGroup(new FleetGroup(g.id(), g.name(), g.poolIds(), g.profileId(), g.schedule(),
                    Collections.singletonList(new ReactiveRule(lowHp.id(), lowHp.name(), true, false,
                            RuleTrigger.snapshot(RuleTrigger.Metric.HP_PERCENT, RuleTrigger.Comparison.AT_LEAST, 50),
                            lowHp.actions(), lowHp.reason(), 0L))));
            FleetRig.Game game = rig.loginInGame("acc1");

            // Two ticks over the same snapshot fire the rule once, giving its two commands.
            control.tick();
            control.tick();
            assertEquals(Arrays.asList(AutoCommandType.GO_VILLAGE, AutoCommandType.PAUSE_AUTO), game.executed);
            // A new snapshot makes the next tick evaluate the rule again, adding two more
            // commands.
            game.publish();
            control.tick();
            assertTrue(game.executed.size() == 4, "a new snapshot is evaluated again: " + game.executed);
        }
    }
}
