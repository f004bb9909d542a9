package s1;

import s1.javax.microedition.lcdui.Display;
import s1.javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. Its statics are the client's identity and the server table, read before it
 * starts (the host's endpoint settings replace the first entry). {@link #startApp()} runs on the
 * GL thread inside the app's {@code create}: it builds the canvas, its fonts and its
 * {@link GameCanvas}, shows the canvas and starts the game thread, and returns at once.
 */
public final class GameMidlet extends MIDlet {

    public static GameMidlet instance;

    /** Client type sent at login: the desktop client. */
    public static byte clientType = 4;
    /** Build number sent at login. */
    public static int h = 1;
    /** Version name sent at login; the MIDlet-Version once started. */
    public static String versionName = "";

    /** The server table: host, port, menu id and login id of each server. */
    public static String[] nameServer = {ServerEndpoints.ip_sv1};
    public static int[] portList = {14444};
    public static int[] serverLoginList = {0};
    public static int[] language = {0};

    /** The server to connect to and its login id. */
    public static String host = nameServer[0];
    public static int port = portList[0];
    public static int serverLogin = language[0];

    private MotherCanvas canvas;

    @Override
    protected void startApp() {
        instance = this;
        String version = getAppProperty("MIDlet-Version");
        // versionName keeps its prior value when the property is missing.
        if (version != null) versionName = version;
        canvas = new MotherCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        // Returns at once. The game loop runs on the thread start creates.
        canvas.start();
    }

    @Override
    protected void pauseApp() {
        // The loop keeps running; the host pauses drawing.
    }

    @Override
    protected void destroyApp(boolean unconditional) {
        // canvas is null when startApp never ran.
        if (canvas != null) canvas.stop();
    }
}
