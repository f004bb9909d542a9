package s2.javax.microedition.rms;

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

/** RMS record store backed by {@code <dataDir>/rms/<name>/1}.
 *
 * Per-store directory + one record file; writes go to a tmp file and are
 * renamed into place so a record is never half-written. */
public final class RecordStore {

    private static final Object LOCK = new Object();
    private static final String RECORD = "1";

    /**
     * The explicitly configured store root, if any. Ranks above the
     * {@code nso.rms.dir} override and the endpoint settings.
     *
     * <p>{@code volatile} so a root installed on one thread is seen by store
     * opens on another.
     */
    private static volatile Path explicitRoot;

    /**
     * Installs an explicit RMS store root, overriding the {@code nso.rms.dir}
     * system property and the endpoint settings. Later calls replace the root.
     */
    public static void configureRoot(Path newRoot) {
        if (newRoot == null) {
            throw new IllegalArgumentException("newRoot must not be null");
        }
        explicitRoot = newRoot;
    }

    /** Test-only: removes an explicitly configured root and the shared routes
     *  so later opens fall back to the system property / endpoint default. */
    static void resetRootForTests() {
        explicitRoot = null;
        // Clearing the routes as well keeps one test's routing from leaking into later opens.
        sharedRoutes = null;
    }

    /**
     * The shared record routes: store names routed here are opened from a
     * shared directory instead of the local root. The default (null) routes
     * nothing.
     */
    private static volatile SharedRecordRoutes sharedRoutes;

    /**
     * Installs the shared record routes.
     */
    public static void configureSharedRoutes(SharedRecordRoutes routes) {
        sharedRoutes = routes;
    }

