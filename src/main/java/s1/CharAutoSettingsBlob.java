package s1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The per-character auto settings as one storable record, captured from and applied to
 * {@link Char}.
 */
public class CharAutoSettingsBlob {
    /**
     * Every record this class reads or writes is named from this prefix and the character key, so
     * loading and saving must use the same value.
     */
    private static final String RECORD_PREFIX = "CharAutoCfg";

    public boolean autoLoginEnabled;
    public int autoLoginHour;
    public int autoLoginMinute;
    public int autoLogoutHour;
    public int autoLogoutMinute;
    /**
     * A blob made with new starts from the policy default. Loading replaces it with the stored
     * byte.
     */
    public boolean autoReconnect = ReconnectPolicy.defaultAutoReconnect();
    public boolean avoidPk;
    public boolean changeMapNoBoss;
    public int equipmentLevel;
    public int foodLevel;
    public boolean growthPotential;
    public boolean growthSkill;
    public int hpPercent;
    public int hpmpLootLevel;
    public boolean huntChief;
    public boolean huntElite;
    public boolean huntEmptyMap;
    public boolean huntGroup;
    public boolean huntNormal;
    public boolean huntRemap;
    public boolean huntTatl;
    public boolean huntWhenNoMp;
    public boolean isABuff;
    public boolean isAFood;
    public boolean isAHP;
    public boolean isAMP;
    public boolean isAPickYHM;
    public boolean isAPickYHMS;
    public boolean isAPickYen;
    public boolean isAResuscitate;
    public boolean lootAll;
    public boolean lootEquipmentEnabled;
    public boolean lootEventItems;
    public boolean lootNone;
    public boolean lootQuestItems;
    public boolean lootRefineEnabled;
    public boolean lootStoneEnabled;
    public boolean lootSvc;
    public int mpPercent;
    public int nextMapSpeed;
    public short[] pickupTemplateIds;
    public int refineLevel;
    public int stoneLevel;
    public int tickSpGame;
    public boolean timeStartBlink;
    public boolean upkeepBuyFood;

    /** The blob saved for the current character; null when there is none (or no character). */
    public static CharAutoSettingsBlob loadForCurrentCharacter() {
        // A null key means no character is known. No record is read then, and the result is null.
        String key = new LiveAutoCharIdentity().key();
        byte[] saved = key == null ? null
                : new RmsAutoCharSettingsStore().read(AutoCharRecordName.forChar(RECORD_PREFIX, key));
        if (saved == null) {
            return null;
        }
        CharAutoSettingsBlob b = new CharAutoSettingsBlob();
        try {
            // Reads must follow serialize field for field, as DataInputStream defines them: one
            // byte per boolean, four per int and two per short, big-endian. A field added on one
            // side only shifts every later read.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
            b.autoLoginEnabled = in.readBoolean();
            b.autoLoginHour = in.readInt();
            b.autoLoginMinute = in.readInt();
            b.autoLogoutHour = in.readInt();
            b.autoLogoutMinute = in.readInt();
            b.autoReconnect = in.readBoolean();
            b.avoidPk = in.readBoolean();
            b.changeMapNoBoss = in.readBoolean();
            b.equipmentLevel = in.readInt();
            b.foodLevel = in.readInt();
            b.growthPotential = in.readBoolean();
            b.growthSkill = in.readBoolean();
            b.hpPercent = in.readInt();
            b.hpmpLootLevel = in.readInt();
            b.huntChief = in.readBoolean();
            b.huntElite = in.readBoolean();
            b.huntEmptyMap = in.readBoolean();
            b.huntGroup = in.readBoolean();
            b.huntNormal = in.readBoolean();
            b.huntRemap = in.readBoolean();
            b.huntTatl = in.readBoolean();
            b.huntWhenNoMp = in.readBoolean();
            b.isABuff = in.readBoolean();
            b.isAFood = in.readBoolean();
            b.isAHP = in.readBoolean();
            b.isAMP = in.readBoolean();
            b.isAPickYHM = in.readBoolean();
            b.isAPickYHMS = in.readBoolean();
            b.isAPickYen = in.readBoolean();
            b.isAResuscitate = in.readBoolean();
            b.lootAll = in.readBoolean();
            b.lootEquipmentEnabled = in.readBoolean();
            b.lootEventItems = in.readBoolean();
            b.lootNone = in.readBoolean();
            b.lootQuestItems = in.readBoolean();
            b.lootRefineEnabled = in.readBoolean();
            b.lootStoneEnabled = in.readBoolean();
            b.lootSvc = in.readBoolean();
            b.mpPercent = in.readInt();
            b.nextMapSpeed = in.readInt();
            // The stored count is a signed short, so it holds up to 32767 ids. A count of 0 loads
            // as an empty array, never null.
            b.pickupTemplateIds = new short[in.readShort()];
            for (int i = 0; i < b.pickupTemplateIds.length; i++) {
                b.pickupTemplateIds[i] = in.readShort();
            }
            b.refineLevel = in.readInt();
            b.stoneLevel = in.readInt();
            b.tickSpGame = in.readInt();
            b.timeStartBlink = in.readBoolean();
            b.upkeepBuyFood = in.readBoolean();
            // Bytes left after the last field are not checked, so a longer record still loads.
            return b;
        } catch (IOException e) {
            // A record cut short or of another layout counts as none saved.
            return null;
        }
    }

