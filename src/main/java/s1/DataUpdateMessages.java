/*
 * Parses the server's data-update sub-commands of -28 into the game's template arrays and resource
 * records, and tracks on one shared readiness object which of them have arrived. A table message
 * carries a table number and a length-prefixed blob; the blob is stored under that table's record
 * name and then parsed. A catalog message starts with a version byte that is saved only after its
 * content parses. After each successful message, the part or catalog is marked done under the
 * class lock, and the caller is told whether that message finished the set. resetForConnection
 * must run at the start of each connection so that marks from an earlier one do not count.
 */
package s1;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Readiness of the resource and data updates the server sends after connecting: the four
 * catalogs (skills, data, items, maps) and the five tables (parts, images, effects, arrows, skill
 * paints). Each catalog is parsed into the game's template arrays; each table is kept under its
 * resource name, from where {@link GameAssets} and {@link SmallImage} read it. A character is
 * selected only once all nine are in on this connection.
 */
public class DataUpdateMessages {
    /** Sub-commands of -28 that carry the data (server to client). */
    static final byte CATALOG_DATA = -90;
    static final byte CATALOG_MAP = -89;
    static final byte CATALOG_ITEM = -88;
    static final byte CATALOG_SKILL = -87;
    static final byte TABLE = -86;

    /** Record names of the tables, by table number. */
    private static final String[] TABLE_RECORDS = {"nj_part", "nj_image", "nj_effect", "nj_arrow", "nj_skill"};

    /**
     * Shared by every message. The static synchronized methods and the
     * synchronized(DataUpdateMessages.class) blocks lock the same monitor, so each mark and
     * completion check on it happens under one lock.
     */
    private static final ResourceReadiness readiness = new ResourceReadiness();

    public static synchronized boolean isResourcesReady() {
        return readiness.isComplete();
    }

    /**
     * Clears every mark, so isResourcesReady stays false until all parts arrive again on the new
     * connection.
     */
    public static synchronized void resetForConnection() {
        readiness.reset();
    }

    /**
     * Takes one data message (its sub byte already read). Returns true when this message made the
     * resources complete.
     */
    static boolean onMessage(int sub, Message message) throws IOException {
        DataInputStream in = message.reader();
        int done;
        // A table message has no version byte, so it is handled before the version is read. When
        // readTable returns -1, nothing is marked and the result is false.
        if (sub == TABLE) {
            done = readTable(in);
            if (done < 0) return false;
            // Only the marking and the completion check are locked. Parsing runs outside the lock,
            // so a slow parse does not block isResourcesReady.
            synchronized (DataUpdateMessages.class) {
                readiness.tableInitialized(done);
                return readiness.reportCompletion();
            }
        }
        // Every catalog message starts with this byte. It is saved under the catalog's version
        // record only after the parse below returns, so an IOException mid-parse leaves the
        // earlier version in place.
        byte version = in.readByte();
        switch (sub) {
            case CATALOG_SKILL:
                readSkills(in);
                done = ResourceReadiness.CATALOG_SKILL;
                mResources.saveRecordBytes("skillVersion", new byte[] {version});
                break;
            case CATALOG_DATA:
                readData(in);
                done = ResourceReadiness.CATALOG_DATA;
                mResources.saveRecordBytes("dataVersion", new byte[] {version});
                break;
            case CATALOG_ITEM:
                readItems(in);
                done = ResourceReadiness.CATALOG_ITEM;
                mResources.saveRecordBytes("itemVersion", new byte[] {version});
                break;
            case CATALOG_MAP:
                // A map catalog that does not parse is neither marked nor versioned.
                if (!readMaps(in)) return false;
                done = ResourceReadiness.CATALOG_MAP;
                mResources.saveRecordBytes("mapVersion", new byte[] {version});
                break;
            // The version byte has already been consumed here, but nothing is read further or
            // marked.
            default:
                return false;
        }
        synchronized (DataUpdateMessages.class) {
            readiness.catalogParsed(done);
            return readiness.reportCompletion();
        }
    }

