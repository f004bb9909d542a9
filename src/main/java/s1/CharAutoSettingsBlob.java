package s1;

/**
 * The per-character auto settings as one storable record, captured from and applied to
 * {@link Char}.
 */
public class CharAutoSettingsBlob {
    public boolean autoLoginEnabled;
    public int autoLoginHour;
    public int autoLoginMinute;
    public int autoLogoutHour;
    public int autoLogoutMinute;
    public boolean autoReconnect;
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

    public void persistAsCurrentCharacter() {
        throw new UnsupportedOperationException("[bridges]");
    }
}
