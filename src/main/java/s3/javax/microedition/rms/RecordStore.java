package s3.javax.microedition.rms;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import xyz.torravia.multi.endpoint.HostEndpointSettings;
import xyz.torravia.multi.resources.SharedRecordRoutes;

/**
 * {@code javax.microedition.rms.RecordStore} — single-record persistence:
 * each store holds exactly one fixed record id (1), kept as the file
 * {@code <root>/<store>/1}.
 *
 * <p>The root is {@link #configureRoot(Path)} if set, else the {@code nso.rms.dir}
 * system property, else {@code rms} under the host-endpoint data directory.
 * Names routed by {@link SharedRecordRoutes} are stored in a shared slot
 * directory instead.
 *
 * <p>Writes go to a temp file that is then moved over the record (atomically
 * where supported); {@link #closeRecordStore()} is a no-op.
 */
public final class RecordStore {

    private static final Object LOCK = new Object();
    /** The single fixed record id this store holds. */
    private static final String RECORD = "1";

    private static volatile Path explicitRoot;
    /** Map from store name to shared-slot directory. */
    private static volatile SharedRecordRoutes sharedRoutes;

    private final Path dir;
    private final boolean shared;

    private RecordStore(Path dir, boolean shared) {
        this.dir = dir;
        this.shared = shared;
    }

    /**
     * Operation lock: the shared file monitor for routed stores, the local
     * monitor otherwise.
     */
    private Object lock() {
        // Routed stores use the process-shared file monitor so they serialise with openShared,
        // deleteShared and adoption.
        return shared ? SharedRecordRoutes.fileLock() : LOCK;
    }

    /** Configure the storage root before any RecordStore opens. */
    public static void configureRoot(Path newRoot) {
        if (newRoot == null) {
            throw new IllegalArgumentException("newRoot must not be null");
        }
        explicitRoot = newRoot;
    }

    /** Testing seam: drop the configured root and routes so resolution falls back. */
    static void resetRootForTests() {
        explicitRoot = null;
        sharedRoutes = null;
    }

    /**
     * Configure the shared route map. While configured, routed store names
     * operate on a shared slot directory instead of the local root
     * (see {@link SharedRecordRoutes}).
     */
    public static void configureSharedRoutes(SharedRecordRoutes routes) {
        sharedRoutes = routes;
    }

    /** The routed shared store directory for {@code name}, or null to stay local. */
    private static Path routedDir(String name) {
        SharedRecordRoutes routes = sharedRoutes;
        return routes == null ? null : routes.route(name);
    }

    private static Path root() {
        Path explicit = explicitRoot;
        if (explicit != null) {
            return explicit;
        }
        String override = System.getProperty("nso.rms.dir");
        if (override != null && !override.isEmpty()) {
            return Paths.get(override);
        }
        return HostEndpointSettings.current()
                .resolveDataDir(Paths.get(System.getProperty("user.home")))
                .resolve("rms");
    }

    private static Path storeDir(String name) throws RecordStoreException {
        // Rejecting separators and a leading dot keeps the name a single child of the root. This
        // rules out ".", ".." and hidden entries.
        if (name == null || name.isEmpty()
                || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            throw new RecordStoreException("invalid record store name: " + name);
        }
        return root().resolve(name);
    }

    public static RecordStore openRecordStore(String name, boolean createIfNecessary)
            throws RecordStoreException {
        // Routing is checked before validation, but storeDir is still called on the routed path,
        // so invalid names fail there too.
        Path routed = routedDir(name);
        if (routed != null) {
            return openShared(name, storeDir(name), routed, createIfNecessary);
        }
        synchronized (LOCK) {
            Path dir = storeDir(name);
            if (!Files.isDirectory(dir)) {
                if (!createIfNecessary) {
                    throw new RecordStoreException("no such record store: " + name);
                }
                try {
                    createStoreDirectory(dir);
                } catch (IOException e) {
                    throw new RecordStoreException(
                            "cannot create record store " + name + ": " + e.getMessage());
                }
            } else {
                // A failure here only logs a warning, so opening an existing store never fails on
                // permissions.
                hardenExisting(dir);
            }
            return new RecordStore(dir, false);
        }
    }

    /** True when the storage root is not the {@code nso.rms.dir} override, so we may restrict it. */
    private static boolean rootIsOurs() {
        // An explicit root counts as ours even though it is supplied from outside.
        if (explicitRoot != null) {
            return true;
        }
        String override = System.getProperty("nso.rms.dir");
        return override == null || override.isEmpty();
    }

    /**
     * Create the store directory as a private directory, or, when that fails
     * (see {@link RmsPermissions}), fall back to a plain directory so no
     * write is blocked.
     */
    private static void createStoreDirectory(Path dir) throws IOException {
        try {
            if (rootIsOurs()) {
                // Only a root this code chose is tightened. A user-supplied nso.rms.dir keeps its
                // permissions.
                RmsPermissions.ensurePrivateDirectory(root());
            } else {
                Files.createDirectories(root());
            }
            RmsPermissions.ensurePrivateDirectory(dir);
        } catch (RuntimeException | LinkageError e) {
            RmsPermissions.warnOnce(dir, e);
            Files.createDirectories(dir);
        }
    }

