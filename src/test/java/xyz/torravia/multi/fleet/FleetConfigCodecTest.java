/*
 * Checks the fleet configuration's JSON codec and its persistence through the control plane. A
 * topology built in one FleetRig is written to the config file when the rig closes, and a second
 * rig on the same directory must read it back to the same encoding. Malformed or inconsistent
 * documents must be refused with FleetConfigFormatException. An unreadable saved file is moved
 * aside and the built-in defaults are used. Setting a value equal to the current one must count as
 * no change.
 */
package xyz.torravia.multi.fleet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.torravia.multi.ui.fleet.model.ScheduleAction;

class FleetConfigCodecTest {

    @TempDir
    Path dir;

    @Test
    void theTopologyIsSavedUnderTheDataDirAndComesBackOnTheNextStart() throws Exception {
        String saved;
        // Closing the rig is what leaves the saved file behind.
        try (FleetRig rig = new FleetRig(dir)) {
            FleetTopology topology = rig.control.topology();
            // The pool name holds a quote and a newline so the encoder's escaping is checked by
            // the round trip.
            topology.putPool(new FleetPool("p1", "Tổ \"Bắc\"\n", Arrays.asList(
                    new PoolSlot("acc1", PartyRole.LEADER), new PoolSlot("acc2", PartyRole.QUAT)),
                    AutoDefaults.PROFILE_TA_THU, new Schedule(Collections.singletonList(
                            AutoDefaults.createScheduleBlock("n", 22 * 60, 6 * 60, ScheduleAction.PAUSE_AUTO, null, "Đêm"))),
                    "22:3:140:260"));
            // The pool is then expected to sit in group "g1", whose first rule is switched off
            // next.
            topology.healOrphanPools();
            topology.setRuleEnabled("g1", "bag-full", false);
            Map<String, String> criteria = new LinkedHashMap<>();
            criteria.put("pool", "p1");
            topology.putFilter(new AccountFilter("f1", "Tổ Bắc", criteria));
            rig.control.settings().setCharacterOverride("char-acc1", "loot.templateIds", new int[] {3, 5, 8});
            // The expected file content, taken before the rig closes.
            saved = FleetConfigCodec.encode(topology.snapshot());
        }
        assertEquals(saved, new String(Files.readAllBytes(dir.resolve(FleetControlPlane.CONFIG_FILE)),
                StandardCharsets.UTF_8));

        // A new rig on the same directory must load what the first one saved.
        try (FleetRig again = new FleetRig(dir)) {
            TopologySnapshot back = again.control.topology().snapshot();
            // Same encoding means nothing was lost or reordered.
            assertEquals(saved, FleetConfigCodec.encode(back));
            assertEquals("Tổ \"Bắc\"\n", back.pool("p1").name());
            assertEquals(PartyRole.QUAT, back.pool("p1").roleOf("acc2"));
            assertEquals("g1", back.groupOfPool("p1").id());
            assertFalse(back.group("g1").rules().get(0).enabled());
            ScheduleBlock night = back.pool("p1").schedule().blocks().get(0);
            assertEquals(22 * 60, night.startMinute());
            assertEquals(ScheduleAction.PAUSE_AUTO, AutoDefaults.inferScheduleAction(night));
            // An int array kept its type and order through the JSON.
            assertArrayEquals(new int[] {3, 5, 8}, (int[]) back.overridesOf("char-acc1").get("loot.templateIds").value());
            // The built-in profiles are all there even though only one was referred to.
            assertEquals(AutoDefaults.defaultProfiles().size(), back.profiles().size());
            assertTrue(back.profile(AutoDefaults.PROFILE_UP_YEN).builtin());
        }
    }

    @Test
    void documentsThatAreNotAValidTopologyAreRefused() throws Exception {
        String good = FleetConfigCodec.encode(TopologySnapshot.EMPTY);
        // The empty topology must decode without error, so every refusal below comes from what
        // each document changes.
        FleetConfigCodec.decode(good);
        String[] bad = {
            "not json {",
            "[1,2]",
            good.replace("\"format\":1", "\"format\":2"),
            // a fraction is not a config value
            "{\"format\":1,\"profiles\":[{\"id\":\"a\",\"name\":\"A\",\"builtin\":false,\"values\":{\"k\":1.5}}]}",
            // an unknown role
            "{\"format\":1,\"pools\":[{\"id\":\"p\",\"slots\":[{\"account\":\"x\",\"role\":\"BOSS\"}]}]}",
            // a pool naming a profile the document lacks
            "{\"format\":1,\"pools\":[{\"id\":\"p\",\"slots\":[],\"profile\":\"ghost\"}]}",
            // one account in two pools
            "{\"format\":1,\"pools\":[{\"id\":\"p\",\"slots\":[{\"account\":\"x\",\"role\":\"LEADER\"}]},"
                    + "{\"id\":\"q\",\"slots\":[{\"account\":\"x\",\"role\":\"MEMBER\"}]}]}",
            // an override without a value
            "{\"format\":1,\"overrides\":{\"c\":{\"k\":{\"origin\":\"HOST\"}}}}",
        };
        for (String doc : bad) {
            // Each document must fail with the codec's own exception, not a generic parse error.
            assertThrows(FleetConfigFormatException.class, () -> FleetConfigCodec.decode(doc), doc);
        }
    }

    @Test
    void anUnreadableSavedDocumentIsSetAsideAndTheDefaultsAreUsed() throws Exception {
        // A number where the groups belong makes the document unreadable.
        Files.write(dir.resolve(FleetControlPlane.CONFIG_FILE), "{\"format\":1,\"groups\":7}".getBytes(StandardCharsets.UTF_8));
        try (FleetRig rig = new FleetRig(dir)) {
            assertEquals(AutoDefaults.defaultProfiles().size(), rig.control.topology().snapshot().profiles().size());
            // The rejected text is kept byte for byte in a ".bad" file beside the config.
            assertEquals("{\"format\":1,\"groups\":7}", new String(Files.readAllBytes(
                    dir.resolve(FleetControlPlane.CONFIG_FILE + ".bad")), StandardCharsets.UTF_8));
        }
    }

    @Test
    void equalValuesAreNoChange() {
        FleetTopology topology = new FleetTopology();
        Map<String, Object> preset = new LinkedHashMap<>();
        preset.put("loot.templateIds", new int[] {1, 2});
        topology.setRolePreset(PartyRole.MEMBER, preset);
        // The version counts changes; the same preset given again must leave it as it is.
        long version = topology.version();
        // A new array with equal contents, so arrays are compared by content and not by identity.
        preset.put("loot.templateIds", new int[] {1, 2});
        topology.setRolePreset(PartyRole.MEMBER, preset);
        assertEquals(version, topology.version());
        // setAccountOverride reports whether it changed anything: true the first time, false for
        // the same value again, true for a longer array.
        assertTrue(topology.setAccountOverride("c", "loot.templateIds", new int[] {4}, OverrideEntry.Origin.HOST));
        assertFalse(topology.setAccountOverride("c", "loot.templateIds", new int[] {4}, OverrideEntry.Origin.HOST));
        assertTrue(topology.setAccountOverride("c", "loot.templateIds", new int[] {4, 5}, OverrideEntry.Origin.HOST));
    }
}
