/*
 * Deduplicates byte contents. byContent maps a ContentKey to a slot that holds its blob strongly,
 * softly or weakly, and bySource maps a (scope, name) pair to a FutureTask so that each loader
 * runs once per pair while it succeeds. Blobs from load are always pinned. Soft and weak slots
 * that the GC clears are queued on collected, and drain removes them at the start of interning and
 * stats. The LongAdder counters feed CacheStats.
 */
package xyz.torravia.multi.resources;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.LongAdder;

/** Shares one copy of identical immutable content across every consumer. */
public final class ImmutableResourceCache {

    private static final ImmutableResourceCache SHARED = new ImmutableResourceCache();

    public static ImmutableResourceCache shared() {
        return SHARED;
    }

    /**
     * Lets one map hold both strong entries and GC-clearable ones. get returns null once a soft or
     * weak referent has been collected.
     */
    private interface Slot {
        ResourceBlob get();
        ContentKey key();
        boolean pinned();
    }

    private static final class PinnedSlot implements Slot {
        private final ResourceBlob blob;

        PinnedSlot(ResourceBlob blob) {
            this.blob = blob;
        }

        @Override
        public ResourceBlob get() {
            return blob;
        }

        @Override
        public ContentKey key() {
            return blob.key();
        }

        @Override
        public boolean pinned() {
            return true;
        }
    }

    /**
     * The key is copied out of the blob because, once the referent is gone, removeSlot still needs
     * it to find and subtract the entry.
     */
    private static final class WeakSlot extends WeakReference<ResourceBlob> implements Slot {
        private final ContentKey key;

        WeakSlot(ResourceBlob blob, ReferenceQueue<ResourceBlob> queue) {
            super(blob, queue);
            this.key = blob.key();
        }

        @Override
        public ContentKey key() {
            return key;
        }

        @Override
        public boolean pinned() {
            return false;
        }
    }

    private static final class SoftSlot extends SoftReference<ResourceBlob> implements Slot {
        private final ContentKey key;

        SoftSlot(ResourceBlob blob, ReferenceQueue<ResourceBlob> queue) {
            super(blob, queue);
            this.key = blob.key();
        }

        @Override
        public ContentKey key() {
            return key;
        }

        @Override
        public boolean pinned() {
            return false;
        }
    }

    /**
     * The scope uses identity in both equals and hashCode, so two equal but distinct scope objects
     * count as separate sources.
     */
    private static final class SourceKey {
        private final Object scope;
        private final String name;

