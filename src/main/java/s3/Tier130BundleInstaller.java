/*
 * Makes sure every asset the contract lists is present and verified in the store for one zoom
 * level, then marks that zoom ready. install first checks each stored asset and then picks one of
 * three paths: mark ready at once when all pass, stream the whole bundle when none pass, or fetch
 * only the failing assets one by one. Every byte array read or written goes through matches, which
 * compares its length, PNG dimensions and SHA-256 hex with the contract. The boolean array filled
 * by inspectLocal is shared by the later steps and drives the progress reports and the final
 * readiness check.
 */
package s3;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Validates and installs the complete Tier130 resource bundle, or repairs
 * individual missing assets when some are already valid locally.
 */
public final class Tier130BundleInstaller {
    /**
     * Result codes returned by install: the single success value is positive and each kind of
     * failure is a distinct negative number.
     */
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
        // Zoom is normalized once here so store, source and contract lookups all use the same
        // value; a null contract falls back to the shared manifest-backed default.
        this.zoom = Tier130ResourceManifest.normalizeZoom(zoom);
        this.store = store;
        this.source = source;
        this.listener = listener;
        this.contract = contract == null ? GENERATED_CONTRACT : contract;
    }

    public int install() {
        // Without a store or source nothing can be checked or fetched, so this is reported as a
        // source failure.
        if (store == null || source == null) {
            return SOURCE_FAILURE;
        }
        // Local assets are counted first. With 148 assets, 148 valid goes straight to markReady, 0
        // valid downloads the bundle, and 140 valid repairs only the other 8.
        boolean[] valid = new boolean[contract.assetCount()];
        int validCount = inspectLocal(valid);
        progress(validCount);
        if (validCount == contract.assetCount()) {
            // markReady returning false is reported as a storage failure even though every asset
            // passed.
            return store.markReady(zoom) ? READY : STORAGE_FAILURE;
        }
        if (validCount == 0) {
            return installBundle(valid);
        }
        return repairMissing(valid);
    }

    /**
     * Fills valid by position in the contract, not by id, and returns how many stored assets pass
     * matches; a missing asset (null bytes) simply counts as invalid.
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
        InputStream input = null;
        try {
            // Any exception or a null stream while opening the bundle counts as a source failure,
            // before any byte is examined.
            input = source.openBundle(zoom);
        } catch (Exception bundleAcquisitionFailed) {
            return SOURCE_FAILURE;
        }
        if (input == null) {
            return SOURCE_FAILURE;
        }

        try {
            // DataInputStream reads each int as four big-endian bytes, and input that ends early
            // raises an IOException, which is mapped to INVALID_BUNDLE below.
            DataInputStream in = new DataInputStream(input);
            // Header: magic, format version, zoom, asset count.
            if (in.readInt() != 1412510512
                    || in.readInt() != 1
                    || in.readInt() != zoom
                    || in.readInt() != contract.assetCount()) {
                return INVALID_BUNDLE;
            }
            // Entries must arrive in contract order, each as id, length and payload. The declared
            // length must equal the expected size before the buffer is allocated, so a length
            // taken from the stream never sizes an array on its own.
            for (int i = 0; i < contract.assetCount(); i++) {
                int id = in.readInt();
                int length = in.readInt();
                if (id != contract.idAt(i)
                        || length != contract.expectedBytes(id, zoom)) {
                    return INVALID_BUNDLE;
                }
                byte[] bytes = new byte[length];
                readFully(in, bytes);
                if (!matches(id, bytes)) {
                    return INVALID_BUNDLE;
                }
                // Each asset is written and re-verified as soon as it is read, so a later failure
                // leaves the earlier assets stored; a following install finds them valid and takes
                // the repair path.
                if (!persist(id, bytes)) {
                    return STORAGE_FAILURE;
                }
                valid[i] = true;
                // This path only runs when no asset was valid, so i + 1 equals the number of valid
                // assets so far.
                progress(i + 1);
            }
            // Any byte after the last entry makes the whole bundle invalid.
            if (in.read() != -1) {
                return INVALID_BUNDLE;
            }
            return allReady(valid) && store.markReady(zoom)
                    ? READY : STORAGE_FAILURE;
        } catch (IOException truncatedBundle) {
            // Truncated or unreadable input counts as a bad bundle, and so does any other
            // exception thrown while parsing.
            return INVALID_BUNDLE;
        } catch (Exception malformedBundle) {
            return INVALID_BUNDLE;
        } finally {
            // Runs on every return, including the early INVALID_BUNDLE and STORAGE_FAILURE returns
            // inside the loop.
            close(input);
        }
    }

    /**
     * Fetches each asset still marked invalid through its own stream and stops at the first
     * failure. An exception from openAsset is a source failure, while a null stream reaches
     * readAsset and is reported as INVALID_BUNDLE.
     */
    private int repairMissing(boolean[] valid) {
        for (int i = 0; i < valid.length; i++) {
            if (valid[i]) {
                continue;
            }
            int id = contract.idAt(i);
            InputStream input = null;
            try {
                input = source.openAsset(zoom, id);
            } catch (Exception assetAcquisitionFailed) {
                return SOURCE_FAILURE;
            }
            try {
                byte[] bytes = readAsset(input, contract.expectedBytes(id, zoom));
                if (!matches(id, bytes)) {
                    return INVALID_BUNDLE;
                }
                if (!persist(id, bytes)) {
                    return STORAGE_FAILURE;
                }
                valid[i] = true;
                // Progress is recounted rather than taken from the loop index, because valid
                // already holds the assets that passed locally.
                progress(countValid(valid));
            } catch (IOException invalidAsset) {
                return INVALID_BUNDLE;
            } finally {
                close(input);
            }
        }
        return allReady(valid) && store.markReady(zoom)
                ? READY : STORAGE_FAILURE;
    }

    /**
     * Reads exactly expectedLength bytes and requires end of stream right after them; a
     * non-positive expected length is rejected before any allocation.
     */
    private static byte[] readAsset(InputStream input, int expectedLength)
            throws IOException {
        if (input == null || expectedLength <= 0) {
            throw new IOException("missing asset");
        }
        byte[] bytes = new byte[expectedLength];
        readFully(input, bytes);
        if (input.read() != -1) {
            throw new IOException("asset has trailing bytes");
        }
        return bytes;
    }

    /**
     * Fills the whole array or throws. A bulk read that returns 0 falls back to a single-byte read
     * so the loop cannot spin without progress, and -1 from either read means the stream ended
     * early.
     */
    private static void readFully(InputStream in, byte[] bytes)
            throws IOException {
        int offset = 0;
        while (offset < bytes.length) {
            int read = in.read(bytes, offset, bytes.length - offset);
            if (read < 0) {
                throw new IOException("truncated resource");
            }
            if (read == 0) {
                int next = in.read();
                if (next < 0) {
                    throw new IOException("truncated resource");
                }
                bytes[offset++] = (byte) next;
            } else {
                offset += read;
            }
        }
    }

    /**
     * Checks in order of cost: exact length, then PNG width and height from
     * Tier130SkillCache.pngDimensions, then the SHA-256 hex string; a null expected hash never
     * matches.
     */
    private boolean matches(int id, byte[] bytes, int targetZoom) {
        if (bytes == null
                || bytes.length != contract.expectedBytes(id, targetZoom)) {
            return false;
        }
        int[] dimensions = Tier130SkillCache.pngDimensions(bytes);
        if (dimensions == null
                || dimensions[0] != contract.expectedWidth(id, targetZoom)
                || dimensions[1] != contract.expectedHeight(id, targetZoom)) {
            return false;
        }
        String expected = contract.expectedHash(id, targetZoom);
        return expected != null && expected.equals(Tier130Sha256.hex(
                Tier130Sha256.digest(bytes)));
    }

    private boolean matches(int id, byte[] bytes) {
        return matches(id, bytes, zoom);
    }

    /**
     * Reading the bytes back after the write makes the store show it kept the exact bytes; a write
     * that reports success but stores different data still fails here.
     */
    private boolean persist(int id, byte[] bytes) {
        return store.write(zoom, id, bytes)
                && matches(id, store.read(zoom, id));
    }

    /**
     * Final gate before markReady; an empty array counts as all ready.
     */
    private static boolean allReady(boolean[] valid) {
        for (int i = 0; i < valid.length; i++) {
            if (!valid[i]) {
                return false;
            }
        }
        return true;
    }

    private static int countValid(boolean[] valid) {
        int count = 0;
        for (int i = 0; i < valid.length; i++) {
            if (valid[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * The listener is optional, and total is always the contract's asset count.
     */
    private void progress(int completed) {
        if (listener != null) {
            listener.onProgress(completed, contract.assetCount());
        }
    }

    /**
     * Shared default used when no contract is passed to the constructor.
     */
    private static final Tier130ResourceContract GENERATED_CONTRACT =
            new Tier130GeneratedContract();

    /**
     * Close failures are swallowed so they never replace the result already chosen.
     */
    private static void close(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (Exception ignored) {
            }
        }
    }
}
