/*
 * Builds the display text of a skill option from its template name and value, and caches it.
 */
package s1;

public final class SkillOption {
	public int param;

    public SkillOptionTemplate optionTemplate;

    public int logicalSkillId = -1;

    public String[] skillDescription;

    private String optionString;

    public final String getOptionString() {
        // The text is computed once, so later changes to param or the template leave the cached
        // text as it was.
        if (this.optionString == null) {
            String tier130 = Tier130Tooltip.format(this.optionTemplate.name, this.optionTemplate.id, this.param,
                    this.logicalSkillId, this.skillDescription);
            // A non-null Tier130Tooltip result takes the place of the template formatting.
            if (tier130 != null) {
                this.optionString = tier130;
            } else if (this.optionTemplate.id == 62 || this.optionTemplate.id == 64
                    || this.optionTemplate.id == 70) {
                // Option ids 62, 64 and 70 show param in thousandths, so 1500 prints as 1.5.
                float wire = (float) this.param / 1000.0f;
                this.optionString = NinjaUtil.replace(this.optionTemplate.name, "#",
                        String.valueOf(wire));
            } else {
                this.optionString = NinjaUtil.replace(this.optionTemplate.name, "#",
                        String.valueOf(this.param));
            }
        }
        return this.optionString;
    }
}