    /** The routed shared dir for a store name, or null when unrouted. */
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
        // An empty property value is treated as unset and falls through to the endpoint data dir.
        if (override != null && !override.isEmpty()) {
            return Paths.get(override);
        }
        return xyz.torravia.multi.endpoint.HostEndpointSettings.current()
            .resolveDataDir(Paths.get(System.getProperty("user.home"))).resolve("rms");
    }

    private static Path storeDir(String name) throws RecordStoreException {
        // These rules confine the name to a single component directly under the root. This rejects
        // "..", hidden names and separators.
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\")
                || name.startsWith(".")) {
            throw new RecordStoreException("invalid record store name: " + name);
        }
        return root().resolve(name);
    }

    private final Path dir;
    /** Set when this open was routed to the shared storage; locking then uses
     *  {@link SharedRecordRoutes#fileLock()} instead of {@code LOCK}. */
    private final boolean shared;

    private RecordStore(Path dir, boolean shared) {
        this.dir = dir;
        this.shared = shared;
    }

    private Object lock() {
        // Routed stores take the shared file lock, so locks that belong to the other storage never
        // apply to them.
        return shared ? SharedRecordRoutes.fileLock() : LOCK;
    }

    public static RecordStore openRecordStore(String name, boolean createIfNecessary)
            throws RecordStoreException {
        Path routed = routedDir(name);
        if (routed != null) {
            // The route is resolved outside LOCK. Routed opens only take the shared file lock,
            // never LOCK.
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
                    throw new RecordStoreException("cannot create record store " + name + ": " + e.getMessage());
                }
            } else {
                // An existing store is only warned about if tightening its permissions fails. The
                // open still succeeds.
                hardenExisting(dir);
            }
            return new RecordStore(dir, false);
        }
    }

    private static boolean rootIsOurs() {
        if (explicitRoot != null) {
            return true;
        }
        String override = System.getProperty("nso.rms.dir");
        // The root counts as owned here unless nso.rms.dir points at a directory the caller
        // supplied.
        return override == null || override.isEmpty();
    }

    /**
     * Creates the store directory. A root set through {@code nso.rms.dir}
     * keeps its caller-owned mode; otherwise the root is made private too.
     */
    private static void createStoreDirectory(Path dir) throws IOException {
        try {
            if (rootIsOurs()) {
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

    /** Restricts the permissions of an existing store before reuse. */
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
                // Reverse path order deletes children before their parents, so directories are
                // empty when their turn comes. Failed deletes are ignored.
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new RecordStoreException("cannot delete record store " + name + ": " + e.getMessage());
            }
        }
    }

    public int getNumRecords() {
        synchronized (lock()) {
            // A store holds at most one record, file "1", so the count is 0 or 1.
            return Files.isRegularFile(dir.resolve(RECORD)) ? 1 : 0;
        }
    }

    public int getNextRecordID() {
        return getNumRecords() + 1;
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        write(data, offset, numBytes);
        // This always writes record 1, replacing any existing record, and reports id 1.
        return 1;
    }

    public void setRecord(int recordId, byte[] data, int offset, int numBytes) throws RecordStoreException {
        requireRecordOne(recordId);
        write(data, offset, numBytes);
    }

    public byte[] getRecord(int recordId) throws RecordStoreException {
        requireRecordOne(recordId);
        synchronized (lock()) {
            Path file = dir.resolve(RECORD);
            if (!Files.isRegularFile(file)) {
                throw new RecordStoreException("record not found: " + dir.getFileName() + "#" + recordId);
            }
            try {
                return Files.readAllBytes(file);
            } catch (IOException e) {
                throw new RecordStoreException("cannot read " + dir.getFileName() + ": " + e.getMessage());
            }
        }
    }

    public int getRecord(int recordId, byte[] buffer, int offset) throws RecordStoreException {
        byte[] value = getRecord(recordId);
        // The buffer must have room for value.length bytes from offset, or arraycopy throws.
        System.arraycopy(value, 0, buffer, offset, value.length);
        return value.length;
    }

    public int getRecordSize(int recordId) throws RecordStoreException {
        return getRecord(recordId).length;
    }

    /** No-op — nothing is held open between calls. */
    public void closeRecordStore() {
    }

    private static void requireRecordOne(int recordId) throws RecordStoreException {
        if (recordId != 1) {
            throw new RecordStoreException("only record id 1 is supported, got " + recordId);
        }
    }

    /**
     * Opens a routed store in the shared storage, under the shared file lock.
     * If the shared record does not exist yet, the newest legacy record is
     * first copied into it; adoption failures are only warned about.
     */
    private static RecordStore openShared(String name, Path local, Path shared, boolean createIfNecessary)
            throws RecordStoreException {
        synchronized (SharedRecordRoutes.fileLock()) {
            // Adoption runs before the existence check, so a legacy record can create the shared
            // store even when createIfNecessary is false.
            adoptSlotRecord(local, shared);
            try {
                if (!Files.isDirectory(shared)) {
                    if (!createIfNecessary) {
                        throw new RecordStoreException("no such record store: " + name);
                    }
                    ensureSharedDirectory(shared);
                } else {
                    ensureSharedDirectory(shared);
                    RmsPermissions.restrictExistingFile(shared.resolve(RECORD));
                }
            } catch (IOException e) {
                throw new RecordStoreException("cannot create record store " + name + ": " + e.getMessage());
            }
            return new RecordStore(shared, true);
        }
    }

    /**
     * Deletes a routed store from both the shared and the local directory.
     */
    private static void deleteShared(String name, Path local, Path shared) throws RecordStoreException {
        synchronized (SharedRecordRoutes.fileLock()) {
            // The store counts as existing if either copy is present. Both copies are removed, as are
            // any legacy slot records that a later open would adopt.
            if (!Files.exists(shared) && !Files.exists(local)) {
                throw new RecordStoreException("no such record store: " + name);
            }
            for (Path target : new Path[] {shared, local}) {
                if (Files.exists(target)) {
                    try (Stream<Path> walk = Files.walk(target)) {
                        walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                    } catch (IOException e) {
                        throw new RecordStoreException("cannot delete record store " + name + ": " + e.getMessage());
                    }
                }
            }
            Path legacy;
            while ((legacy = newestLegacyRecord(local, shared)) != null) {
                try {
                    Files.deleteIfExists(legacy);
                } catch (IOException e) {
                    throw new RecordStoreException("cannot delete record store " + name + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * Copies the newest legacy record into the shared store when the shared
     * store has no record yet.
     */
    private static void adoptSlotRecord(Path local, Path shared) {
        // An existing shared record is never overwritten by legacy data.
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
     * The newest legacy copy: the local record or a {@code slot-*} sibling's
     * record of the same store — newest by mtime, path name breaking ties.
     */
    private static Path newestLegacyRecord(Path local, Path shared) {
        Path best = Files.isRegularFile(local.resolve(RECORD)) ? local.resolve(RECORD) : null;
        Path sharedRoot = shared.getParent();
        // This climbs three levels from the shared dir; its parent is the edition root scanned for
        // slot-* siblings.
        for (int i = 0; sharedRoot != null && i < 2; i++) {
            sharedRoot = sharedRoot.getParent();
        }
        if (sharedRoot == null || sharedRoot.getParent() == null) {
            return best;
        }
        Path editionRoot = sharedRoot.getParent();
        try (Stream<Path> entries = Files.list(editionRoot)) {
            for (Path entry : (Iterable<Path>) entries::iterator) {
                if (!Files.isDirectory(entry) || !entry.getFileName().toString().startsWith("slot-")) {
                    continue;
                }
                Path candidate = entry.resolve("rms").resolve(local.getFileName()).resolve(RECORD);
                if (!Files.isRegularFile(candidate)) {
                    continue;
                }
                if (best == null) {
                    best = candidate;
                } else if (Files.getLastModifiedTime(candidate).toMillis()
                        > Files.getLastModifiedTime(best).toMillis()
                        || (Files.getLastModifiedTime(candidate).toMillis()
                            == Files.getLastModifiedTime(best).toMillis()
                            && candidate.toString().compareTo(best.toString()) > 0)) {
                    best = candidate;
                }
            }
        } catch (IOException e) {
            // An error from the listing keeps whatever best copy was found so far.
            RmsPermissions.warnOnce(shared, e);
        }
        return best;
    }

    /** Creates the shared directory chain below the shared root, each
     *  component private. */
    private static void ensureSharedDirectory(Path dir) throws IOException {
        SharedRecordRoutes routes = sharedRoutes;
        try {
            // routes is assumed non-null here; callers reach this only when routedDir found a
            // route.
            Path current = routes.sharedRoot();
            RmsPermissions.ensurePrivateDirectory(current);
            // Each component below the shared root is made private in turn, not only the leaf
            // directory.
            for (Path part : current.relativize(dir)) {
                current = current.resolve(part);
                RmsPermissions.ensurePrivateDirectory(current);
            }
        } catch (RuntimeException | LinkageError e) {
            RmsPermissions.warnOnce(dir, e);
            Files.createDirectories(dir);
        }
    }

    private void write(byte[] data, int offset, int numBytes) throws RecordStoreException {
        synchronized (lock()) {
            try {
                writeRecordFile(dir, data, offset, numBytes);
            } catch (IOException e) {
                throw new RecordStoreException("cannot write " + dir.getFileName() + ": " + e.getMessage());
            }
        }
    }

    /** Atomic tmp+rename write of the record file, private mode. */
    private static void writeRecordFile(Path dir, byte[] data, int offset, int numBytes) throws IOException {
        Path target = dir.resolve(RECORD);
        Path tmp = dir.resolve(RECORD + ".tmp");
        // The slice is copied up front, so an out-of-range offset or numBytes fails before any
        // file is touched.
        byte[] slice = new byte[numBytes];
        System.arraycopy(data, offset, slice, 0, numBytes);
        try {
            RmsPermissions.ensurePrivateDirectory(dir);
            RmsPermissions.createPrivateFile(tmp);
        } catch (RuntimeException | LinkageError e) {
            RmsPermissions.warnOnce(dir, e);
            Files.createDirectories(dir);
        }
        Files.write(tmp, slice);
        try {
            // A reader sees either the old record or the new one. Without support for atomic
            // moves, the fallback is a plain replacing move.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
