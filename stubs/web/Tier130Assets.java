package web;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

/**
 * Stand-in for the CDN that serves the client's Tier130 skill art ({@code nso.tier130.base} =
 * {@code <stand-in>/tier130}); not the real art. The 148 assets are placeholders made here: ids
 * 20000–20135 are effect frames of 32×32 pixels a zoom step, 20136–20147 skill and scroll icons of
 * 16×16, each a ringed disc in a colour of its own on a transparent ground. The PNGs are stored
 * uncompressed, so the same bytes come out on every machine, and their sizes, dimensions and
 * SHA-256 digests are those in the client's {@code s1.Tier130SkillData}.
 * <ul>
 *   <li>{@code GET /tier130/zoom-{1..4}.bin}: int magic "T130", int 1, int zoom, int 148, then
 *       148 × (int id, int length, PNG) in id order;</li>
 *   <li>{@code GET /tier130/{zoom}/{id}.png}: one asset.</li>
 * </ul>
 */
final class Tier130Assets {
    static final String PATH = "/tier130";
    static final int FIRST_ID = 20000;
    static final int COUNT = 148;
    static final int FRAMES = 136;

    private static final byte[][] BUNDLES = new byte[5][];

    private Tier130Assets() {
    }

    static void handle(HttpExchange ex) throws IOException {
        String rest = ex.getRequestURI().getPath().substring(PATH.length());
        byte[] body = null;
        if (ex.getRequestMethod().equals("GET") && rest.matches("/zoom-[1-4]\\.bin")) {
            body = bundle(rest.charAt(6) - '0');
        } else if (ex.getRequestMethod().equals("GET") && rest.matches("/[1-4]/[0-9]{5}\\.png")) {
            int id = Integer.parseInt(rest.substring(3, 8));
            if (id >= FIRST_ID && id < FIRST_ID + COUNT) body = png(id, rest.charAt(1) - '0');
        }
        ex.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : rest.endsWith(".png") ? "image/png" : "application/octet-stream");
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    /** The whole zoom bundle, built once. */
    static synchronized byte[] bundle(int zoom) throws IOException {
        if (BUNDLES[zoom] == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(0x54313330);
            out.writeInt(1);
            out.writeInt(zoom);
            out.writeInt(COUNT);
            for (int id = FIRST_ID; id < FIRST_ID + COUNT; id++) {
                byte[] png = png(id, zoom);
                out.writeInt(id);
                out.writeInt(png.length);
                out.write(png);
            }
            BUNDLES[zoom] = bytes.toByteArray();
        }
        return BUNDLES[zoom];
    }

    /**
     * An 8-bit indexed PNG: index 0 transparent, 1 the disc, 2 its ring (one pixel a zoom step).
     */
    static byte[] png(int id, int zoom) throws IOException {
        int size = (id - FIRST_ID < FRAMES ? 32 : 16) * zoom;
        byte[] raw = new byte[size * (size + 1)];
        // Squared distances in half pixels from the centre, so that only integers are used.
        int outer = size * size, inner = (size - 4 * zoom) * (size - 4 * zoom);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int dx = 2 * x + 1 - size, dy = 2 * y + 1 - size, d = dx * dx + dy * dy;
                raw[y * (size + 1) + 1 + x] = (byte) (d >= outer ? 0 : d >= inner ? 2 : 1);
            }
        }
        int r = 64 + id * 53 % 192, g = 64 + id * 97 % 192, b = 64 + id * 29 % 192;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[] {8, 3, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "PLTE", new byte[] {0, 0, 0, (byte) r, (byte) g, (byte) b, (byte) (r / 2), (byte) (g / 2), (byte) (b / 2)});
        chunk(png, "tRNS", new byte[] {0});
        chunk(png, "IDAT", stored(raw));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** A zlib stream of stored (uncompressed) deflate blocks. */
    private static byte[] stored(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x78);
        out.write(0x01);
        int offset = 0;
        do {
            int length = Math.min(65535, data.length - offset);
            out.write(offset + length == data.length ? 1 : 0);
            out.write(length);
            out.write(length >> 8);
            out.write(~length);
            out.write(~length >> 8);
            out.write(data, offset, length);
            offset += length;
        } while (offset < data.length);
        Adler32 adler = new Adler32();
        adler.update(data);
        long sum = adler.getValue();
        for (int shift = 24; shift >= 0; shift -= 8) out.write((int) (sum >> shift));
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
