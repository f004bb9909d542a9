/*
 * Maps record-store names found under a numbered slot's rms directory onto paths in a shared
 * folder beside the slots, so every slot of one edition uses the same files. The forSlotRoot
 * factory first derives the shared root from the slot path and rejects any path of another shape.
 * route then classifies a name with the two static predicates and nests it under a category folder
 * and the current server id. Names that fit neither category route to null.
 */
package xyz.torravia.multi.resources;

import java.nio.file.Path;
import java.util.Objects;
import java.util.function.IntSupplier;

/**
 * Routes known character and pack record stores from a slot's rms directory
 * into the edition-wide shared storage, keyed by server id.
 *
 * <p>
 * Character stores must carry a known prefix followed by exactly eight
 * lowercase hex characters. Names that match neither category return null.
 */
public final class SharedRecordRoutes {
    /**
     * Every recognized store name must start with this prefix; both predicates compare only what
     * follows it.
     */
    private static final String STORE_PREFIX = "nsoc";

    private static final String[] CHARACTER_PREFIXES = {
        "CharAutoCfg", "PotentialAllocCfg", "AutoLedger", "MenuHDTgl",
        "MenuHDSched", "atfilt", "custfiltc", "isShow", "nhaynhay",
        "nstconnect", "nstglv", "autoatt", "autodd", "autoanv",
        "nstvacuum", "nstpickrange", "nsttargetmob"
    };
    private static final String[] PACK_NAMES = {
        "data", "dataVersion", "item", "itemVersion", "map", "mapVersion",
        "skill", "skillnhanban", "skillVersion", "nj_arrow", "nj_effect",
        "nj_image", "nj_part", "nj_skill"
    };
    /**
     * A pack name may also be one of these prefixes followed by at least one more character.
     */
    private static final String[] PACK_NAME_PREFIXES = {
        "t130r2_", "ImgEffect "
    };
    private static final int HEX_TAIL = 8;
    /**
     * Static, so one object serves every instance; this class never synchronizes on it, so only
     * callers that lock on fileLock() are serialized.
     */
    private static final Object FILE_LOCK = new Object();

    private final Path sharedRoot;
    /**
     * Read on each route call rather than once, so a later change of server id sends new lookups
     * to a different folder.
     */
    private final IntSupplier serverId;

    private SharedRecordRoutes(Path sharedRoot, IntSupplier serverId) {
        this.sharedRoot = sharedRoot;
        this.serverId = serverId;
    }

    /** Resolves the shared root from <code>.../&lt;edition&gt;/slot-N/rms</code>. */
    public static SharedRecordRoutes forSlotRoot(Path slotRoot,
                                                 IntSupplier serverId) {
        Objects.requireNonNull(serverId, "serverId");
        Path root = sharedRootFor(slotRoot);
        // Returns null instead of an instance when the slot path does not have the expected shape.
        return root == null ? null : new SharedRecordRoutes(root, serverId);
    }

    /**
     * Example: a/ed/slot-3/rms gives a/ed/shared, while slot-3a/rms, slot-/rms, or a last segment
     * other than rms all give null.
     */
    public static Path sharedRootFor(Path slotRoot) {
        if (slotRoot == null || slotRoot.getFileName() == null
                || !"rms".equals(slotRoot.getFileName().toString())) {
            return null;
        }
        Path slotDir = slotRoot.getParent();
        if (slotDir == null || slotDir.getFileName() == null) {
            return null;
        }
        String slotName = slotDir.getFileName().toString();
        // The length test rejects a bare "slot-", so at least one digit must follow it.
        if (!slotName.startsWith("slot-")
                || slotName.length() == "slot-".length()) {
            return null;
        }
        for (int i = "slot-".length(); i < slotName.length(); i++) {
            char c = slotName.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
        }
        Path editionDir = slotDir.getParent();
        // A relative path such as slot-1/rms has no folder above the slot and yields null.
        return editionDir == null ? null : editionDir.resolve("shared");
    }

    /**
     * Character stores go to characters/<serverId>/<name> and pack stores to
     * packs/<serverId>/<name>, with the character test tried first; any other name, null included,
     * returns null.
     */
    public Path route(String storeName) {
        if (isCharacterStore(storeName)) {
            return sharedRoot.resolve("characters")
                    .resolve(Integer.toString(serverId.getAsInt()))
                    .resolve(storeName);
        }
        if (isPackStore(storeName)) {
            return sharedRoot.resolve("packs")
                    .resolve(Integer.toString(serverId.getAsInt()))
                    .resolve(storeName);
        }
        return null;
    }

    public Path sharedRoot() {
        return sharedRoot;
    }

    /** Process-wide lock shared by every route instance. */
    public static Object fileLock() {
        return FILE_LOCK;
    }

    /**
     * Example: "nsoc" plus "autoatt" gives tail 11, so "nsocautoatt0a1b2c3d" (19 chars) matches,
     * while uppercase hex or a seven-char suffix fails; the exact length test also stops a short
     * prefix from matching a longer name.
     */
    public static boolean isCharacterStore(String storeName) {
        if (storeName == null || !storeName.startsWith(STORE_PREFIX)) {
            return false;
        }
        for (String prefix : CHARACTER_PREFIXES) {
            int tail = STORE_PREFIX.length() + prefix.length();
            if (storeName.length() == tail + HEX_TAIL
                    && storeName.startsWith(prefix, STORE_PREFIX.length())
                    && isLowerHex(storeName, tail)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackStore(String storeName) {
        if (storeName == null || !storeName.startsWith(STORE_PREFIX)) {
            return false;
        }
        // The startsWith check above guarantees this substring start is in range.
        String name = storeName.substring(STORE_PREFIX.length());
        for (String pack : PACK_NAMES) {
            if (name.equals(pack)) {
                return true;
            }
        }
        for (String prefix : PACK_NAME_PREFIXES) {
            // The length test means a prefix alone, such as "nsoct130r2_", is not a pack.
            if (name.startsWith(prefix) && name.length() > prefix.length()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks from the given index to the end; an empty range returns true, which is why the caller
     * tests the length first.
     */
    private static boolean isLowerHex(String s, int from) {
        for (int i = from; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f'))) {
                return false;
            }
        }
        return true;
    }
}
