package s1;

/**
 * The language choice, shown after the splash while no language is stored. The client's texts
 * come in one language, so the list holds that one; choosing it stores it and goes on to the
 * server list.
 */
public final class LanguageScr extends mScreen implements IActionListener {

    /** The "choose" action, also sent by the host to pass this screen. */
    static final int ACTION_CHOOSE = 1000;

    LanguageScr() {
        center = new Command1(mResources.selectCaption, this, ACTION_CHOOSE, null);
    }

    @Override
    public void perform(int id, Object param) {
        if (id != ACTION_CHOOSE) return;
        // The old value is read before the new choice is saved, so the purge check compares the
        // old language with the new one.
        int previous = mResources.loadInt("prevLanguage");
        mResources.language = 0;
        mResources.saveInt("indLanguage", 0);
        mResources.loadLanguage();
        // Resource packs are purged only when the policy says so for a change from the previous
        // language to 0.
        if (LanguageResourcePurgePolicy.shouldPurgeResourcePacks(previous, 0)) {
            mResources.purgeResourcePacks();
        }
        // The record is dropped once it has been used, so a later choice never compares against a
        // stale previous language.
        mResources.deleteRecord("prevLanguage");
        // This runs after loadLanguage, so listeners already see the new texts.
        GameCanvas.onLanguageChanged();
        GameCanvas.afselectsvScr.switchToMe();
    }

    @Override
    public void paint(mGraphics g) {
        int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight;
        g.setColor(OnboardingUi.GROUND);
        g.fillRect(0, 0, w, h);
        mFont.tahoma_8b.drawString(g, mResources.chooseLanguage, w / 2, h / 3, 2);
        int y = h / 3 + mFont.tahoma_8b.getHeight() + 10;
        g.setColor(OnboardingUi.RAISED);
        // The highlight box is 140 pixels wide and centred, with 3 pixels above and below the
        // option text.
        g.fillRect(w / 2 - 70, y - 3, 140, mFont.tahoma_7b_amber.getHeight() + 6);
        mFont.tahoma_7b_amber.drawString(g, mResources.languageNames[0], w / 2, y, 2);
        super.paint(g);
    }
}
