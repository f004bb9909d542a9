/*
 * Timed effect instance that looks up its template by index in the shared effTemplates table.
 */
package s3;

public final class Effect {
	public static EffectTemplate[] effTemplates;
	public int timeStart;
	public int timeLenght;
	public EffectTemplate template;
	public short param;

	static {
		Main.main(45);
		init();
	}

	public Effect(byte templateIndex, int start, int duration, short effectParam) {
		template = effTemplates[templateIndex];
		timeStart = start;
		// Integer division truncates, so a duration of 2500 is stored as 2.
		timeLenght = duration / 1000;
		param = effectParam;
	}

	public static void init() {
	}

	public static void clearTemplates() {
		effTemplates = null;
	}
}
