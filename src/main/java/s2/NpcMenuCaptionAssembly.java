package s2;

public final class NpcMenuCaptionAssembly {

	private NpcMenuCaptionAssembly() {
	}

	/**
	 * Build the caption list for an NPC menu. Dynamic menu entries come first,
	 * then the template's menu[][0] captions, up to 16 in total.
	 */
	public static void assemble(AutoMenuCaptions out, String[] dynamicCaptions, NpcTemplate template) {
		int n = 0;
		final int max = 16;
		int dynCount = dynamicCaptions == null ? 0 : dynamicCaptions.length;
		// Both loops stop at 16, so out.captions needs 16 slots, and extra entries are dropped.
		// Every menu row needs an element 0.
		for (int i = 0; i < dynCount && n < max; i++) {
			out.captions[n++] = dynamicCaptions[i];
		}
		String[][] menu = template == null ? null : template.menu;
		if (menu != null) {
			for (int j = 0; j < menu.length && n < max; j++) {
				out.captions[n++] = menu[j][0];
			}
		}
		out.count = n;
	}
}
