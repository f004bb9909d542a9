/*
 * Fills the '#' placeholder in three option texts with fixed delays for logical skill ids 97 to
 * 102, and returns null when no override applies.
 */
package s1;

public final class Tier130Tooltip {
    private Tier130Tooltip() {
    }

    /**
     * Override only the three delay placeholders for the logical
     * skill IDs 97..102.
     */
    public static String format(String name, int optionId, int param,
                                int logicalSkillId, String[] description) {
        if (name == null) {
            return null;
        }
        if (logicalSkillId >= 97 && logicalSkillId <= 102) {
            if (optionId == 24) {
                // Option 24 also gets a ' (130%)' suffix when a description line matches and the
                // text does not already contain that figure.
                String value = NinjaUtil.replace(name, "#", "2.6s");
                if (containsStrength(description)
                        && value.indexOf("130%") < 0) {
                    value = value + " (130%)";
                }
                return value;
            }
            if (optionId == 25) {
                return NinjaUtil.replace(name, "#", "1.95s");
            }
            if (optionId == 26) {
                return NinjaUtil.replace(name, "#", "1.3s");
            }
        }
        return null;
    }

    private static boolean containsStrength(String[] description) {
        if (description == null) {
            return false;
        }
        for (int i = 0; i < description.length; i++) {
            String value = description[i];
            if (value != null) {
                // Lowercasing makes the match case-insensitive. A null line is skipped, and a null
                // array counts as no match.
                String lower = value.toLowerCase();
                if (lower.indexOf("strength") >= 0
                        || lower.indexOf("suc") >= 0
                        || lower.indexOf("sức") >= 0
                        || lower.indexOf("130%") >= 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
