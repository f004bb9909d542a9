/*
 * Fills out.captions with the dynamic captions first, then the first column of each template menu
 * row. It stops at 16 entries and stores the total in out.count. Null inputs add nothing.
 */
package s1;

public final class NpcMenuCaptionAssembly {
    private NpcMenuCaptionAssembly() {}

    public static void assemble(AutoMenuCaptions out, String[] dynamicCaptions, NpcTemplate template) {
        int n = 0;
        int capacity = 16;
        int dynCount = dynamicCaptions == null ? 0 : dynamicCaptions.length;
        // For example, 3 dynamic captions and 20 menu rows give out.count 16, of which 13 entries
        // come from the menu.
        for (int i = 0; i < dynCount && n < capacity; i++, n++) {
            out.captions[n] = dynamicCaptions[i];
        }
        String[][] menu = template == null ? null : template.menu;
        if (menu != null) {
            for (int i = 0; i < menu.length && n < capacity; i++, n++) {
                out.captions[n] = menu[i][0];
            }
        }
        out.count = n;
    }
}
