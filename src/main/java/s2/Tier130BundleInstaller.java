/*
 * Brings the stored assets for one normalized zoom level into line with the contract, then marks
 * that zoom ready. install checks each stored asset, then marks ready when all pass, downloads the
 * whole bundle when none pass, or fetches only the failing assets one by one. Each asset is
 * checked for length, PNG dimensions and SHA-256 hash before and after writing. A boolean array
 * indexed like the contract records which assets are good.
 */
package s2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Tier130BundleInstaller {
    public static final int READY = 1;
    public static final int SOURCE_FAILURE = -1;
    public static final int INVALID_BUNDLE = -2;
    public static final int STORAGE_FAILURE = -3;

    private final int zoom;
    private final Tier130ResourceStore store;
    private final Tier130ResourceSource source;
    private final Tier130InstallListener listener;
    private final Tier130ResourceContract contract;

    public Tier130BundleInstaller(int zoom, Tier130ResourceStore store,
                                   Tier130ResourceSource source, Tier130InstallListener listener) {
        this(zoom, store, source, listener, null);
    }

    public Tier130BundleInstaller(int zoom, Tier130ResourceStore store,
                                   Tier130ResourceSource source, Tier130InstallListener listener,
                                   Tier130ResourceContract contract) {
        // Zoom is normalized once here, so every store, source and manifest call uses the same
        // value.
        this.zoom = Tier130ResourceManifest.normalizeZoom(zoom);
        this.store = store;
        this.source = source;
        this.listener = listener;
        this.contract = contract == null ? GENERATED_CONTRACT : contract;
    }

    public int install() {
        // Without a store or source nothing can be checked or fetched, so this returns before any
        // listener call.
        if (store == null || source == null) return SOURCE_FAILURE;
        boolean[] valid = new boolean[contract.assetCount()];
        int validCount = inspectLocal(valid);
        progress(validCount);
        // With the generated contract of 148 assets, 148 valid marks ready at once, 0 valid
        // downloads the bundle, and 140 valid fetches only the other 8.
        if (validCount == contract.assetCount()) {
            return store.markReady(zoom) ? READY : STORAGE_FAILURE;
        }
        if (validCount == 0) return installBundle(valid);
        return repairMissing(valid);
    }

    /**
     * Fills valid by contract index and counts the stored assets that pass matches; a null read
     * simply counts as invalid.
     */
    private int inspectLocal(boolean[] valid) {
        int count = 0;
        for (int i = 0; i < valid.length; i++) {
            int id = contract.idAt(i);
            byte[] bytes = store.read(zoom, id);
            if (matches(id, bytes)) {
                valid[i] = true;
                count++;
            }
        }
        return count;
    }

    private int installBundle(boolean[] valid) {
        InputStream raw;
        try {
            raw = source.openBundle(zoom);
        } catch (Exception sourceFailure) {
            return SOURCE_FAILURE;
        }
        if (raw == null) return SOURCE_FAILURE;

        try {
            DataInputStream in = new DataInputStream(raw);
            // Header: magic, format version, zoom, asset count.
            if (in.readInt() != 1412510512
                    || in.readInt() != 1
                    || in.readInt() != zoom
                    || in.readInt() != contract.assetCount()) {
                return INVALID_BUNDLE;
            }

            // Entries must come in contract order, each with exactly the expected length, so a
            // reordered or resized entry is rejected before its bytes are allocated.
            for (int i = 0; i < contract.assetCount(); i++) {
                int id = in.readInt();
                int length = in.readInt();
                if (id != contract.idAt(i) || length != contract.expectedBytes(id, zoom)) {
                    return INVALID_BUNDLE;
                }
                byte[] bytes = new byte[length];
                readFully(in, bytes);
                if (!matches(id, bytes)) return INVALID_BUNDLE;
                // Each asset is persisted as soon as it verifies, so after a later failure the
                // written ones stay valid and the next install takes the repair path.
                if (!persist(id, bytes)) return STORAGE_FAILURE;
                valid[i] = true;
                progress(i + 1);
            }
            if (in.read() != -1) return INVALID_BUNDLE;
        } catch (IOException invalidBundle) {
            return INVALID_BUNDLE;
        } catch (Exception invalidBundle) {
            return INVALID_BUNDLE;
        } finally {
            close(raw);
        }
        return allReady(valid) && store.markReady(zoom) ? READY : STORAGE_FAILURE;
    }

    /**
     * Fetches each invalid asset on its own stream; the first failure ends the pass with its code,
     * and earlier repairs stay stored.
     */
    private int repairMissing(boolean[] valid) {
        for (int i = 0; i < valid.length; i++) {
            if (valid[i]) continue;
            int id = contract.idAt(i);
            InputStream raw;
            try {
                raw = source.openAsset(zoom, id);
            } catch (Exception sourceFailure) {
                return SOURCE_FAILURE;
            }
            try {
                byte[] bytes = readAsset(raw, contract.expectedBytes(id, zoom));
                if (!matches(id, bytes)) return INVALID_BUNDLE;
                if (!persist(id, bytes)) return STORAGE_FAILURE;
                valid[i] = true;
                // Counts every valid asset, including those found locally, not only those fetched
                // in this pass.
                progress(countValid(valid));
            } catch (IOException invalidAsset) {
                return INVALID_BUNDLE;
            } finally {
                close(raw);
            }
        }
        return allReady(valid) && store.markReady(zoom) ? READY : STORAGE_FAILURE;
    }

    /**
     * Requires exactly expectedLength bytes followed by end of stream; a null stream or a
     * non-positive length counts as a missing asset.
     */
    private static byte[] readAsset(InputStream in, int expectedLength) throws IOException {
        if (in == null || expectedLength <= 0) throw new IOException("missing asset");
        byte[] bytes = new byte[expectedLength];
        readFully(in, bytes);
        if (in.read() != -1) throw new IOException("asset has trailing bytes");
        return bytes;
    }

    /**
     * A zero-byte read is followed by a single-byte read that either advances or reports end of
     * stream, so the loop cannot spin.
     */
    private static void readFully(InputStream in, byte[] bytes) throws IOException {
        int offset = 0;
        while (offset < bytes.length) {
            int read = in.read(bytes, offset, bytes.length - offset);
            if (read < 0) throw new IOException("truncated resource");
            if (read == 0) {
                int next = in.read();
                if (next < 0) throw new IOException("truncated resource");
                bytes[offset++] = (byte) next;
            } else {
                offset += read;
            }
        }
    }

    /**
     * Checks run cheapest first: length, then PNG header size, then hash; an asset with no
     * expected hash never matches.
     */
    private boolean matches(int id, byte[] bytes, int targetZoom) {
        if (bytes == null
                || bytes.length != contract.expectedBytes(id, targetZoom)) return false;
        int[] dimensions = Tier130SkillCache.pngDimensions(bytes);
        if (dimensions == null
                || dimensions[0] != contract.expectedWidth(id, targetZoom)
                || dimensions[1] != contract.expectedHeight(id, targetZoom)) return false;
        String hash = contract.expectedHash(id, targetZoom);
        return hash != null && hash.equals(
                Tier130Sha256.hex(Tier130Sha256.digest(bytes)));
    }

    private boolean matches(int id, byte[] bytes) {
        return matches(id, bytes, zoom);
    }

    private boolean persist(int id, byte[] bytes) {
        // The write is read back and verified, so a store that returns different bytes counts as a
        // storage failure.
        return store.write(zoom, id, bytes) && matches(id, store.read(zoom, id));
    }

    private static boolean allReady(boolean[] valid) {
        for (int i = 0; i < valid.length; i++) if (!valid[i]) return false;
        return true;
    }

    private static int countValid(boolean[] valid) {
        int count = 0;
        for (int i = 0; i < valid.length; i++) if (valid[i]) count++;
        return count;
    }

    private void progress(int completed) {
        if (listener != null) listener.onProgress(completed, contract.assetCount());
    }

    private static final Tier130ResourceContract GENERATED_CONTRACT =
            new Tier130GeneratedContract();

    private static void close(InputStream in) {
        if (in != null) try { in.close(); } catch (Exception ignored) {}
    }
}
