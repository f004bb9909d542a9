/*
 * Serializes vault work across threads in this JVM through one static monitor, and across
 * processes through an exclusive lock on a lock file in the given directory. withLock runs the
 * action while holding both and returns its result.
 */
package xyz.torravia.multi.vault;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

final class VaultFileLock {
    private static final Object JVM_LOCK = new Object();
    private static final String LOCK_NAME = "credentials.vault.lock";

    private VaultFileLock() {
    }

    interface Action<T> {
        T run() throws IOException;
    }

    static <T> T withLock(Path directory, Action<T> action) throws IOException {
        if (directory == null || action == null) {
            throw new IllegalArgumentException("directory and action are required");
        }
        Files.createDirectories(directory);
        Path lockPath = directory.resolve(LOCK_NAME);
        // The monitor is taken first because a FileLock does not exclude other threads of the same
        // JVM; an overlapping lock attempt from the same process throws
        // OverlappingFileLockException instead of waiting.
        synchronized (JVM_LOCK) {
            // Try-with-resources releases the file lock and closes the channel even when the
            // action throws.
            try (FileChannel channel = FileChannel.open(lockPath,
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                    FileLock ignored = channel.lock()) {
                return action.run();
            }
        }
    }
}
