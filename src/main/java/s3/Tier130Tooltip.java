/*
 * Builds tooltip text for logical skills 97 to 102 by replacing '#' in the server text with a
 * fixed duration chosen by option id. A null result means the option is not handled here.
 */
package s3;

public final class Tier130Tooltip {
    private Tier130Tooltip() {
    }

    public static String format(String serverText,
                                int optionId,
                                int param,
                                int logicalSkillId,
                                String[] descriptions) {
        if (serverText == null
                || logicalSkillId < 97
                || logicalSkillId > 102) {
            return null;
        }
        // Option 24 fills in 2.6s and appends " (130%)" when a description mentions strength and
        // the text does not already contain it. Option 25 fills in 1.95s and option 26 fills in
        // 1.3s.
        if (optionId == 24) {
            String rendered = NinjaUtil.replace(serverText, "#", "2.6s");
            if (containsStrength(descriptions)
                    && rendered.indexOf("130%") < 0) {
                rendered = rendered + " (130%)";
            }
            return rendered;
        }
        if (optionId == 25) {
            return NinjaUtil.replace(serverText, "#", "1.95s");
        }
        if (optionId == 26) {
            return NinjaUtil.replace(serverText, "#", "1.3s");
        }
        return null;
    }

    private static boolean containsStrength(String[] descriptions) {
        if (descriptions == null) {
            return false;
        }
        for (int i = 0; i < descriptions.length; i++) {
            String value = descriptions[i];
            if (value == null) {
                continue;
            }
            // Each non-null description is lowercased before matching, so any one of the four
            // markers in any case is enough.
            String lower = value.toLowerCase();
            if (lower.indexOf("strength") >= 0
                    || lower.indexOf("suc") >= 0
                    || lower.indexOf("s\u1ee9c") >= 0
                    || lower.indexOf("130%") >= 0) {
                return true;
            }
        }
        return false;
    }
}