    /** Classes with their skill templates and the skill of each point. */
    private static void readSkills(DataInputStream in) throws IOException {
        // Counts of classes, templates and skills are signed bytes, so each is at most 127. A
        // class's id is its position in this list, not a value from the stream.
        NClass[] classes = new NClass[in.readByte()];
        for (int c = 0; c < classes.length; c++) {
            NClass nClass = new NClass();
            nClass.classId = c;
            nClass.name = in.readUTF();
            nClass.skillTemplates = new SkillTemplate[in.readByte()];
            for (int t = 0; t < nClass.skillTemplates.length; t++) {
                SkillTemplate template = new SkillTemplate();
                template.id = in.readShort();
                template.name = in.readUTF();
                template.type = in.readByte();
                template.iconId = in.readShort();
                template.maxPoint = in.readByte();
                template.skills = new Skill[in.readByte()];
                for (int s = 0; s < template.skills.length; s++) {
                    Skill skill = new Skill();
                    skill.template = template;
                    skill.point = in.readByte();
                    skill.level = in.readShort();
                    skill.manaUse = in.readShort();
                    skill.coolDown = in.readInt();
                    skill.dx = in.readShort();
                    skill.dy = in.readShort();
                    skill.maxFight = in.readByte();
                    template.skills[s] = skill;
                }
                nClass.skillTemplates[t] = template;
            }
            classes[c] = nClass;
        }
        // The array is published only after the whole catalog is read, so a read failure keeps the
        // previous classes.
        GameScr.nClasss = classes;
    }

    /** NPC, mob and effect templates, the level table and the item-work tables. */
    private static void readData(DataInputStream in) throws IOException {
        NpcTemplate[] npcs = new NpcTemplate[in.readShort()];
        for (int i = 0; i < npcs.length; i++) {
            NpcTemplate npc = new NpcTemplate();
            npc.npcTemplateId = i;
            npc.name = in.readUTF();
            npc.headId = in.readShort();
            npc.bodyId = in.readShort();
            npc.legId = in.readShort();
            npc.menu = new String[in.readByte()][];
            for (int r = 0; r < npc.menu.length; r++) {
                npc.menu[r] = new String[in.readByte()];
                for (int k = 0; k < npc.menu[r].length; k++) {
                    npc.menu[r][k] = in.readUTF();
                }
            }
            npcs[i] = npc;
        }
        MobTemplate[] mobs = new MobTemplate[in.readShort()];
        for (int i = 0; i < mobs.length; i++) {
            MobTemplate mob = new MobTemplate();
            mob.mobTemplateId = i;
            mob.typeFly = in.readByte();
            // These three values are read only to move the stream to the next mob; only typeFly is
            // kept.
            in.readUTF();
            in.readShort();
            in.readInt();
            mobs[i] = mob;
        }
        EffectTemplate[] effects = new EffectTemplate[in.readShort()];
        for (int i = 0; i < effects.length; i++) {
            EffectTemplate effect = new EffectTemplate();
            effect.id = (byte) i;
            effect.type = in.readByte();
            effect.iconId = in.readShort();
            effects[i] = effect;
        }
        long[] exps = new long[in.readShort()];
        for (int i = 0; i < exps.length; i++) {
            exps[i] = in.readLong();
        }
        // Each entry is a key byte, then a short count, then that many ints. For example, key 2
        // with count 3 reads three ints into upWeaponCosts.
        for (int n = in.readByte(); n > 0; n--) {
            int key = in.readByte();
            int[] table = new int[in.readShort()];
            for (int i = 0; i < table.length; i++) {
                table[i] = in.readInt();
            }
            // An unknown key is still read in full, so the stream stays aligned, but its table is
            // dropped by setTable's default.
            setTable(key, table);
        }
        // This int follows the tables and closes the message; the arrays above are published only
        // after it is read.
        Char.combineTierCount = in.readInt();
        Npc.arrNpcTemplate = npcs;
        Mob.arrMobTemplate = mobs;
        Effect.effTemplates = effects;
        GameScr.exps = exps;
    }

