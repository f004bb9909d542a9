/*
 * Parses four binary record blobs (parts, effects, arrows, skill paints) into arrays kept in
 * static fields. Each readX overload loads or takes the bytes, parses them, and replaces its field
 * only when the whole parse succeeds, so a bad blob leaves the previous array in place. Parsers
 * read big-endian values through DataInputStream. They reject negative counts, out-of-range values
 * and trailing bytes, and return null on any exception, such as a truncated blob. Skill paints
 * also need the class skill templates already loaded in GameScr to size their array.
 */
package s1;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Parsed game assets: the part/effect/arrow/skill asset parsers and their GameAssets fields.
 */
public final class GameAssets {
	private GameAssets() {
	}

	public static boolean readPart() {
		return readPart(mResources.loadRecordBytes("nj_part"));
	}

	public static boolean readPart(byte[] data) {
		Part[] parsed = parseParts(data);
		if (parsed == null) {
			return false;
		}
		parts = parsed;
		return true;
	}

	/**
	 * Layout: a short count, then for each part a type byte from 0 to 3 and, for each image slot
	 * Part(type) holds, a short id and signed byte offsets dx and dy. Each slot takes 4 bytes.
	 */
	public static Part[] parseParts(byte[] data) {
		DataInputStream dis = input(data);
		if (dis == null) {
			return null;
		}
		try {
			int length = dis.readShort();
			if (length < 0) {
				return null;
			}

			Part[] parsed = new Part[length];
			for (int i = 0; i < length; i++) {
				int type = dis.readByte();
				if (type < 0 || type > 3) {
					return null;
				}
				parsed[i] = new Part(type);
				for (int j = 0; j < parsed[i].images.length; j++) {
					PartImage image = new PartImage();
					image.id = dis.readShort();
					image.dx = dis.readByte();
					image.dy = dis.readByte();
					parsed[i].images[j] = image;
				}
			}
			// Leftover bytes reject the whole blob. An exception drops to the null return below,
			// and finally closes the stream in every case.
			return dis.available() == 0 ? parsed : null;
		} catch (Exception e) {
		} finally {
			close(dis);
		}
		return null;
	}

	public static boolean readEfect() {
		return readEfect(mResources.loadRecordBytes("nj_effect"));
	}

	public static boolean readEfect(byte[] data) {
		EffectCharPaint[] parsed = parseEffects(data);
		if (parsed == null) {
			return false;
		}
		charEffects = parsed;
		return true;
	}

	/**
	 * Layout: a short count, then for each effect a short id, a frame-count byte, and 4 bytes per
	 * frame (short image id, byte dx, byte dy).
	 */
	public static EffectCharPaint[] parseEffects(byte[] data) {
		DataInputStream dis = input(data);
		if (dis == null) {
			return null;
		}
		try {
			int length = dis.readShort();
			if (length < 0) {
				return null;
			}

			EffectCharPaint[] parsed = new EffectCharPaint[length];
			for (int i = 0; i < length; i++) {
				EffectCharPaint effect = new EffectCharPaint();
				effect.idEf = dis.readShort();
				// readByte is signed, so counts above 127 read as negative and are rejected.
				int frameCount = dis.readByte();
				if (frameCount < 0) {
					return null;
				}
				effect.arrEfInfo = new EffectInfoPaint[frameCount];
				for (int f = 0; f < frameCount; f++) {
					EffectInfoPaint info = new EffectInfoPaint();
					info.idImg = dis.readShort();
					info.dx = dis.readByte();
					info.dy = dis.readByte();
					effect.arrEfInfo[f] = info;
				}
				parsed[i] = effect;
			}
			return dis.available() == 0 ? parsed : null;
		} catch (Exception e) {
		} finally {
			close(dis);
		}
		return null;
	}

	public static boolean readArrow() {
		return readArrow(mResources.loadRecordBytes("nj_arrow"));
	}

	public static boolean readArrow(byte[] data) {
		Arrowpaint[] parsed = parseArrows(data);
		if (parsed == null) {
			return false;
		}
		arrowPaints = parsed;
		return true;
	}

