/*
 * Counts network failures by category and keeps the latest one as a short on-screen readout. Each
 * failure method bumps its counter and then calls publish inside a catch-all, so reporting never
 * throws back to the network code. publish stamps lastAt, prefixes the running total, prints the
 * line and stores a copy cut to 64 characters in text. snapshot sums everything into one line, and
 * draw paints text in red at the top left, shortened by fit. The counters are unsynchronized
 * statics, while text and lastAt are volatile so readers on other threads see the newest value.
 */
package s1;

import s1.javax.microedition.lcdui.Font;
import s1.javax.microedition.lcdui.Graphics;

public final class NetTrace
{
    public static final boolean DRAW = true;
    public static final boolean LOG = true;

    private static final String TAG = "[NET]";
    private static final int TOP_LEFT = 20;
    private static final int COLOUR = 0x00FF0000;
    /**
     * Only the stored readout is cut to this length; the printed log line keeps its full length.
     */
    private static final int MAX_READOUT = 64;
    /**
     * MARGIN is the left x offset of the readout, and GUTTER is the gap kept before the reserved
     * text; fit subtracts both from the width.
     */
    private static final int MARGIN = 1;
    private static final int GUTTER = 4;

    private static int sendFails;
    private static int recvFails;
    private static int connectFails;
    private static int transportFails;
    private static int keyFails;
    private static int closeFails;

    /**
     * MIN_VALUE means no key length has been reported, so snapshot leaves keyLen out.
     */
    private static int keyLen = Integer.MIN_VALUE;

    private static volatile long lastAt = -1L;
    private static volatile String text;

    private static Font small;

    /**
     * Cache of the last fit result, keyed by the identity of the source string, the screen width
     * and the reserved width.
     */
    private static String fitSource;
    private static String fitText;
    private static int fitFor = -1;

    private static int fitReserve = -1;

    /**
     * Width of the reserved string, remeasured only when a different String object is passed in.
     */
    private static String fitReserveSource;
    private static int fitReserveWidth;

    private NetTrace()
    {
    }

    public static void sendFail(byte command, Throwable throwable)
    {
        sendFails++;
        try
        {
            publish("send cmd=" + command + ' ' + describe(throwable));
        }
        catch (Throwable ignored)
        {
        }
    }

    public static void recvFail(Throwable throwable)
    {
        recvFails++;
        try
        {
            publish("recv " + describe(throwable));
        }
        catch (Throwable ignored)
        {
        }
    }

    public static void connectFail(Throwable throwable)
    {
        connectFails++;
        try
        {
            publish("connect " + describe(throwable));
        }
        catch (Throwable ignored)
        {
        }
    }

    public static void transportUnsupported(String actualClassName)
    {
        transportFails++;
        try
        {
            publish("transport " + actualClassName);
        }
        catch (Throwable ignored)
        {
        }
    }

    public static void handshakeFail(Throwable throwable)
    {
        keyFails++;
        try
        {
            publish("key " + describe(throwable));
        }
        catch (Throwable ignored)
        {
        }
    }

