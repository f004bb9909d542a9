package s2.javax.microedition.rms;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owner-only filesystem permissions for the RMS record directory and the records
 * themselves. On POSIX file systems permissions apply at creation, so a directory
 * is secured as it is made. Restriction is best-effort: a file that cannot be
 * secured keeps the file system's default and one warning is logged.
 */
final class RmsPermissions {
    /**
     * Owner read, write and search only; search is needed to open files inside the directory.
     */
    private static final Set<PosixFilePermission> DIRECTORY =
            PosixFilePermissions.fromString("rwx------");
    private static final Set<PosixFilePermission> FILE =
            PosixFilePermissions.fromString("rw-------");

    /** Paths this process has already restricted, so each is restricted at most once. */
    private static final Set<Path> HARDENED = ConcurrentHashMap.newKeySet();

    /**
     * Volatile only for visibility; two threads can both pass the check and each log once.
     */
    private static volatile boolean warned;

    /** Non-null only under test: run before a path is created, to force a failure. */
    static volatile Runnable faultForTests;

    private RmsPermissions() {}

    private static boolean posix() {
        // Checked per call instead of cached, so tests or a swapped default file system see the
        // current answer.
        return FileSystems.getDefault().supportedFileAttributeViews().contains("posix");
    }

    /**
     * Returns once {@code dir} exists and, where supported, is owner-only. An
     * already-hardened path is not restricted again.
     */
    static void ensurePrivateDirectory(Path dir) throws IOException {
        // Runs before any file system access, so a test fault leaves nothing half-created.
        fault();
        if (!Files.isDirectory(dir)) {
            Path parent = dir.getParent();
            if (parent != null && !Files.isDirectory(parent)) {
                // Only the parent chain is created with default mode; only dir itself gets the
                // owner-only attribute.
                Files.createDirectories(parent);
            }
            try {
                if (posix()) {
                    // The mode is applied at creation, so there is no window in which the new
                    // directory is open to others; the umask may still narrow it.
                    Files.createDirectory(dir, PosixFilePermissions.asFileAttribute(DIRECTORY));
                } else {
                    Files.createDirectory(dir);
                }
            } catch (FileAlreadyExistsException raced) {
                // another thread created it between the check and here
            }
        }
        // The normalized absolute path is the key, so "a/../b" and "b" count once; a directory
        // made here is still restricted once, to undo any umask effect.
        if (HARDENED.add(dir.toAbsolutePath().normalize())) {
            restrict(dir, true);
        }
    }

    /**
     * Creates {@code file} owner-only. Clears any leftover first so the new file
     * gets the restricted mode.
     */
    static void createPrivateFile(Path file) throws IOException {
        fault();
        // A leftover file would keep its old mode because createFile with an attribute fails on an
        // existing path.
        Files.deleteIfExists(file);
        if (posix()) {
            Files.createFile(file, PosixFilePermissions.asFileAttribute(FILE));
        } else {
            Files.createFile(file);
            // Without POSIX the file is briefly at the default access until the ACL is set.
            restrict(file, false);
        }
    }

    /** Restricts an existing record, once per process. */
    static void restrictExistingFile(Path file) {
        // A missing or non-regular path is not recorded, so it can still be restricted once it
        // exists.
        if (Files.isRegularFile(file) && HARDENED.add(file.toAbsolutePath().normalize())) {
            restrict(file, false);
        }
    }

    private static void restrict(Path path, boolean directory) {
        try {
            if (posix()) {
                // Sets the exact mode even when the umask dropped bits at creation.
                Files.setPosixFilePermissions(path, directory ? DIRECTORY : FILE);
                return;
            }
            AclFileAttributeView acl = Files.getFileAttributeView(path, AclFileAttributeView.class);
            if (acl != null) {
                // Replaces the whole ACL, so every inherited and group entry is removed and only
                // the owner keeps access.
                acl.setAcl(ownerOnlyAcl(acl.getOwner(), directory));
            }
            // No ACL support: accept the file system's default.
        } catch (IOException | RuntimeException | LinkageError e) {
            // Best-effort: never fail a storage operation over a permission change.
            warnOnce(path, e);
        }
    }

    /** An ACL granting full access to {@code owner} only; directories pass it on to children. */
    static List<AclEntry> ownerOnlyAcl(UserPrincipal owner, boolean directory) {
        // One ALLOW entry with every permission; no DENY entry is needed because an ACL with no
        // matching entry grants nothing.
        AclEntry.Builder b = AclEntry.newBuilder()
                .setType(AclEntryType.ALLOW)
                .setPrincipal(owner)
                .setPermissions(EnumSet.allOf(AclEntryPermission.class));
        if (directory) {
            // Inherit flags make files and subdirectories created inside the directory start
            // owner-only as well.
            b.setFlags(AclEntryFlag.FILE_INHERIT, AclEntryFlag.DIRECTORY_INHERIT);
        }
        List<AclEntry> entries = new ArrayList<>();
        entries.add(b.build());
        // Callers get a single-entry list they cannot modify.
        return Collections.unmodifiableList(entries);
    }

    private static void fault() {
        Runnable f = faultForTests;
        if (f != null) {
            f.run();
        }
    }

    /** Warns at most once per process. */
    static void warnOnce(Path path, Throwable cause) {
        if (warned) {
            return;
        }
        // Set before printing so a throw from println does not cause a repeat warning.
        warned = true;
        System.err.println("rms: could not restrict " + path + " to its owner (" + cause +
                "); the record store keeps this file system's default access");
    }
}