    /**
     * Best-effort re-harden of an existing store and its record file on open.
     * Never throws: a failure only logs a warning.
     */
    private static void hardenExisting(Path dir) {
        try {
            if (rootIsOurs()) {
                RmsPermissions.ensurePrivateDirectory(root());
            }
            RmsPermissions.ensurePrivateDirectory(dir);
            RmsPermissions.restrictExistingFile(dir.resolve(RECORD));
        } catch (IOException | RuntimeException | LinkageError e) {
            RmsPermissions.warnOnce(dir, e);
        }
    }

    public static void deleteRecordStore(String name) throws RecordStoreException {
        Path routed = routedDir(name);
        if (routed != null) {
            deleteShared(name, storeDir(name), routed);
            return;
        }
        synchronized (LOCK) {
            Path dir = storeDir(name);
            if (!Files.exists(dir)) {
                throw new RecordStoreException("no such record store: " + name);
            }
            try (Stream<Path> walk = Files.walk(dir)) {
                // Reverse order deletes files before their directories. Individual delete failures
                // are ignored.
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new RecordStoreException(
                        "cannot delete record store " + name + ": " + e.getMessage());
            }
        }
    }

    public int getNumRecords() {
        synchronized (lock()) {
            // The presence of the single record file is the whole record count.
            return Files.isRegularFile(dir.resolve(RECORD)) ? 1 : 0;
        }
    }

    public int getNextRecordID() {
        // This is 2 once the record exists. addRecord nonetheless always writes to id 1.
        return getNumRecords() + 1;
    }

