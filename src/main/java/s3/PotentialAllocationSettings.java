package s3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Per-character settings for the optional task 1-20 potential allocation panel
 * (PotentialAllocationPanel). Loaded/saved under a character-specific record
 * so the chosen allocation mode and booster toggles persist across restarts.
 */
public final class PotentialAllocationSettings {
    private static final String RECORD_PREFIX = "PotentialAllocCfg";
    private static AutoCharIdentity identity = new LiveAutoCharIdentity();
    private static AutoCharSettingsStore store = new RmsAutoCharSettingsStore();

    /** One of PotentialAllocationPolicy.PRESET_*. */
    public int preset;

    /** Four custom percentages, used only when preset == PRESET_CUSTOM. */
    public int[] customPercent = new int[PotentialAllocationPolicy.STAT_COUNT];

    /** Opt-in Goosho weapon checkbox. */
    public boolean buyWoodenSword;

    /** Opt-in Goosho mask checkbox. */
    public boolean buyMask;

    /** Opt-in Goosho exp item checkbox. */
    public boolean buyExpBoost;

    /** Last chosen class for the current character's NV 1-20 run. */
    public int chosenClassId;

    public static PotentialAllocationSettings defaults() {
        PotentialAllocationSettings settings = new PotentialAllocationSettings();
        settings.preset = PotentialAllocationPolicy.PRESET_SCHOOL;
        // The four shares add up to 100.
        settings.customPercent = new int[] {25, 25, 25, 25};
        settings.buyWoodenSword = false;
        settings.buyMask = false;
        settings.buyExpBoost = false;
        settings.chosenClassId = 0;
        return settings;
    }

    /**
     * Loads the current character's saved settings, or defaults if no
     * character identity is known yet or nothing has been saved for it.
     */
    public static PotentialAllocationSettings loadForCurrentCharacter() {
        String key = identity.key();
        if (key == null) {
            return defaults();
        }
        try {
            byte[] bytes = store.read(AutoCharRecordName.forChar(RECORD_PREFIX, key));
            return bytes == null ? defaults() : parse(bytes);
        } catch (Exception ex) {
            return defaults();
        }
    }

    /**
     * Saves this instance as the current character's settings. No-op when
     * no character identity is known yet.
     */
    public void persistAsCurrentCharacter() {
        String key = identity.key();
        if (key == null) {
            return;
        }
        try {
            store.write(AutoCharRecordName.forChar(RECORD_PREFIX, key), serialize());
        } catch (Exception ignored) {
        }
    }

    // Test seams.
    public static void setTestSeams(AutoCharIdentity testIdentity, AutoCharSettingsStore testStore) {
        // These are static, so they replace the identity and store for every caller until reset.
        identity = testIdentity;
        store = testStore;
    }

    public static PotentialAllocationSettings parse(byte[] bytes) throws IOException {
        PotentialAllocationSettings settings = new PotentialAllocationSettings();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream in = new DataInputStream(bais);
        settings.preset = in.readInt();
        for (int i = 0; i < PotentialAllocationPolicy.STAT_COUNT; i++) {
            settings.customPercent[i] = in.readInt();
        }
        // Shorter records may end after the four percentages; the booster
        // flags and the class then keep their defaults.
        if (in.available() >= 3) {
            settings.buyWoodenSword = in.readBoolean();
            settings.buyMask = in.readBoolean();
            settings.buyExpBoost = in.readBoolean();
        }
        if (in.available() >= 4) {
            int savedClass = in.readInt();
            // Class ids outside 1-6 are ignored, so chosenClassId stays 0 as in defaults().
            if (savedClass >= 1 && savedClass <= 6) {
                settings.chosenClassId = savedClass;
            }
        }
        in.close();
        bais.close();
        return settings;
    }

    public byte[] serialize() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        // The write order must match parse(). New fields belong at the end so that shorter records
        // still load. With four stats the full record is 4 + 16 + 3 + 4 = 27 bytes.
        out.writeInt(preset);
        for (int i = 0; i < PotentialAllocationPolicy.STAT_COUNT; i++) {
            out.writeInt(customPercent[i]);
        }
        out.writeBoolean(buyWoodenSword);
        out.writeBoolean(buyMask);
        out.writeBoolean(buyExpBoost);
        out.writeInt(chosenClassId);
        out.flush();
        baos.flush();
        byte[] bytes = baos.toByteArray();
        out.close();
        baos.close();
        return bytes;
    }
}
