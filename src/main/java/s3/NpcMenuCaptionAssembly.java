package s3;

/**
 * The caption list a menu step searches: dynamic raw-menu captions first,
 * static template menu second. Caps at 16 captions.
 */
public final class NpcMenuCaptionAssembly {

    private NpcMenuCaptionAssembly() {
    }

    public static void assemble(AutoMenuCaptions out,
                                String[] dynamicCaptions,
                                NpcTemplate template) {
        int n = 0;
        final int max = 16;
        final int dyn = dynamicCaptions == null ? 0 : dynamicCaptions.length;
        // out.captions must hold at least 16 entries; dynamic captions fill first and can leave no
        // room for the template.
        for (int i = 0; i < dyn && n < max; i++, n++) {
            out.captions[n] = dynamicCaptions[i];
        }
        final String[][] menu = template == null ? null : template.menu;
        if (menu != null) {
            for (int i = 0; i < menu.length && n < max; i++, n++) {
                // Only the first column of each menu row is used as its caption.
                out.captions[n] = menu[i][0];
            }
        }
        out.count = n;
    }
}
