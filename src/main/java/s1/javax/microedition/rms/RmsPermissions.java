package s1.javax.microedition.rms;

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
 * Keeps each store's directory and files accessible only by the user that owns
 * them (mode 0700 for the directories, 0600 for the files). It covers
 * owner-limited access, not at-rest encryption of the data.
 *
 * <p>POSIX file systems get the permission bits. Elsewhere, when the file
 * system carries an access-control list, the ACL is rewritten to grant full
 * control to the owning account only. Any other file system keeps whatever
 * access it already provides.
 */
final class RmsPermissions {

    /**
     * Owner read, write and search only; group and others get nothing.
     */
    private static final Set<PosixFilePermission> DIRECTORY =
            PosixFilePermissions.fromString("rwx------");
    /**
     * Owner read and write only; files carry no execute bit.
     */
    private static final Set<PosixFilePermission> FILE =
            PosixFilePermissions.fromString("rw-------");

    /** Paths already tightened this process run, so repeats stay cheap. */
    private static final Set<Path> HARDENED = ConcurrentHashMap.newKeySet();

    /**
     * Set once the first refusal is reported, so later failures in the same run print nothing.
     */
    private static volatile boolean warned;

    /**
     * Test-only. Runs before any file system change in
     * {@link #ensurePrivateDirectory} and {@link #createPrivateFile}, so a test
     * can make those operations fail.
     */
    static volatile Runnable faultForTests;

    private RmsPermissions() {}

    private static boolean posix() {
        // Checked on every call rather than cached, so it follows whatever the default file system
        // reports at that moment.
        return FileSystems.getDefault().supportedFileAttributeViews().contains("posix");
    }

    /**
     * Makes sure {@code dir} exists as an owner-only directory, creating its
     * parents when needed.
     */
    static void ensurePrivateDirectory(Path dir) throws IOException {
        fault();
        // An existing directory skips creation but still passes through the once-per-process
        // tightening below.
        if (!Files.isDirectory(dir)) {
            Path parent = dir.getParent();
            if (parent != null && !Files.isDirectory(parent)) {
                // Only the parents come from createDirectories, so they keep default access; only
                // dir itself is created owner-only.
                Files.createDirectories(parent);
            }
            try {
                if (posix()) {
                    // The mode is applied at creation so the directory is never briefly open; the
                    // process umask may still clear bits, which restrict below puts back.
                    Files.createDirectory(dir, PosixFilePermissions.asFileAttribute(DIRECTORY));
                } else {
                    Files.createDirectory(dir);
                }
            } catch (FileAlreadyExistsException raced) {
                // Created by someone else between the check above and this line.
            }
        }

        // Each directory is tightened only once per process.
        if (HARDENED.add(dir.toAbsolutePath().normalize())) {
            // The path is recorded before restrict runs, so a refusal is not retried later in this
            // run.
            restrict(dir, true);
        }
    }

    /**
     * Creates an empty owner-only file. Any existing file at that path is
     * deleted first.
     */
    static void createPrivateFile(Path file) throws IOException {
        fault();
        // Deleting first means createFile below always makes a new file with the requested mode
        // instead of inheriting an old file's access.
        Files.deleteIfExists(file);
        if (posix()) {
            Files.createFile(file, PosixFilePermissions.asFileAttribute(FILE));
        } else {
            Files.createFile(file);
            // Without POSIX the file is created with default access and tightened right after, so
            // it is open briefly.
            restrict(file, false);
        }
    }

    /** Tightens an existing file, once per process. */
    static void restrictExistingFile(Path file) {
        // Files never tightened here are left alone; a missing path or a directory is skipped and
        // is not recorded.
        if (Files.isRegularFile(file) && HARDENED.add(file.toAbsolutePath().normalize())) {
            restrict(file, false);
        }
    }

    private static void restrict(Path path, boolean directory) {
        try {
            if (posix()) {
                // Sets the exact mode, so any group or other bits already on the path are removed.
                Files.setPosixFilePermissions(path, directory ? DIRECTORY : FILE);
                return;
            }
            AclFileAttributeView acl =
                    Files.getFileAttributeView(path, AclFileAttributeView.class);
            if (acl != null) {
                // Replaces the whole ACL with one entry for the current owner; other principals
                // lose every entry, and so any access they had.
                acl.setAcl(ownerOnlyAcl(acl.getOwner(), directory));
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // Best effort: the store still works when the platform refuses
            // this, so only warn.
            warnOnce(path, e);
        }
    }

    /**
     * A single ACE granting every right the file system models, to one
     * principal. Directories add inheritance so entries created under them
     * later are covered as well.
     */
    static List<AclEntry> ownerOnlyAcl(UserPrincipal owner, boolean directory) {
        // Every right the enum defines, so the owner keeps full control, including changing the
        // ACL again.
        AclEntry.Builder entry = AclEntry.newBuilder()
                .setType(AclEntryType.ALLOW)
                .setPrincipal(owner)
                .setPermissions(EnumSet.allOf(AclEntryPermission.class));
        if (directory) {
            // Only directories get inherit flags; a file ACL carrying them would have nothing to
            // pass them on to.
            entry.setFlags(AclEntryFlag.FILE_INHERIT, AclEntryFlag.DIRECTORY_INHERIT);
        }
        List<AclEntry> acl = new ArrayList<AclEntry>();
        acl.add(entry.build());
        // Unmodifiable, so callers cannot add entries for other principals to the returned list.
        return Collections.unmodifiableList(acl);
    }

    private static void fault() {
        // Read once into a local so a concurrent reset to null between the check and the call
        // cannot cause a NullPointerException.
        Runnable hook = faultForTests;
        if (hook != null) {
            hook.run();
        }
    }

    static void warnOnce(Path path, Throwable cause) {
        // The check and the set are not atomic, so two threads failing at the same moment may each
        // print once.
        if (warned) {
            return;
        }
        warned = true;
        System.err.println("rms: could not restrict " + path
                + " to its owner (" + cause
                + "); the record store keeps this file system's default access");
    }
}
