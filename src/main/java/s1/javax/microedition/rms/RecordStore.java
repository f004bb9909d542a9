package s1.javax.microedition.rms;

import xyz.torravia.multi.resources.SharedRecordRoutes;

// Persistent record storage, backed by the local filesystem.
//
// Each record store is a directory under a root; it holds a single record,
// id 1, stored as a file named "1". Records are written atomically (write to
// a temp file, then move it into place) so a crash mid-save never leaves a
// record truncated.
//
// The root directory defaults to a per-user location derived from
// HostEndpointSettings, and can be overridden with {@code -Dnso.rms.dir=...}
// or configureRoot().
public final class RecordStore {
    private static final Object LOCK = new Object();
    private static final String RECORD = "1"; // the only supported record id
    private static volatile java.nio.file.Path explicitRoot; // set by configureRoot()

    /** Test hook: clears the configured root and shared routes. */
    static void resetRootForTests() {
        explicitRoot = null;
        sharedRoutes = null;
    }

    private final java.nio.file.Path dir;
    /**
     * Routing is decided once, when the store is opened, so a later configureSharedRoutes does not
     * affect open instances.
     */
    private final boolean shared; // host-shared record (disk lock, not LOCK); see SharedRecordRoutes
    private static volatile SharedRecordRoutes sharedRoutes;

    private RecordStore(java.nio.file.Path dir, boolean shared) {
        this.dir = dir;
        this.shared = shared;
    }

    private Object lock() {
        // A shared record store's file may be accessed by other stores, so all of them
        // serialize on SharedRecordRoutes#fileLock. A local store uses the class-wide LOCK.
        return shared ? SharedRecordRoutes.fileLock() : LOCK;
    }

    public static void configureRoot(java.nio.file.Path newRoot) {
        if (newRoot == null) {
            throw new IllegalArgumentException("newRoot must not be null");
        }
        explicitRoot = newRoot;
    }

    /**
     * Installs the shared-record routes table; {@code null} disables routing.
     */
    public static void configureSharedRoutes(SharedRecordRoutes routes) {
        sharedRoutes = routes;
    }

    /** The routed directory for {@code name}, or {@code null} when the store is ordinary. */
    private static java.nio.file.Path routedDir(String name) {
        SharedRecordRoutes routes = sharedRoutes;
        return (routes == null) ? null : routes.route(name);
    }

    // The root that holds every record store. Resolution order: explicit
    // configureRoot() -> -Dnso.rms.dir override -> per-user data dir from
    // HostEndpointSettings.
    private static java.nio.file.Path root() {
        java.nio.file.Path explicit = explicitRoot;
        if (explicit != null) {
            return explicit;
        }
        String override = System.getProperty("nso.rms.dir");
        if (override != null && !override.isEmpty()) {
            return java.nio.file.Paths.get(override);
        }
        java.nio.file.Path home = java.nio.file.Paths.get(System.getProperty("user.home"));
        return xyz.torravia.multi.endpoint.HostEndpointSettings.current()
                .resolveDataDir(home).resolve("rms");
    }

