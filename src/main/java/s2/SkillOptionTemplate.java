package s2;

public final class SkillOptionTemplate {

	/**
	 * Checked by SkillOption.getOptionString to choose number formatting.
	 */
	public int id;

	/**
	 * Option text template; '#' stands for the parameter.
	 */
	public String name;
}
