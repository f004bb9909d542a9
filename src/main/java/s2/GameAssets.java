/*
 * Decodes four binary asset tables (body parts, character effects, arrows and skill paints) into
 * shared static arrays. Each no-argument read loads a named resource through mResources and hands
 * the bytes to the byte-array overload. That overload calls the matching parser and replaces the
 * static array only on success, so a bad file leaves the previous table in place. Every parser
 * reads big-endian fields through DataInputStream and rejects negative counts or out-of-range
 * values. It returns null on any exception and discards the result if bytes remain after the last
 * record. Skill paints need GameScr.nClasss loaded first, since their slot count is the total of
 * all classes' skills.
 */
package s2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameAssets {
    /**
     * Each table is replaced as a whole by a successful read and stays null until then.
     */
    public static SkillPaint[] skillPaints;
    public static Arrowpaint[] arrowPaints;
    public static Part[] parts;
    public static EffectCharPaint[] charEffects;
    private GameAssets() {
    }
    public static boolean readPart() {
        return readPart(mResources.loadBytes("nj_part"));
    }
    /**
     * Returns false and keeps the current parts when the bytes are null or malformed.
     */
    public static boolean readPart(byte[] bytes) {
        Part[] decoded = parseParts(bytes);
        if (decoded == null) {
            return false;
        }
        parts = decoded;
        return true;
    }
    public static Part[] parseParts(byte[] bytes) {
        DataInputStream input = input(bytes);
        if (input == null) {
            return null;
        }
        Part[] result = null;
        try {
            // Signed 16-bit record count; a negative value fails the parse.
            int size = input.readShort();
            if (size < 0) {
                return null;
            }
            result = new Part[size];
            for (int i = 0; i < size; i++) {
                // Only part types 0 to 3 are accepted; the images array of the new Part sets how
                // many image entries follow.
                int type = input.readByte();
                if (type < 0 || type > 3) {
                    return null;
                }
                result[i] = new Part(type);
                for (int j = 0; j < result[i].images.length; j++) {
                    PartImage image = new PartImage();
                    // Each image entry is 4 bytes: a short id and two signed byte offsets.
                    image.id = input.readShort();
                    image.dx = input.readByte();
                    image.dy = input.readByte();
                    result[i].images[j] = image;
                }
            }
            // Leftover bytes mean the layout did not match, so the whole table is rejected rather
            // than kept.
            if (input.available() != 0) {
                result = null;
            }
            return result;
        } catch (Exception exception) {
            return null;
        } finally {
            close(input);
        }
    }
    public static boolean readEfect() {
        return readEfect(mResources.loadBytes("nj_effect"));
    }
    public static boolean readEfect(byte[] bytes) {
        EffectCharPaint[] decoded = parseEffects(bytes);
        if (decoded == null) {
            return false;
        }
        charEffects = decoded;
        return true;
    }
    public static EffectCharPaint[] parseEffects(byte[] bytes) {
        DataInputStream input = input(bytes);
        if (input == null) {
            return null;
        }
        EffectCharPaint[] result = null;
        try {
            int size = input.readShort();
            if (size < 0) {
                return null;
            }
            result = new EffectCharPaint[size];
            for (int i = 0; i < size; i++) {
                EffectCharPaint effect = new EffectCharPaint();
                effect.idEf = input.readShort();
                // The info count is a signed byte, so at most 127 entries; a negative byte fails
                // the parse.
                int infos = input.readByte();
                if (infos < 0) {
                    return null;
                }
                effect.arrEfInfo = new EffectInfoPaint[infos];
                for (int j = 0; j < infos; j++) {
                    EffectInfoPaint info = new EffectInfoPaint();
                    info.idImg = input.readShort();
                    info.dx = input.readByte();
                    info.dy = input.readByte();
                    effect.arrEfInfo[j] = info;
                }
                result[i] = effect;
            }
            if (input.available() != 0) {
                result = null;
            }
            return result;
        } catch (Exception exception) {
            return null;
        } finally {
            close(input);
        }
    }
    public static boolean readArrow() {
        return readArrow(mResources.loadBytes("nj_arrow"));
    }
    public static boolean readArrow(byte[] bytes) {
        Arrowpaint[] decoded = parseArrows(bytes);
        if (decoded == null) {
            return false;
        }
        arrowPaints = decoded;
        return true;
    }
    public static Arrowpaint[] parseArrows(byte[] bytes) {
        DataInputStream input = input(bytes);
        if (input == null) {
            return null;
        }
        Arrowpaint[] result = null;
        try {
            int size = input.readShort();
            if (size < 0) {
                return null;
            }
            result = new Arrowpaint[size];
            for (int i = 0; i < size; i++) {
                Arrowpaint arrow = new Arrowpaint();
                // Each arrow record is four shorts; the first is read and discarded to stay
                // aligned.
                input.readShort(); // unused field, skipped
                arrow.imgId[0] = input.readShort();
                arrow.imgId[1] = input.readShort();
                arrow.imgId[2] = input.readShort();
                result[i] = arrow;
            }
            if (input.available() != 0) {
                result = null;
            }
            return result;
        } catch (Exception exception) {
            return null;
        } finally {
            close(input);
        }
    }
    public static boolean readSkill() {
        return readSkill(mResources.loadBytes("nj_skill"));
    }
    public static boolean readSkill(byte[] bytes) {
        // The expected count comes from the loaded class skills; -1 when they are absent makes the
        // parse fail.
        return readSkill(bytes, skillPaintCount());
    }
    public static boolean readSkill(byte[] bytes, int expectedCount) {
        SkillPaint[] decoded = parseSkillPaints(bytes, expectedCount);
        if (decoded == null) {
            return false;
        }
        skillPaints = decoded;
        return true;
    }
    public static SkillPaint[] parseSkillPaints(byte[] bytes) {
        return parseSkillPaints(bytes, skillPaintCount());
    }
    /**
     * Builds an array sized to expectedCount and fills it by explicit index, so slots the data
     * does not name stay null.
     */
    public static SkillPaint[] parseSkillPaints(byte[] bytes, int expectedCount) {
        DataInputStream input = input(bytes);
        if (input == null || expectedCount < 0) {
            return null;
        }
        SkillPaint[] result = null;
        try {
            int size = input.readShort();
            // The data may list fewer entries than expected but never more, e.g. expected 40 with
            // size 41 fails.
            if (size < 0 || size > expectedCount) {
                return null;
            }
            result = new SkillPaint[expectedCount];
            for (int i = 0; i < size; i++) {
                int index = input.readShort();
                // Rejects indexes outside 0..expectedCount-1 and any index already filled by an
                // earlier record.
                if (index < 0 || index >= result.length || result[index] != null) {
                    return null;
                }
                SkillPaint paint = new SkillPaint();
                paint.id = input.readShort();
                // One byte between the id and the stand info is skipped to keep the fields
                // aligned.
                input.readByte(); // unused byte, skipped
                // Stand info precedes fly info; a negative info count in either fails the whole
                // table.
                paint.skillStand = readSkillInfo(input);
                if (paint.skillStand == null) {
                    return null;
                }
                paint.skillfly = readSkillInfo(input);
                if (paint.skillfly == null) {
                    return null;
                }
                result[index] = paint;
            }
            if (input.available() != 0) {
                result = null;
            }
            return result;
        } catch (Exception exception) {
            return null;
        } finally {
            close(input);
        }
    }
    /**
     * Sums skill counts over all classes, e.g. three classes with 10, 12 and 8 skills give 30; a
     * missing class or skills array yields -1.
     */
    private static int skillPaintCount() {
        if (GameScr.nClasss == null) {
            return -1;
        }
        int count = 0;
        for (int i = 0; i < GameScr.nClasss.length; i++) {
            if (GameScr.nClasss[i] == null || GameScr.nClasss[i].skills == null) {
                return -1;
            }
            count += GameScr.nClasss[i].skills.length;
        }
        return count;
    }
    /**
     * Each entry is one status byte followed by twelve shorts, 25 bytes in all; a negative count
     * returns null, which callers treat as failure.
     */
    private static SkillInfoPaint[] readSkillInfo(DataInputStream input) throws IOException {
        int size = input.readByte();
        if (size < 0) {
            return null;
        }
        SkillInfoPaint[] result = new SkillInfoPaint[size];
        for (int i = 0; i < size; i++) {
            SkillInfoPaint info = new SkillInfoPaint();
            info.status = input.readByte();
            info.effS0Id = input.readShort();
            info.e0dx = input.readShort();
            info.e0dy = input.readShort();
            info.effS1Id = input.readShort();
            info.e1dx = input.readShort();
            info.e1dy = input.readShort();
            info.effS2Id = input.readShort();
            info.e2dx = input.readShort();
            info.e2dy = input.readShort();
            info.arrowId = input.readShort();
            info.adx = input.readShort();
            info.ady = input.readShort();
            result[i] = info;
        }
        return result;
    }
    /**
     * Null bytes give a null stream, which each parser turns into a null result.
     */
    private static DataInputStream input(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }
    /**
     * Close errors are ignored; the stream only wraps an in-memory array.
     */
    private static void close(DataInputStream input) {
        try {
            input.close();
        } catch (IOException exception) {
        }
    }
}
