package s3.javax.microedition.rms;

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

/** Owner-only access on the saved-state directory and files, with a best-effort fallback. */
final class RmsPermissions {
    private static final Set<PosixFilePermission> DIRECTORY =
            PosixFilePermissions.fromString("rwx------");
    private static final Set<PosixFilePermission> FILE =
            PosixFilePermissions.fromString("rw-------");
    /** One pass per path per run, keyed by the absolute, normalized path. */
    private static final Set<Path> HARDENED = ConcurrentHashMap.newKeySet();
    /** The fallback is announced once, not once per store. */
    private static volatile boolean warned;
    /** Test-only fault injection; null in production. */
    static volatile Runnable faultForTests;

    private RmsPermissions() {
    }

    private static boolean posix() {
        return FileSystems.getDefault().supportedFileAttributeViews().contains("posix");
    }

    /** Creates (or adopts) the directory and restricts it to its owner. */
    static void ensurePrivateDirectory(Path dir) throws IOException {
        fault();
        // An existing directory skips creation but still goes through the hardening below.
        if (!Files.isDirectory(dir)) {
            Path parent = dir.getParent();
            if (parent != null && !Files.isDirectory(parent)) {
                // Ancestors are created with the file system's default access
                Files.createDirectories(parent);
            }
            try {
                if (posix()) {
                    // The mode is set at creation so the directory is never briefly open to
                    // others; the process umask can still clear bits, which restrict() below sets
                    // again.
                    Files.createDirectory(dir, PosixFilePermissions.asFileAttribute(DIRECTORY));
                } else {
                    Files.createDirectory(dir);
                }
            } catch (FileAlreadyExistsException ignored) {
                // Another creator got there first
            }
        }
        // Hardened once per run per directory, so an existing directory is tightened too
        if (HARDENED.add(dir.toAbsolutePath().normalize())) {
            // Runs after creation as well, so an adopted directory or one narrowed by the umask
            // ends owner-only. Failures are only warned about, never thrown.
            restrict(dir, true);
        }
    }

    /**
     * Creates a fresh, empty, owner-only file, replacing any existing one. On POSIX the 0600 mode
     * is applied at creation time; elsewhere the file is restricted right after it is created.
     */
    static void createPrivateFile(Path file) throws IOException {
        fault();
        // Deleting first makes createFile below fail only on a race, and means an old file's wider
        // access is never inherited.
        Files.deleteIfExists(file);
        if (posix()) {
            Files.createFile(file, PosixFilePermissions.asFileAttribute(FILE));
        } else {
            Files.createFile(file);
            // Between createFile and restrict the file has default access; it is still empty at
            // that point.
            restrict(file, false);
        }
    }

    /** Tightens a file that already exists, once per run per path. */
    static void restrictExistingFile(Path file) {
        // A missing path or a directory is left alone, and its key is not recorded, so a later
        // call for the same path can still tighten it.
        if (Files.isRegularFile(file) && HARDENED.add(file.toAbsolutePath().normalize())) {
            restrict(file, false);
        }
    }

    /** Best-effort tightening. Never throws; failures are reported once. */
    private static void restrict(Path path, boolean directory) {
        try {
            if (posix()) {
                // POSIX takes precedence; the ACL branch runs only where no POSIX view exists.
                Files.setPosixFilePermissions(path, directory ? DIRECTORY : FILE);
                return;
            }
            AclFileAttributeView acl = Files.getFileAttributeView(path, AclFileAttributeView.class);
            // Neither POSIX nor ACL is supported: the path keeps its default access with no
            // warning.
            if (acl != null) {
                acl.setAcl(ownerOnlyAcl(acl.getOwner(), directory));
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            warnOnce(path, e);
        }
    }

    /**
     * A single allow-everything entry for the owner; directories pass it on to their files and
     * subdirectories.
     */
    static List<AclEntry> ownerOnlyAcl(UserPrincipal owner, boolean directory) {
        // Every other entry is dropped, including inherited ones, so after setAcl only the owner
        // has access.
        AclEntry.Builder b = AclEntry.newBuilder()
                .setType(AclEntryType.ALLOW)
                .setPrincipal(owner)
                .setPermissions(EnumSet.allOf(AclEntryPermission.class));
        if (directory) {
            // Inheritance flags make files later created in the directory owner-only as well,
            // without a separate restrict call.
            b.setFlags(AclEntryFlag.FILE_INHERIT, AclEntryFlag.DIRECTORY_INHERIT);
        }
        List<AclEntry> entries = new ArrayList<>();
        entries.add(b.build());
        // Unmodifiable so a caller cannot add entries to the list before handing it to setAcl.
        return Collections.unmodifiableList(entries);
    }

    private static void fault() {
        Runnable f = faultForTests;
        if (f != null) {
            f.run();
        }
    }

    static void warnOnce(Path path, Throwable cause) {
        // Check and set are not atomic, so two threads racing here may both print; that is the
        // only duplication possible.
        if (warned) {
            return;
        }
        warned = true;
        System.err.println("rms: could not restrict " + path + " to its owner ("
                + cause + "); the record store keeps this file system's default access");
    }
}