    private static void setTable(int key, int[] table) {
        switch (key) {
            case 0: GameScr.crystalValues = table; break;
            case 1: GameScr.crystalCollectCosts = table; break;
            case 2: GameScr.upWeaponCosts = table; break;
            case 3: GameScr.upClotheCosts = table; break;
            case 4: GameScr.upAdornCosts = table; break;
            case 5: GameScr.upGoldCosts = table; break;
            case 6: GameScr.upWeaponCrystals = table; break;
            case 7: GameScr.upClotheCrystals = table; break;
            case 8: GameScr.upAdornCrystals = table; break;
            case 9: GameScr.combineCosts = table; break;
            case 10: GameScr.upgradeStoneTable = table; break;
            case 11: GameScr.stoneCostTableFirst = table; break;
            case 12: GameScr.stoneCostTableSecond = table; break;
            case 13: GameScr.stoneCostTableThird = table; break;
            case 14: GameScr.coinCostTableFirst = table; break;
            case 15: GameScr.coinCostTableSecond = table; break;
            case 16: GameScr.coinCostTableThird = table; break;
            default: break;
        }
    }

    /** Item option templates and item templates. */
    private static void readItems(DataInputStream in) throws IOException {
        // Only the count of options comes from the stream; each option gets its index as id and no
        // other field.
        ItemOptionTemplate[] options = new ItemOptionTemplate[in.readShort()];
        for (int i = 0; i < options.length; i++) {
            options[i] = new ItemOptionTemplate();
            options[i].id = i;
        }
        ItemTemplate[] items = new ItemTemplate[in.readShort()];
        for (int i = 0; i < items.length; i++) {
            ItemTemplate item = new ItemTemplate();
            // An item's id is its index in the catalog, narrowed to short.
            item.id = (short) i;
            item.type = in.readByte();
            item.gender = in.readByte();
            item.name = in.readUTF();
            item.level = in.readShort();
            item.iconID = in.readShort();
            item.part = in.readShort();
            item.isUpToUp = in.readBoolean();
            items[i] = item;
        }
        GameScr.iOptionTemplates = options;
        ItemTemplates.arrItemTemplate = items;
    }

    /** The map catalog goes whole to the map model; false when it does not parse. */
    private static boolean readMaps(DataInputStream in) throws IOException {
        // Takes as many bytes as available() reports, which serves as the rest of the message. The
        // map model then parses the blob as a whole.
        byte[] blob = new byte[in.available()];
        in.readFully(blob);
        return TileMap.readMapCatalog(blob);
    }

    /** Stores one table and parses it; returns its number, or -1 when it is unknown or bad. */
    private static int readTable(DataInputStream in) throws IOException {
        // The table number is read first, then an int length and exactly that many bytes. The
        // payload is consumed before the range check.
        int table = in.readByte();
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        // Only numbers 0 to 4 match a record name; anything else returns -1 without storing.
        if (table < 0 || table >= TABLE_RECORDS.length) return -1;
        // The record is written before parsing, so a blob that fails to parse is still stored.
        mResources.saveRecordBytes(TABLE_RECORDS[table], data);
        boolean parsed;
        switch (table) {
            case ResourceReadiness.TABLE_PART: parsed = GameAssets.readPart(data); break;
            case ResourceReadiness.TABLE_EFFECT: parsed = GameAssets.readEfect(data); break;
            case ResourceReadiness.TABLE_ARROW: parsed = GameAssets.readArrow(data); break;
            case ResourceReadiness.TABLE_SKILL: parsed = GameAssets.readSkill(data); break;
            // For example, table 1 (nj_image) is stored, treated as parsed, and returns 1.
            default: parsed = true; break; // the image table is read by SmallImage on first use
        }
        // Returns the table number so onMessage can mark that table, or -1 so nothing is marked.
        return parsed ? table : -1;
    }
}
