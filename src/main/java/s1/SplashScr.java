/*
 * Works by polling rather than callbacks: switchToMe starts the install, update checks its state
 * once a frame to set the centre command and to leave once it is ready, and paint draws a count
 * and a bar from the same progress value.
 */
package s1;

/**
 * The first screen. It installs the Tier130 skill art, then moves on: to the language choice when
 * none is stored, else to the server list. When the install fails its command retries it.
 */
public final class SplashScr extends mScreen implements IActionListener {

    private static final int ACTION_RETRY = 1;

    private final Command1 retry = new Command1(mResources.retryCaption, this, ACTION_RETRY, null);

    @Override
    public void switchToMe() {
        super.switchToMe();
        Tier130StartupInstaller.start();
    }

    @Override
    public void update() {
        // The centre command is reassigned every frame, so the retry button shows only while the
        // installer reports failure.
        center = Tier130StartupInstaller.isFailed() ? retry : null;
        if (!Tier130StartupInstaller.isReady()) return;
        // A negative stored language index is taken as no language chosen yet.
        if (mResources.loadInt("indLanguage") < 0) GameCanvas.languageScr.switchToMe();
        else GameCanvas.instance().showFirstScreen();
    }

    @Override
    public void perform(int id, Object param) {
        if (id == ACTION_RETRY) Tier130StartupInstaller.retry();
    }

    @Override
    public void paint(mGraphics g) {
        int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight;
        g.setColor(OnboardingUi.GROUND);
        g.fillRect(0, 0, w, h);
        String text = Tier130StartupInstaller.isFailed() ? mResources.installFailed
                : mResources.installingText + " " + Tier130StartupInstaller.progress() + "/"
                        + Tier130ResourceManifest.ASSET_COUNT;
        mFont.tahoma_7_white.drawString(g, text, w / 2, h / 2 - mFont.tahoma_7_white.getHeight(), 2);
        // Multiplying before dividing keeps early progress visible: on a 200-wide screen the bar
        // is 100 wide, and 3 of 12 assets fill 100 * 3 / 12 = 25 pixels.
        int barW = w / 2, done = barW * Tier130StartupInstaller.progress() / Tier130ResourceManifest.ASSET_COUNT;
        g.setColor(OnboardingUi.BORDER);
        g.fillRect((w - barW) / 2, h / 2 + 6, barW, 4);
        g.setColor(OnboardingUi.AMBER);
        g.fillRect((w - barW) / 2, h / 2 + 6, done, 4);
        super.paint(g);
    }
}
