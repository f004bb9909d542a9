/*
 * Checks the pool schedule runner against the frozen clock. A block's start minute pushes its
 * values as one patch and runs its start commands once, its end minute runs the end commands, and
 * the edges are logged as schedule events. A slot that is out of game when the start minute passes
 * does not get the edge replayed after it returns.
 */
package xyz.torravia.multi.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;

class ScheduleRunnerTest {

    @TempDir
    Path dir;

    @Test
    void aBlockEdgePushesItsValuesAndCommandsOnceAndItsEndRunsTheEndCommands() {
        try (FleetRig rig = new FleetRig(dir)) {
            FleetControlPlane control = rig.control;
            // 08:01–08:30: pause the auto (onStart PAUSE_AUTO, onEnd RESUME_AUTO); daily quest on.
            ScheduleBlock pause = AutoDefaults.createScheduleBlock("b-pause", 8 * 60 + 1, 8 * 60 + 30,
                    ScheduleAction.PAUSE_AUTO, null, null);
            ScheduleBlock daily = AutoDefaults.createScheduleBlock("b-daily", 8 * 60 + 1, 8 * 60 + 30,
                    ScheduleAction.RUN_DAILY_QUEST, null, null);
            // A pool with no profile whose schedule holds both blocks over the same minutes.
            control.topology().putPool(new FleetPool("p1", "Tổ 1",
                    Arrays.asList(new PoolSlot("acc1", PartyRole.LEADER)), null,
                    new Schedule(Arrays.asList(pause, daily))));
            FleetRig.Game game = rig.loginInGame("acc1");

            control.tick();                       // 08:00: first look, nothing fires
            assertTrue(game.executed.isEmpty());
            // The blackboard holds the leader's position from telemetry, map 22.
            LeaderPosition leader = control.blackboard().read("p1");
            assertEquals(22, leader.mapId());
            rig.at("2024-03-04T08:01:00Z");
            control.tick();                       // start edge
            control.tick();                       // same minute: no second edge
            // No new snapshot, so the leader's position is not made to look fresh.
            assertEquals(leader.publishedAtMs(), control.blackboard().read("p1").publishedAtMs());

            // Both blocks' value changes arrive as one patch.
            assertEquals(1, game.patches.size());
            assertEquals(Boolean.TRUE, game.patches.get(0).get("job.dailyQuest"));
            // Commands are asserted in the order they were executed.
            assertEquals(Arrays.asList(AutoCommandType.PAUSE_AUTO, AutoCommandType.RESUME_AUTO), game.executed);

            rig.at("2024-03-04T08:30:00Z");
            control.tick();                       // end edge
            assertEquals(Arrays.asList(AutoCommandType.PAUSE_AUTO, AutoCommandType.RESUME_AUTO,
                    AutoCommandType.RESUME_AUTO), game.executed);
            // Schedule edges are recorded in the rig's log among other events, and at least three
            // are expected.
            long scheduleEvents = rig.log.read(0, 100).stream()
                    .filter(e -> e.kind() == FleetEvent.Kind.SCHEDULE).count();
            assertTrue(scheduleEvents >= 3, "schedule edges are recorded: " + scheduleEvents);
        }
    }

    @Test
    void aSlotThatIsNotInGameLosesTheEdge() {
        try (FleetRig rig = new FleetRig(dir)) {
            FleetControlPlane control = rig.control;
            control.topology().putPool(new FleetPool("p1", "Tổ 1",
                    Collections.singletonList(new PoolSlot("acc1", PartyRole.LEADER)), null,
                    new Schedule(Collections.singletonList(AutoDefaults.createScheduleBlock("b", 8 * 60 + 1,
                            8 * 60 + 30, ScheduleAction.LOGOUT, null, null)))));
            FleetRig.Game game = rig.loginInGame("acc1");
            // Out of game before 08:01, and published so the control plane sees it.
            game.loggedIn = false;
            game.publish();
            control.tick();
            rig.at("2024-03-04T08:01:00Z");
            // The start edge passes while the slot is out.
            control.tick();
            game.loggedIn = true;
            game.publish();
            // Back in game with a new snapshot, the next tick does not replay the missed LOGOUT.
            control.tick();
            assertTrue(game.executed.isEmpty());
        }
    }
}
