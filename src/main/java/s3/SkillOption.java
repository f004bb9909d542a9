/*
 * Holds one skill option's template, parameter and description, and builds its display text once,
 * caching it.
 */
package s3;

public final class SkillOption {
	public SkillOptionTemplate optionTemplate;
	public int param;
	/** Logical skill row bound to this tooltip option. */
	public int logicalSkillId = -1;
	public String[] skillDescription;
	private String optionString;

	/**
	 * Tier130Tooltip is tried first; otherwise # in the name becomes param, divided by 1000 for
	 * ids 62, 64 and 70 (1500 → 1.5). Later param changes are not reflected.
	 */
	public final String getOptionString() {
		if (optionString == null) {
			String tier130 = Tier130Tooltip.format(optionTemplate.name, optionTemplate.id,
					param, logicalSkillId, skillDescription);
			if (tier130 != null) {
				optionString = tier130;
			} else if (optionTemplate.id == 62 || optionTemplate.id == 64
					|| optionTemplate.id == 70) {
				float scaledParam = (float) param / 1000.0F;
				optionString = NinjaUtil.replace(optionTemplate.name, "#",
						String.valueOf(scaledParam));
			} else {
				optionString = NinjaUtil.replace(optionTemplate.name, "#",
						String.valueOf(param));
			}
		}
		return optionString;
	}
}