    private static java.nio.file.Path storeDir(String name) throws RecordStoreException {
        // Reject anything that isn't a single safe path segment (no escapes, no
        // subdirectories) — a record store is a flat directory of records.
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            throw new RecordStoreException("invalid record store name: " + name);
        }
        return root().resolve(name);
    }

    public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException {
        // A host-shared record: route to the shared directory + disk lock
        // (SharedRecordRoutes), never the per-store directory or the in-process LOCK.
        java.nio.file.Path routed = routedDir(recordStoreName);
        if (routed != null) {
            // storeDir still validates the name on the shared path. The local directory is used
            // only to adopt an old record and to be deleted.
            return openShared(recordStoreName, storeDir(recordStoreName), routed, createIfNecessary);
        }
        synchronized (LOCK) {
            java.nio.file.Path storeDir = storeDir(recordStoreName);
            if (!java.nio.file.Files.isDirectory(storeDir)) {
                if (!createIfNecessary) {
                    throw new RecordStoreException("no such record store: " + recordStoreName);
                }
                try {
                    createStoreDirectory(storeDir);
                } catch (java.io.IOException e) {
                    throw new RecordStoreException("cannot create record store " + recordStoreName + ": " + e.getMessage());
                }
            } else {
                hardenExisting(storeDir);
            }
            return new RecordStore(storeDir, false); // ordinary store — never a host-shared record
        }
    }

    /** Whether the resolved root is this platform's own private directory (hardenable)
     *  rather than a developer override we must only read/write, never re-chmod. */
    private static boolean rootIsOurs() {
        // True when no -Dnso.rms.dir is set, or when configureRoot overrides it. Only then is the
        // root made private.
        return explicitRoot != null
                || System.getProperty("nso.rms.dir") == null
                || System.getProperty("nso.rms.dir").isEmpty();
    }

    /**
     * Fresh store: make the directory (and root, when it is ours) owner-only before any record lands.
     *
     * <p>If setting permissions fails with a {@code RuntimeException} or {@code LinkageError},
     * a one-time warning is surfaced (see {@code RmsPermissions#warnOnce}) and we fall back to a
     * plain {@code createDirectories} — the store still works, just without owner-only permissions.
     */
    private static void createStoreDirectory(java.nio.file.Path storeDir) throws java.io.IOException {
        try {
            if (rootIsOurs()) RmsPermissions.ensurePrivateDirectory(root());
            else java.nio.file.Files.createDirectories(root());
            // When the permission calls throw, the root is never created directly here;
            // createDirectories on the store builds any missing parents.
            RmsPermissions.ensurePrivateDirectory(storeDir);
        } catch (RuntimeException | LinkageError e) {
            RmsPermissions.warnOnce(storeDir, e);
            java.nio.file.Files.createDirectories(storeDir);
        }
    }

    /**
     * Store already exists: re-assert that it and its record file are owner-only on every open.
     * Hardening is best-effort: failures surface a one-time warning and the store still works.
     */
    private static void hardenExisting(java.nio.file.Path storeDir) {
        try {
            // Only harden the root when it is ours, not a developer override.
            if (rootIsOurs()) RmsPermissions.ensurePrivateDirectory(root());
            RmsPermissions.ensurePrivateDirectory(storeDir);
            RmsPermissions.restrictExistingFile(storeDir.resolve(RECORD));
        } catch (java.io.IOException | RuntimeException | LinkageError e) {
            RmsPermissions.warnOnce(storeDir, e);
        }
    }

    public static void deleteRecordStore(String recordStoreName) throws RecordStoreException {
        java.nio.file.Path routed = routedDir(recordStoreName);
        if (routed != null) {
            deleteShared(recordStoreName, storeDir(recordStoreName), routed);
            return;
        }
        synchronized (LOCK) {
            java.nio.file.Path storeDir = storeDir(recordStoreName);
            if (!java.nio.file.Files.exists(storeDir)) {
                throw new RecordStoreException("no such record store: " + recordStoreName);
            }
            try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(storeDir)) {
                // Reverse path order visits children before parents, so each directory is empty
                // when it is deleted. Failures from delete() are ignored.
                walk.sorted(java.util.Comparator.reverseOrder())
                    .forEach(p -> p.toFile().delete()); // children before the directory
            } catch (java.io.IOException e) {
                throw new RecordStoreException("cannot delete record store " + recordStoreName + ": " + e.getMessage());
            }
        }
    }

    public int getNumRecords() {
        synchronized (lock()) {
            return java.nio.file.Files.isRegularFile(dir.resolve(RECORD)) ? 1 : 0;
        }
    }

    public int getNextRecordID() {
        // This is 2 once the record exists, but addRecord still returns 1.
        return getNumRecords() + 1;
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        // This writes over record 1 whether or not it exists, so repeated adds replace the data.
        write(data, offset, numBytes);
        return 1;
    }

    public void setRecord(int recordId, byte[] data, int offset, int numBytes) throws RecordStoreException {
        requireRecordOne(recordId);
        write(data, offset, numBytes);
    }

    public byte[] getRecord(int recordId) throws RecordStoreException {
        requireRecordOne(recordId);
        synchronized (lock()) {
            java.nio.file.Path record = dir.resolve(RECORD);
            if (!java.nio.file.Files.isRegularFile(record)) {
                throw new RecordStoreException("record not found: " + dir.getFileName() + "#" + recordId);
            }
            try {
                return java.nio.file.Files.readAllBytes(record);
            } catch (java.io.IOException e) {
                throw new RecordStoreException("cannot read " + dir.getFileName() + ": " + e.getMessage());
            }
        }
    }

    public int getRecord(int recordId, byte[] buffer, int offset) throws RecordStoreException {
        byte[] data = getRecord(recordId);
        // The buffer must have room from offset for the whole record, or arraycopy throws.
        System.arraycopy(data, 0, buffer, offset, data.length);
        return data.length;
    }

    public int getRecordSize(int recordId) throws RecordStoreException {
        return getRecord(recordId).length;
    }

    /**
     * Nothing needs closing, because every operation opens and closes its own file.
     */
    public void closeRecordStore() {
    }

    private static void requireRecordOne(int recordId) throws RecordStoreException {
        // Only record id 1 is supported
        if (recordId != 1) {
            throw new RecordStoreException("only record id 1 is supported, got " + recordId);
        }
    }

    // --- shared records --------------------------------------------------------------------------
    // Stores routed by SharedRecordRoutes use a dedicated shared directory and the shared disk lock.
    // Without a routes table every store is an ordinary local one.

    /**
     * Open a host-shared record store. When the shared directory has no record yet, the newest
     * legacy record is adopted into it first, under the disk lock.
     */
    private static RecordStore openShared(String localName, java.nio.file.Path localDir,
                                          java.nio.file.Path sharedDir, boolean createIfNecessary)
            throws RecordStoreException {
        synchronized (SharedRecordRoutes.fileLock()) {
            // Adoption runs before the directory check, so an adopted record can create the shared
            // directory even when createIfNecessary is false.
            adoptSlotRecord(localDir, sharedDir);
            try {
                if (!java.nio.file.Files.isDirectory(sharedDir)) {
                    if (!createIfNecessary) throw new RecordStoreException("no such record store: " + localName);
                    ensureSharedDirectory(sharedDir);
                } else {
                    ensureSharedDirectory(sharedDir); // existing dirs bypass the create path — harden/warn here too
                    RmsPermissions.restrictExistingFile(sharedDir.resolve(RECORD));
                }
            } catch (java.io.IOException e) {
                throw new RecordStoreException("cannot create record store " + localName + ": " + e.getMessage());
            }
            return new RecordStore(sharedDir, true);
        }
    }

    /**
     * Copy the newest legacy record into the shared directory when it has no record yet.
     * The source record is never deleted.
     */
    private static void adoptSlotRecord(java.nio.file.Path localDir, java.nio.file.Path sharedDir) {
        // An existing shared record is never overwritten, so adoption happens only once.
        if (java.nio.file.Files.isRegularFile(sharedDir.resolve(RECORD))) return;
        java.nio.file.Path source = newestLegacyRecord(localDir, sharedDir);
        if (source == null) return;
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(source);
            ensureSharedDirectory(sharedDir);
            writeRecordFile(sharedDir, bytes, 0, bytes.length);
            // I/O and runtime failures only warn; the open goes on with whatever the shared
            // directory holds.
            System.err.println("[rms] adopted legacy character record from " + source);
        } catch (java.io.IOException | RuntimeException e) {
            RmsPermissions.warnOnce(sharedDir, e);
        }
    }

    /** The newest record among the current slot's own local {@code 1} and
     *  {@code slot-*\/rms/<store>/1} in the directory found three levels above the shared
     *  directory's parent. On equal timestamps the lexicographically greater path wins.
     *  Records are only read, never deleted. */
    private static java.nio.file.Path newestLegacyRecord(java.nio.file.Path localDir,
                                                         java.nio.file.Path sharedDir) {
        java.nio.file.Path current = java.nio.file.Files.isRegularFile(localDir.resolve(RECORD))
            ? localDir.resolve(RECORD) : null;
        // Climbs from sharedDir's parent three more levels to reach the directory scanned for
        // slot-* entries. If the path is too shallow, only the current slot's record is used.
        java.nio.file.Path edition = sharedDir.getParent(); // walk up two more levels from sharedDir's parent
        for (int i = 0; i < 2; i++) {
            if (edition == null) break;
            edition = edition.getParent();
        }
        if (edition == null || edition.getParent() == null) return current;
        edition = edition.getParent(); // holds the slot-N dirs

        java.nio.file.Path best = current;
        try (java.util.stream.Stream<java.nio.file.Path> slots = java.nio.file.Files.list(edition)) {
            for (java.nio.file.Path slot : (Iterable<java.nio.file.Path>) slots::iterator) {
                if (!java.nio.file.Files.isDirectory(slot)) continue;
                if (!slot.getFileName().toString().startsWith("slot-")) continue;
                java.nio.file.Path legacy = slot.resolve("rms")
                    .resolve(localDir.getFileName()).resolve(RECORD);
                if (!java.nio.file.Files.isRegularFile(legacy)) continue;
                if (best == null) { best = legacy; continue; }
                // Comparing timestamps can throw IOException, which ends the scan and keeps the
                // best record found so far.
                long bestTime = java.nio.file.Files.getLastModifiedTime(best).toMillis();
                long legacyTime = java.nio.file.Files.getLastModifiedTime(legacy).toMillis();
                // Newer wins; on equal timestamps the greater path wins, so the choice is deterministic.
                if (legacyTime > bestTime || (legacyTime == bestTime && legacy.toString().compareTo(best.toString()) > 0)) {
                    best = legacy;
                }
            }
        } catch (java.io.IOException e) {
            RmsPermissions.warnOnce(sharedDir, e);
        }
        return best;
    }

    /** Create {@code dir} and its ancestors below the shared root, hardened to owner-only like the
     *  local path. Same best-effort posture as createStoreDirectory: on failure we warn once and fall
     *  back to plain createDirectories. The whole chain from the shared root down is hardened. */
    private static void ensureSharedDirectory(java.nio.file.Path dir) throws java.io.IOException {
        // This is called only while routes were non-null at routing time; a reset to null in
        // between would throw NullPointerException, which falls back to createDirectories.
        SharedRecordRoutes routes = sharedRoutes;
        try {
            java.nio.file.Path p = routes.sharedRoot();
            RmsPermissions.ensurePrivateDirectory(p);
            // Each path element below the shared root is made private in order, so parents are
            // hardened before children.
            for (java.nio.file.Path part : p.relativize(dir)) {
                p = p.resolve(part);
                RmsPermissions.ensurePrivateDirectory(p);
            }
        } catch (RuntimeException | LinkageError e) {
            RmsPermissions.warnOnce(dir, e);
            java.nio.file.Files.createDirectories(dir);
        }
    }

    private static void deleteShared(String localName, java.nio.file.Path localDir,
                                     java.nio.file.Path sharedDir) throws RecordStoreException {
        synchronized (SharedRecordRoutes.fileLock()) {
            if (!java.nio.file.Files.exists(sharedDir) && !java.nio.file.Files.exists(localDir)) {
                throw new RecordStoreException("no such record store: " + localName);
            }
            // The shared copy, the old local copy and other slots' legacy records are removed, so no
            // old record is adopted again on the next open.
            for (java.nio.file.Path target : new java.nio.file.Path[]{sharedDir, localDir}) {
                if (!java.nio.file.Files.exists(target)) continue;
                try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(target)) {
                    walk.sorted(java.util.Comparator.reverseOrder())
                        .forEach(p -> p.toFile().delete());
                } catch (java.io.IOException e) {
                    throw new RecordStoreException("cannot delete record store " + localName + ": " + e.getMessage());
                }
            }
            java.nio.file.Path legacy;
            while ((legacy = newestLegacyRecord(localDir, sharedDir)) != null && legacy.toFile().delete()) {
                // each pass removes the record that the next open would otherwise adopt
            }
        }
    }

    private void write(byte[] data, int offset, int numBytes) throws RecordStoreException {
        synchronized (lock()) {
            try {
                writeRecordFile(dir, data, offset, numBytes);
            } catch (java.io.IOException e) {
                throw new RecordStoreException("cannot write " + dir.getFileName() + ": " + e.getMessage());
            }
        }
    }

    // Record write primitive: stage to <dir>/1.tmp then ATOMIC_MOVE over <dir>/1. Used by
    // both the local and shared write paths and by the shared adoption.
    private static void writeRecordFile(java.nio.file.Path dir, byte[] data, int offset, int numBytes)
            throws java.io.IOException {
        java.nio.file.Path record = dir.resolve(RECORD);
        java.nio.file.Path temp = dir.resolve(RECORD + ".tmp");
        // The slice is copied before any file work, so a bad offset or length fails without
        // creating the temp file.
        byte[] slice = new byte[numBytes];
        System.arraycopy(data, offset, slice, 0, numBytes);
        try {
            RmsPermissions.ensurePrivateDirectory(dir);
            RmsPermissions.createPrivateFile(temp);
        } catch (RuntimeException | LinkageError e) {
            // Permissions unavailable: warn once and fall back to plain create.
            RmsPermissions.warnOnce(dir, e);
            java.nio.file.Files.createDirectories(dir);
        }
        // Writes to the fixed name 1.tmp, which relies on the caller's lock to keep writers from
        // using the same temp file.
        java.nio.file.Files.write(temp, slice);
        try {
            // Atomic replace: a crash mid-write leaves the previous record intact.
            java.nio.file.Files.move(temp, record,
                java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        } catch (java.nio.file.AtomicMoveNotSupportedException e) {
            // Without an atomic move, a crash during the replace may leave the record missing, but
            // the data is never partly written.
            java.nio.file.Files.move(temp, record, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