	/**
	 * Each arrow takes 8 bytes: a skipped short, then three image ids. With a count of 2, a valid
	 * blob is exactly 2 + 16 = 18 bytes.
	 */
	public static Arrowpaint[] parseArrows(byte[] data) {
		DataInputStream dis = input(data);
		if (dis == null) {
			return null;
		}
		try {
			int length = dis.readShort();
			if (length < 0) {
				return null;
			}

			Arrowpaint[] parsed = new Arrowpaint[length];
			for (int i = 0; i < length; i++) {
				Arrowpaint arrow = new Arrowpaint();
				dis.readShort(); // id field, skipped; the array index is used instead
				arrow.imgId[0] = dis.readShort();
				arrow.imgId[1] = dis.readShort();
				arrow.imgId[2] = dis.readShort();
				parsed[i] = arrow;
			}
			return dis.available() == 0 ? parsed : null;
		} catch (Exception e) {
		} finally {
			close(dis);
		}
		return null;
	}

	public static boolean readSkill() {
		return readSkill(mResources.loadRecordBytes("nj_skill"));
	}

	public static boolean readSkill(byte[] data) {
		return readSkill(data, skillPaintCount());
	}

	public static boolean readSkill(byte[] data, int paintCount) {
		SkillPaint[] parsed = parseSkillPaints(data, paintCount);
		if (parsed == null) {
			return false;
		}
		skillPaints = parsed;
		return true;
	}

	public static SkillPaint[] parseSkillPaints(byte[] data) {
		return parseSkillPaints(data, skillPaintCount());
	}

	/**
	 * The array is sized by paintCount, not the stored count, and each entry lands at its stored
	 * slot id. Slots not listed stay null, and a repeated id fails. Example: paintCount 5 with ids
	 * 3 and 0 leaves slots 1, 2 and 4 null.
	 */
	public static SkillPaint[] parseSkillPaints(byte[] data, int paintCount) {
		DataInputStream dis = input(data);
		if (dis == null || paintCount < 0) {
			return null;
		}
		try {
			int length = dis.readShort();
			if (length < 0 || length > paintCount) {
				return null;
			}

			SkillPaint[] parsed = new SkillPaint[paintCount];
			for (int i = 0; i < length; i++) {
				short id = dis.readShort();
				if (id < 0 || id >= parsed.length || parsed[id] != null) {
					return null;
				}

				SkillPaint paint = new SkillPaint();
				// A second short, stored in paint.id, is kept apart from the slot index read just
				// before.
				paint.id = dis.readShort();
				dis.readByte(); // unused byte

				paint.skillStand = readSkillInfo(dis);
				if (paint.skillStand == null) {
					return null;
				}
				paint.skillfly = readSkillInfo(dis);
				if (paint.skillfly == null) {
					return null;
				}
				parsed[id] = paint;
			}
			return dis.available() == 0 ? parsed : null;
		} catch (Exception e) {
		} finally {
			close(dis);
		}
		return null;
	}

	/**
	 * Sums skillTemplates lengths over all classes, so counts 4, 5 and 6 give 15. It returns -1
	 * when classes or any class's templates are not loaded, and that makes the skill parse fail.
	 */
	private static int skillPaintCount() {
		if (GameScr.nClasss == null) {
			return -1;
		}
		int count = 0;
		for (int i = 0; i < GameScr.nClasss.length; i++) {
			if (GameScr.nClasss[i] == null || GameScr.nClasss[i].skillTemplates == null) {
				return -1;
			}
			count += GameScr.nClasss[i].skillTemplates.length;
		}
		return count;
	}

	/**
	 * A count byte, then 25 bytes per entry: a status byte and twelve shorts.
	 */
	private static SkillInfoPaint[] readSkillInfo(DataInputStream dis) throws IOException {
		int length = dis.readByte();
		if (length < 0) {
			return null;
		}
		SkillInfoPaint[] parsed = new SkillInfoPaint[length];
		for (int i = 0; i < length; i++) {
			SkillInfoPaint info = new SkillInfoPaint();
			info.status = dis.readByte();
			info.effS0Id = dis.readShort();
			info.e0dx = dis.readShort();
			info.e0dy = dis.readShort();
			info.effS1Id = dis.readShort();
			info.e1dx = dis.readShort();
			info.e1dy = dis.readShort();
			info.effS2Id = dis.readShort();
			info.e2dx = dis.readShort();
			info.e2dy = dis.readShort();
			info.arrowId = dis.readShort();
			info.adx = dis.readShort();
			info.ady = dis.readShort();
			parsed[i] = info;
		}
		return parsed;
	}

	/**
	 * Null data yields no stream, which every parser turns into a null result.
	 */
	private static DataInputStream input(byte[] data) {
		return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
	}

	private static void close(DataInputStream dis) {
		try {
			dis.close();
		} catch (IOException e) {
		}
	}

	public static SkillPaint[] skillPaints;
	public static Arrowpaint[] arrowPaints;
	public static Part[] parts;
	public static EffectCharPaint[] charEffects;
}
