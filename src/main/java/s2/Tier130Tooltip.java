/*
 * Builds tooltip text for skill ids 97 to 102 by putting a duration into the '#' slot of the
 * option name. Option 24 gets 2.6s, 25 gets 1.95s and 26 gets 1.3s. Any other option or skill id,
 * or a null name, gives null.
 */
package s2;

public final class Tier130Tooltip {
    private Tier130Tooltip() {}

    public static String format(String name, int optionId, int param, int logicalSkillId,
                                String[] description) {
        if (name == null || logicalSkillId < 97 || logicalSkillId > 102) return null;
        if (optionId == 24) {
            String formatted = NinjaUtil.replace(name, "#", "2.6s");
            // Appends " (130%)" only when a description line mentions strength and the name
            // doesn't already show 130%.
            if (containsStrength(description) && formatted.indexOf("130%") < 0) {
                formatted = formatted + " (130%)";
            }
            return formatted;
        }
        if (optionId == 25) return NinjaUtil.replace(name, "#", "1.95s");
        if (optionId == 26) return NinjaUtil.replace(name, "#", "1.3s");
        return null;
    }

    private static boolean containsStrength(String[] description) {
        if (description == null) return false;
        for (int i = 0; i < description.length; i++) {
            String line = description[i];
            if (line == null) continue;
            // Lowercasing lets "Strength" and "STRENGTH" match the lowercase keys.
            String normalized = line.toLowerCase();
            // English, unaccented and accented Vietnamese wording, or the percentage itself.
            if (normalized.indexOf("strength") >= 0
                    || normalized.indexOf("suc") >= 0
                    || normalized.indexOf("sức") >= 0
                    || normalized.indexOf("130%") >= 0) return true;
        }
        return false;
    }
}