    /** Every add lands on the single fixed record id (1). */
    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        // addRecord overwrites the existing record and never appends.
        write(data, offset, numBytes);
        return 1;
    }

    public void setRecord(int recordId, byte[] data, int offset, int numBytes)
            throws RecordStoreException {
        requireRecordOne(recordId);
        write(data, offset, numBytes);
    }

    public byte[] getRecord(int recordId) throws RecordStoreException {
        requireRecordOne(recordId);
        synchronized (lock()) {
            Path file = dir.resolve(RECORD);
            if (!Files.isRegularFile(file)) {
                throw new RecordStoreException("record not found: "
                        + dir.getFileName() + "#" + recordId);
            }
            try {
                return Files.readAllBytes(file);
            } catch (IOException e) {
                throw new RecordStoreException("cannot read "
                        + dir.getFileName() + ": " + e.getMessage());
            }
        }
    }

    public int getRecord(int recordId, byte[] buffer, int offset) throws RecordStoreException {
        byte[] value = getRecord(recordId);
        // The buffer must fit the whole record from offset. Otherwise arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(value, 0, buffer, offset, value.length);
        return value.length;
    }

    public int getRecordSize(int recordId) throws RecordStoreException {
        return getRecord(recordId).length;
    }

    /** No-op: every write is complete on disk when {@link #write} returns. */
    public void closeRecordStore() {
    }

    private static void requireRecordOne(int recordId) throws RecordStoreException {
        if (recordId != 1) {
            throw new RecordStoreException(
                    "only record id 1 is supported, got " + recordId);
        }
    }

    // -- Routed store --
    //
    // Everything below runs only for names that SharedRecordRoutes maps to a
    // shared slot directory. Every operation holds the shared file lock.

    private static RecordStore openShared(String name, Path local, Path shared,
                                          boolean createIfNecessary) throws RecordStoreException {
        synchronized (SharedRecordRoutes.fileLock()) {
            // Adoption runs before the existence check, so a legacy record can make a missing
            // shared store appear and satisfy createIfNecessary=false.
            adoptSlotRecord(local, shared);
            try {
                if (!Files.isDirectory(shared)) {
                    if (!createIfNecessary) {
                        throw new RecordStoreException("no such record store: " + name);
                    }
                    ensureSharedDirectory(shared);
                } else {
                    ensureSharedDirectory(shared);
                    // Re-hardening the record file here may throw IOException, which is reported
                    // as a create failure.
                    RmsPermissions.restrictExistingFile(shared.resolve(RECORD));
                }
            } catch (IOException e) {
                throw new RecordStoreException(
                        "cannot create record store " + name + ": " + e.getMessage());
            }
            return new RecordStore(shared, true);
        }
    }

    private static void deleteShared(String name, Path local, Path shared)
            throws RecordStoreException {
        synchronized (SharedRecordRoutes.fileLock()) {
            if (!Files.exists(shared) && !Files.exists(local)) {
                throw new RecordStoreException("no such record store: " + name);
            }
            // Wipe both directories, and the slot-N legacy records, so a leftover
            // local copy cannot be adopted again on the next open.
            for (Path target : new Path[] { shared, local }) {
                if (Files.exists(target)) {
                    try (Stream<Path> walk = Files.walk(target)) {
                        walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                    } catch (IOException e) {
                        throw new RecordStoreException(
                                "cannot delete record store " + name + ": " + e.getMessage());
                    }
                }
            }
            Path legacy;
            while ((legacy = newestLegacyRecord(local, shared)) != null) {
                try {
                    Files.deleteIfExists(legacy);
                } catch (IOException e) {
                    throw new RecordStoreException(
                            "cannot delete record store " + name + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * When the shared slot has no record yet, copy in the newest legacy record
     * (see {@link #newestLegacyRecord}). The legacy file is left untouched.
     */
    private static void adoptSlotRecord(Path local, Path shared) {
        // Adoption never overwrites a shared record that already exists.
        if (Files.isRegularFile(shared.resolve(RECORD))) {
            return;
        }
        Path source = newestLegacyRecord(local, shared);
        if (source == null) {
            return;
        }
        try {
            byte[] bytes = Files.readAllBytes(source);
            ensureSharedDirectory(shared);
            writeRecordFile(shared, bytes, 0, bytes.length);
            System.err.println("[rms] adopted legacy character record from " + source);
        } catch (IOException | RuntimeException e) {
            RmsPermissions.warnOnce(shared, e);
        }
    }

    /**
     * The newest record among the local store and every
     * {@code slot-N/rms/<store>/1} found next to the shared directory's
     * ancestors; equal modification times are broken by the greater path.
     */
    private static Path newestLegacyRecord(Path local, Path shared) {
        Path best = Files.isRegularFile(local.resolve(RECORD))
                ? local.resolve(RECORD) : null;
        Path sharedRoot = shared.getParent();
        // This climbs three levels above the shared store directory. The parent of that level is
        // the directory listed for slot-* siblings.
        for (int i = 0; sharedRoot != null && i < 2; i++) {
            sharedRoot = sharedRoot.getParent();
        }
        // If the path is too shallow, only the local record is considered.
        if (sharedRoot == null || sharedRoot.getParent() == null) {
            return best;
        }
        Path editionRoot = sharedRoot.getParent();
        try (Stream<Path> entries = Files.list(editionRoot)) {
            for (Path entry : (Iterable<Path>) entries::iterator) {
                if (!Files.isDirectory(entry)
                        || !entry.getFileName().toString().startsWith("slot-")) {
                    continue;
                }
                Path candidate = entry.resolve("rms").resolve(local.getFileName())
                        .resolve(RECORD);
                // Strictly newer, or equal-mtime with a greater path, so the
                // listing order cannot change the result on a tie.
                if (Files.isRegularFile(candidate) && (best == null
                        || Files.getLastModifiedTime(candidate).toMillis()
                        > Files.getLastModifiedTime(best).toMillis()
                        || (Files.getLastModifiedTime(candidate).toMillis()
                                == Files.getLastModifiedTime(best).toMillis()
                            && candidate.toString().compareTo(best.toString()) > 0))) {
                    best = candidate;
                }
            }
        } catch (IOException e) {
            RmsPermissions.warnOnce(shared, e);
        }
        return best;
    }

    /** Provision a shared store directory, each level from the shared root made private. */
    private static void ensureSharedDirectory(Path dir) throws IOException {
        // Only reached when routes are configured. openShared is called only after routedDir
        // matched.
        SharedRecordRoutes routes = sharedRoutes;
        try {
            Path current = routes.sharedRoot();
            RmsPermissions.ensurePrivateDirectory(current);
            // Each path segment below the shared root is made private, not just the leaf.
            for (Path part : current.relativize(dir)) {
                current = current.resolve(part);
                RmsPermissions.ensurePrivateDirectory(current);
            }
        } catch (RuntimeException | LinkageError e) {
            RmsPermissions.warnOnce(dir, e);
            Files.createDirectories(dir);
        }
    }

    /** Write the record under this store's lock. */
    private void write(byte[] data, int offset, int numBytes) throws RecordStoreException {
        synchronized (lock()) {
            try {
                writeRecordFile(dir, data, offset, numBytes);
            } catch (IOException e) {
                throw new RecordStoreException(
                        "cannot write " + dir.getFileName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Temp-file-and-move write of {@code data} into {@code dir/1}. Permissions
     * are restricted via {@link RmsPermissions}; if that fails, falls back to a
     * plain write with a one-shot warning.
     */
    private static void writeRecordFile(Path dir, byte[] data, int offset, int numBytes)
            throws IOException {
        Path target = dir.resolve(RECORD);
        Path tmp = dir.resolve(RECORD + ".tmp");
        // The slice is copied up front, so a bad offset or length fails before any file is
        // touched.
        byte[] slice = new byte[numBytes];
        System.arraycopy(data, offset, slice, 0, numBytes);
        try {
            RmsPermissions.ensurePrivateDirectory(dir);
            RmsPermissions.createPrivateFile(tmp);
        } catch (RuntimeException | LinkageError e) {
            // On fallback the temp file is created plainly by Files.write below.
            RmsPermissions.warnOnce(dir, e);
            Files.createDirectories(dir);
        }
        // Writing to the temp file first means a crash leaves the previous record intact.
        Files.write(tmp, slice);
        try {
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // Without atomic move support the replace is still a single move, but atomicity is not
            // guaranteed.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