    public static void handshakeKey(int length)
    {
        // A length outside 1..127 counts as a key failure and is published; a valid length is only
        // printed, so it neither changes failCount nor appears on screen. Example: the first
        // failure with length 0 publishes "x1 key len=0 outside 1..127".
        boolean bad = length < 1 || length > 127;
        if (bad)
        {
            keyFails++;
        }
        try
        {
            keyLen = length;
            if (bad)
            {
                publish("key len=" + length + " outside 1..127");
            }
            else
            {
                System.out.println("[NET] key len=" + length);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    public static void closeFail(Throwable throwable)
    {
        closeFails++;
        try
        {
            publish("close " + describe(throwable));
        }
        catch (Throwable ignored)
        {
        }
    }

    public static String snapshot()
    {
        try
        {
            // Returns "clean" while no failure has been counted, even if a valid key length was
            // recorded.
            if (failCount() == 0)
            {
                return "clean";
            }
            StringBuffer sb = new StringBuffer(128);
            sb.append("send=").append(sendFails);
            sb.append(" recv=").append(recvFails);
            sb.append(" conn=").append(connectFails);
            sb.append(" key=").append(keyFails);
            sb.append(" close=").append(closeFails);
            sb.append(" transport=").append(transportFails);
            if (keyLen != Integer.MIN_VALUE)
            {
                sb.append(" keyLen=").append(keyLen);
            }
            long at = lastAt;
            if (at >= 0L)
            {
                long age = System.currentTimeMillis() - at;
                // Negative ages from a clock moving backwards are clamped to zero; the age is
                // shown in whole seconds, so 4500 ms shows as "age=4s".
                if (age < 0L)
                {
                    age = 0L;
                }
                sb.append(" age=").append(age / 1000L).append('s');
            }
            String last = text;
            if (last != null)
            {
                sb.append(" last=").append(last);
            }
            return sb.toString();
        }
        catch (Throwable ignored)
        {
            return "snapshot unavailable";
        }
    }

    public static int failCount()
    {
        return sendFails + recvFails + connectFails + keyFails + closeFails + transportFails;
    }

    public static void draw(Graphics g, int width, int height, String reservedRight)
    {
        if (!DRAW)
        {
            return;
        }
        String s = text;
        if (s == null)
        {
            return;
        }

        // Translation, clip, colour and font are saved so that finally restores them even if
        // drawing throws.
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int col = g.getColor();
        Font prev = g.getFont();

        try
        {
            // The translation is undone so the readout is drawn in screen coordinates, clipped to
            // the full given size.
            g.translate(-tx, -ty);
            g.setClip(0, 0, width, height);
            if (small == null)
            {
                // The font is made once here, before fit runs, because fit measures with it.
                small = Font.getFont(0, 0, 8);
            }
            g.setFont(small);
            String shown = fit(s, width, reservedRight);
            if (shown != null)
            {
                g.setColor(COLOUR);
                g.drawString(shown, MARGIN, 0, TOP_LEFT);
            }
        }
        catch (Throwable ignored)
        {
            // Diagnostic only; a drawing fault is swallowed.
        }
        finally
        {
            g.setFont(prev);
            g.setColor(col);
            // The translation is restored before the clip because the saved clip was read in
            // translated coordinates.
            g.translate(tx, ty);
            g.setClip(cx, cy, cw, ch);
        }
    }

    private static String fit(String s, int width, String reserved)
    {
        // The result is cached by text identity, width and reserved room;
        // text that does not fit is cut to the longest prefix that does.
        int room = 0;
        // With a null reserved string, no room is kept on the right.
        if (reserved != null)
        {
            // Strings are compared by identity, not equals, so equal text in a new String object
            // is measured again.
            if (reserved != fitReserveSource)
            {
                int measured = small.stringWidth(reserved);
                fitReserveSource = reserved;
                fitReserveWidth = measured;
            }
            room = fitReserveWidth;
        }
        // publish creates a new string each time, so a new readout always misses the cache and is
        // refitted.
        if (s == fitSource && width == fitFor && room == fitReserve)
        {
            return fitText;
        }
        String out = null;
        // Example: width 240 with a reserved width of 50 leaves 240 - 1 - 50 - 4 = 185 pixels.
        int avail = width - MARGIN - room - GUTTER;
        if (avail > 0)
        {
            if (small.stringWidth(s) <= avail)
            {
                out = s;
            }
            else
            {
                // Binary search for the longest prefix that fits: the prefix of length lo always
                // fits, and none longer than hi does. mid rounds up so lo = mid always moves
                // forward. Example: with 10 characters, the first probe is at 5.
                int lo = 0;
                int hi = s.length();
                while (lo < hi)
                {
                    int mid = lo + (hi - lo + 1) / 2;
                    if (small.stringWidth(s.substring(0, mid)) <= avail)
                    {
                        lo = mid;
                    }
                    else
                    {
                        hi = mid - 1;
                    }
                }
                // When not even one character fits, or no room is left at all, the result is null
                // and draw paints nothing.
                out = lo == 0 ? null : s.substring(0, lo);
            }
        }
        // A null result is cached too, so the same inputs skip the search.
        fitSource = s;
        fitFor = width;
        fitReserve = room;
        fitText = out;
        return out;
    }

    private static void publish(String what)
    {
        lastAt = System.currentTimeMillis();
        // Callers increment their counter first, so the total already includes this failure, e.g.
        // "x3 recv ...".
        String line = "x" + failCount() + " " + what;
        if (LOG)
        {
            System.out.println(TAG + ' ' + line);
        }
        text = line.length() > MAX_READOUT ? line.substring(0, MAX_READOUT) : line;
    }

    /**
     * Gives the simple class name plus the message, e.g. "IOException: reset" for a
     * java.io.IOException with message "reset". A null throwable gives "null", and a failure while
     * reading the class name gives "unknown".
     */
    private static String describe(Throwable throwable)
    {
        if (throwable == null)
        {
            return "null";
        }
        String name;
        try
        {
            name = throwable.getClass().getName();
            int dot = name.lastIndexOf('.');
            if (dot >= 0)
            {
                name = name.substring(dot + 1);
            }
        }
        catch (Throwable ignored)
        {
            return "unknown";
        }
        try
        {
            String message = throwable.getMessage();
            return message == null ? name : name + ": " + message;
        }
        catch (Throwable ignored)
        {
            return name;
        }
    }
}