    /** Saves the blob under the current character's record; without a character nothing is written. */
    public void persistAsCurrentCharacter() {
        String key = new LiveAutoCharIdentity().key();
        if (key == null) {
            return;
        }
        try {
            new RmsAutoCharSettingsStore().write(AutoCharRecordName.forChar(RECORD_PREFIX, key), serialize());
        } catch (IOException e) {
            // A failure goes only to the trace. The caller is not told and nothing is retried.
            SessionTrace.record("CHAR AUTO SETTINGS SAVE", e);
        }
    }

    /** The fields in declaration order; the pickup ids as a count and the ids, all shorts. */
    private byte[] serialize() throws IOException {
        // The record is 86 bytes plus 2 per pickup id: 32 booleans, 13 ints and the short count.
        // For example, 3 ids give 92 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(autoLoginEnabled);
        out.writeInt(autoLoginHour);
        out.writeInt(autoLoginMinute);
        out.writeInt(autoLogoutHour);
        out.writeInt(autoLogoutMinute);
        out.writeBoolean(autoReconnect);
        out.writeBoolean(avoidPk);
        out.writeBoolean(changeMapNoBoss);
        out.writeInt(equipmentLevel);
        out.writeInt(foodLevel);
        out.writeBoolean(growthPotential);
        out.writeBoolean(growthSkill);
        out.writeInt(hpPercent);
        out.writeInt(hpmpLootLevel);
        // These 24 flags are written in the same order as the reads from huntChief to lootSvc, so
        // the array order is part of the stored layout.
        boolean[] flags = {huntChief, huntElite, huntEmptyMap, huntGroup, huntNormal, huntRemap, huntTatl,
                huntWhenNoMp, isABuff, isAFood, isAHP, isAMP, isAPickYHM, isAPickYHMS, isAPickYen, isAResuscitate,
                lootAll, lootEquipmentEnabled, lootEventItems, lootNone, lootQuestItems, lootRefineEnabled,
                lootStoneEnabled, lootSvc};
        for (boolean flag : flags) {
            out.writeBoolean(flag);
        }
        out.writeInt(mpPercent);
        out.writeInt(nextMapSpeed);
        // A null id array is stored as count 0, so it comes back as an empty array.
        int count = pickupTemplateIds == null ? 0 : pickupTemplateIds.length;
        // Only the low 16 bits of the count are stored. The array must stay within 32767 entries
        // to load back with the same length.
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            out.writeShort(pickupTemplateIds[i]);
        }
        out.writeInt(refineLevel);
        out.writeInt(stoneLevel);
        out.writeInt(tickSpGame);
        out.writeBoolean(timeStartBlink);
        out.writeBoolean(upkeepBuyFood);
        out.flush();
        return bytes.toByteArray();
    }
}
