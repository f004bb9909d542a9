/*
 * Parses binary asset tables for parts, character effects, arrows and skill paints, taken from
 * record-store entries or given byte arrays, into static arrays. Each read method calls a parse
 * method and replaces its static field only when parsing fully succeeds, so a bad record leaves
 * the previous array in place. Parsers read big-endian data through DataInputStream and return
 * null on a negative count, an out-of-range value, a read error or leftover bytes, closing the
 * stream in every case. Skill paints need GameScr.nClasss loaded first, because their array size
 * is the total skill template count across all classes.
 */
package s3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameAssets {
    public static SkillPaint[] skillPaints;
    public static Arrowpaint[] arrowPaints;
    public static Part[] parts;
    public static EffectCharPaint[] charEffects;

    private GameAssets() {}

    public static boolean readPart() {
        // A null record makes input return null, so parsing fails and this returns false.
        return readPart(mResources.loadRMS("nj_part"));
    }

    public static boolean readPart(byte[] bytes) {
        Part[] parsed = parseParts(bytes);
        if (parsed == null) return false;
        parts = parsed;
        return true;
    }

    public static Part[] parseParts(byte[] bytes) {
        DataInputStream input = input(bytes);
        if (input == null) return null;
        try {
            short count = input.readShort();
            // The count is a signed 16-bit value, so a negative count rejects the table.
            if (count < 0) return null;
            Part[] parsed = new Part[count];
            for (int i = 0; i < count; i++) {
                int type = input.readByte();
                // Type must be 0 to 3; the loop below reads as many image entries as the new
                // Part's images array holds.
                if (type < 0 || type > 3) return null;
                parsed[i] = new Part(type);
                for (int j = 0; j < parsed[i].images.length; j++) {
                    PartImage image = new PartImage();
                    // Each image entry is 4 bytes: a short id, then signed byte offsets dx and dy.
                    image.id = input.readShort();
                    image.dx = input.readByte();
                    image.dy = input.readByte();
                    parsed[i].images[j] = image;
                }
            }
            // Leftover bytes mean the layout did not match, so the whole table is rejected.
            if (input.available() != 0) return null;
            return parsed;
        } catch (Exception ex) {
            // Covers EOFException from a truncated table.
            return null;
        } finally {
            close(input);
        }
    }

    public static boolean readEfect() {
        return readEfect(mResources.loadRMS("nj_effect"));
    }

    public static boolean readEfect(byte[] bytes) {
        EffectCharPaint[] parsed = parseEffects(bytes);
        if (parsed == null) return false;
        charEffects = parsed;
        return true;
    }

    public static EffectCharPaint[] parseEffects(byte[] bytes) {
        DataInputStream input = input(bytes);
        if (input == null) return null;
        try {
            short count = input.readShort();
            if (count < 0) return null;
            EffectCharPaint[] parsed = new EffectCharPaint[count];
            for (int i = 0; i < count; i++) {
                EffectCharPaint effect = new EffectCharPaint();
                effect.idEf = input.readShort();
                // The info count is a signed byte, so at most 127 entries, and a negative byte
                // rejects the table.
                int infoCount = input.readByte();
                if (infoCount < 0) return null;
                effect.arrEfInfo = new EffectInfoPaint[infoCount];
                for (int j = 0; j < infoCount; j++) {
                    EffectInfoPaint info = new EffectInfoPaint();
                    info.idImg = input.readShort();
                    info.dx = input.readByte();
                    info.dy = input.readByte();
                    effect.arrEfInfo[j] = info;
                }
                parsed[i] = effect;
            }
            if (input.available() != 0) return null;
            return parsed;
        } catch (Exception ex) {
            return null;
        } finally {
            close(input);
        }
    }

    public static boolean readArrow() {
        return readArrow(mResources.loadRMS("nj_arrow"));
    }

    public static boolean readArrow(byte[] bytes) {
        Arrowpaint[] parsed = parseArrows(bytes);
        if (parsed == null) return false;
        arrowPaints = parsed;
        return true;
    }

    public static Arrowpaint[] parseArrows(byte[] bytes) {
        DataInputStream input = input(bytes);
        if (input == null) return null;
        try {
            short count = input.readShort();
            if (count < 0) return null;
            Arrowpaint[] parsed = new Arrowpaint[count];
            for (int i = 0; i < count; i++) {
                Arrowpaint arrow = new Arrowpaint();
                // Each arrow record is four shorts (8 bytes); the first is discarded and the other
                // three fill imgId.
                input.readShort(); // leading short is skipped
                arrow.imgId[0] = input.readShort();
                arrow.imgId[1] = input.readShort();
                arrow.imgId[2] = input.readShort();
                parsed[i] = arrow;
            }
            if (input.available() != 0) return null;
            return parsed;
        } catch (Exception ex) {
            return null;
        } finally {
            close(input);
        }
    }

    public static boolean readSkill() {
        return readSkill(mResources.loadRMS("nj_skill"));
    }

    public static boolean readSkill(byte[] bytes) {
        // The slot count comes from the loaded classes and is -1 when they are not ready, which
        // makes parsing fail.
        return readSkill(bytes, skillPaintCount());
    }

    public static boolean readSkill(byte[] bytes, int paintCount) {
        SkillPaint[] parsed = parseSkillPaints(bytes, paintCount);
        if (parsed == null) return false;
        skillPaints = parsed;
        return true;
    }

    public static SkillPaint[] parseSkillPaints(byte[] bytes) {
        return parseSkillPaints(bytes, skillPaintCount());
    }

    public static SkillPaint[] parseSkillPaints(byte[] bytes, int paintCount) {
        DataInputStream input = input(bytes);
        if (input == null || paintCount < 0) return null;
        try {
            short packCount = input.readShort();
            // The table is sparse: each of packCount entries names its own slot, so packCount
            // cannot exceed the slot count and unlisted slots stay null.
            if (packCount < 0 || packCount > paintCount) return null;
            SkillPaint[] parsed = new SkillPaint[paintCount];
            for (int i = 0; i < packCount; i++) {
                short index = input.readShort();
                // Example: with paintCount 5, an index of 5 or a second entry for index 2 rejects
                // the whole table.
                if (index < 0 || index >= parsed.length || parsed[index] != null) return null;
                SkillPaint paint = new SkillPaint();
                paint.id = input.readShort();
                // One byte after the id is read and skipped.
                input.readByte();
                paint.skillStand = readSkillInfo(input);
                if (paint.skillStand == null) return null;
                paint.skillfly = readSkillInfo(input);
                if (paint.skillfly == null) return null;
                parsed[index] = paint;
            }
            if (input.available() != 0) return null;
            return parsed;
        } catch (Exception ex) {
            return null;
        } finally {
            close(input);
        }
    }

    private static int skillPaintCount() {
        // Any missing class or template array makes the total unknown; e.g. classes with 4, 5 and
        // 6 templates give 15 slots.
        if (GameScr.nClasss == null) return -1;
        int paintCount = 0;
        for (int i = 0; i < GameScr.nClasss.length; i++) {
            if (GameScr.nClasss[i] == null || GameScr.nClasss[i].skillTemplates == null) return -1;
            paintCount += GameScr.nClasss[i].skillTemplates.length;
        }
        return paintCount;
    }

    private static SkillInfoPaint[] readSkillInfo(DataInputStream input) throws IOException {
        // Each entry that follows is 25 bytes: a status byte and twelve shorts.
        int count = input.readByte();
        // A null result here makes the caller reject the whole skill table.
        if (count < 0) return null;
        SkillInfoPaint[] infos = new SkillInfoPaint[count];
        for (int i = 0; i < count; i++) {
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
            infos[i] = info;
        }
        return infos;
    }

    private static DataInputStream input(byte[] bytes) {
        return bytes == null ? null : new DataInputStream(new ByteArrayInputStream(bytes));
    }

    private static void close(DataInputStream input) {
        try {
            // Close errors are ignored; closing a byte-array stream has no effect.
            input.close();
        } catch (IOException ignored) {
        }
    }
}