        SourceKey(Object scope, String name) {
            this.scope = scope;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SourceKey other)) {
                return false;
            }
            return scope == other.scope && name.equals(other.name);
        }

        @Override
        public int hashCode() {
            return 31 * System.identityHashCode(scope) + name.hashCode();
        }
    }

    private final ConcurrentHashMap<ContentKey, Slot> byContent = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<SourceKey, FutureTask<ResourceBlob>> bySource = new ConcurrentHashMap<>();
    private final ReferenceQueue<ResourceBlob> collected = new ReferenceQueue<>();
    private final LongAdder retained = new LongAdder();
    private final LongAdder requestedBytes = new LongAdder();
    private final LongAdder requests = new LongAdder();
    private final LongAdder sourceLoads = new LongAdder();

    /**
     * Loads then interns, at most once per (scope, name).
     *
     * @param scope compared by identity, the name is only unique within one scope.
     * @param name entry name within the scope.
     */
    public ResourceBlob load(Object scope, String name, ResourceLoader loader) throws IOException {
        Objects.requireNonNull(scope, "scope");
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(loader, "loader");

        SourceKey key = new SourceKey(scope, name);
        // A successful task stays in bySource, so later calls for the same pair reuse its blob
        // without running the loader again.
        FutureTask<ResourceBlob> task = bySource.get(key);
        if (task == null) {
            FutureTask<ResourceBlob> mine = new FutureTask<>(() -> {
                sourceLoads.increment();
                byte[] bytes = loader.load();
                if (bytes == null) {
                    throw new IOException("resource loader returned no bytes for " + name);
                }
                // count is false here because load counts the request itself after get. Without
                // this, the first caller would be counted twice.
                return internCounting(bytes, 0, bytes.length, Retention.PINNED, false);
            });
            // Only the thread whose putIfAbsent wins runs the task, on its own thread. Other
            // callers block in task.get until it finishes.
            task = bySource.putIfAbsent(key, mine);
            if (task == null) {
                task = mine;
                mine.run();
            }
        }

        ResourceBlob blob;
        try {
            blob = task.get();
        } catch (ExecutionException e) {
            // Do not leave a poisoned entry behind, the next caller retries for real.
            bySource.remove(key, task);
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                // Rewrapped so the thrown exception carries this caller's stack, with the loader's
                // exception kept as its cause.
                throw new IOException(cause.getMessage(), cause);
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IOException(cause);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting the interruption as an I/O failure.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted waiting for " + name);
        }

        // Every load call is counted, including those that reuse an earlier task.
        count(blob);
        return blob;
    }

    /** Shares an already loaded content when the same bytes are already in there. */
    public ResourceBlob intern(byte[] data, int offset, int length, Retention retention) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(retention, "retention");
        // Written this way so that offset plus length cannot overflow. For example, size 10,
        // offset 8 and length 5 fails because 8 > 10 - 5.
        if (offset < 0 || length < 0 || offset > data.length - length) {
            throw new IndexOutOfBoundsException(
                    "offset=" + offset + " length=" + length + " size=" + data.length);
        }
        return internCounting(data, offset, length, retention, true);
    }

    private ResourceBlob internCounting(byte[] data, int offset, int length, Retention retention,
                                        boolean count) {
        // Drained first so that slots the GC has already cleared are less often found in the loop.
        drain();
        ContentKey key = ContentKey.of(data, offset, length);
        for (; ; ) {
            Slot existing = byContent.get(key);
            if (existing != null) {
                ResourceBlob blob = existing.get();
                if (blob != null) {
                    // pin a content that was only soft or weak
                    if (retention == Retention.PINNED && !existing.pinned()) {
                        byContent.replace(key, existing, new PinnedSlot(blob));
                    }
                    if (count) {
                        count(blob);
                    }
                    return blob;
                }
                // the reference beat the queue to the punch, clean the slot by hand
                removeSlot(existing);
                continue;
            }
            // Copy once. A consumer writing into its own array after it registered it must not
            // be able to change what other consumers are reading.
            byte[] owned = new byte[length];
            System.arraycopy(data, offset, owned, 0, length);
            ResourceBlob fresh = new ResourceBlob(owned, key);
            Slot slot = newSlot(fresh, retention);
            // retained grows only for the inserting winner. A losing thread discards its copy and
            // loops to share the winner's blob.
            if (byContent.putIfAbsent(key, slot) == null) {
                retained.add(length);
                if (count) {
                    count(fresh);
                }
                return fresh;
            }
            // Race lost against another consumer, loop and share its blob.
        }
    }

    private Slot newSlot(ResourceBlob blob, Retention retention) {
        switch (retention) {
            case PINNED:
                return new PinnedSlot(blob);
            case SOFT:
                return new SoftSlot(blob, collected);
            // The default branch covers WEAK.
            default:
                return new WeakSlot(blob, collected);
        }
    }

    private void count(ResourceBlob blob) {
        requests.increment();
        requestedBytes.add(blob.length());
    }

    private void removeSlot(Slot slot) {
        // The two-argument remove deletes only this exact slot. A slot polled from the queue after
        // it was already removed or replaced therefore neither deletes the newer entry nor
        // subtracts its length twice.
        if (byContent.remove(slot.key(), slot)) {
            retained.add(-slot.key().length());
        }
    }

    /** Drops the slots the GC has emptied. Runs on interning and on stats, no background thread. */
    private void drain() {
        Reference<? extends ResourceBlob> ref;
        while ((ref = collected.poll()) != null) {
            // The cast holds because only SoftSlot and WeakSlot are registered with this queue.
            removeSlot((Slot) ref);
        }
    }

    public CacheStats stats() {
        // Each counter is summed separately, so under concurrent calls the returned figures may
        // come from slightly different moments.
        drain();
        return new CacheStats(
                byContent.size(),
                retained.sum(),
                requestedBytes.sum(),
                requests.sum(),
                sourceLoads.sum());
    }
}
