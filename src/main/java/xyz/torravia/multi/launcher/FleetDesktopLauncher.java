package xyz.torravia.multi.launcher;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;

import java.nio.file.Path;

import xyz.torravia.multi.endpoint.HostEndpointSettings;

/**
 * Starts the host: one desktop window with the fleet UI. Settings are system properties (or the
 * {@code NSO_*} environment variables): {@code nso.data.dir}, {@code nso.web.base},
 * {@code nso.api.base}, {@code nso.game.host}, {@code nso.game.port}, {@code nso.env}.
 */
public final class FleetDesktopLauncher {

    private FleetDesktopLauncher() {
    }

    public static void main(String[] args) {
        // Resolved once and handed to both the run log and the app, so both use the same
        // directory.
        Path dataDir = HostEndpointSettings.current().resolveDataDir(null);
        // Installed before anything else, so startup output is captured too.
        DesktopRunLog runLog = DesktopRunLog.install(dataDir);
        FleetHostApp app = new FleetHostApp(dataDir, runLog);

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Fleet");
        // 1440x900, or the whole screen when it is smaller.
        Graphics.DisplayMode screen = Lwjgl3ApplicationConfiguration.getDisplayMode();
        config.setWindowedMode(Math.min(1440, screen.width), Math.min(900, screen.height));
        config.useVsync(true);
        config.setForegroundFPS(60);
        config.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public void focusGained() {
                app.focusChanged(true);
            }

            @Override
            public void focusLost() {
                app.focusChanged(false);
            }

            @Override
            public boolean closeRequested() {
                // The app decides. It can keep the window open while the sessions log out.
                return app.closeRequested();
            }
        });
        // This constructor runs the render loop and returns only after the application ends, so
        // the exit below comes after that.
        new Lwjgl3Application(app, config);
        // Library threads that are not daemons must not keep the process alive after the window.
        System.exit(0);
    }
}
