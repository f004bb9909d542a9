package s2;

public final class SkillOption {

	public int param;

	public SkillOptionTemplate optionTemplate;

	/* Skill id passed to Tier130Tooltip; -1 when unknown. */
	public int logicalSkillId = -1;

	public String[] skillDescription;

	/**
	 * Cached text of the option, with '#' in the template replaced by the parameter.
	 */
	private String optionString;

	/**
	 * Computed once. Later changes to param, the template or logicalSkillId do not update the
	 * cached text. A non-null Tier130Tooltip result takes precedence.
	 */
	public final String getOptionString() {
		if (optionString == null) {
			String tier130 = Tier130Tooltip.format(
					optionTemplate.name, optionTemplate.id, param, logicalSkillId, skillDescription);
			if (tier130 != null) {
				optionString = tier130;
				return optionString;
			}
			if (optionTemplate.id == 62 || optionTemplate.id == 64 || optionTemplate.id == 70) {
				// For ids 62, 64 and 70 the parameter is divided by 1000. Example: 1500 shows as
				// 1.5.
				float d = (float) param;
				d /= 1000;
				optionString = NinjaUtil.replace(optionTemplate.name, "#", String.valueOf(d));
			} else {
				optionString = NinjaUtil.replace(optionTemplate.name, "#", String.valueOf(param));
			}
		}
		return optionString;
	}
}
