package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

/**
 * Keeps this device's fleet configuration document in step with the copy on the web.
 *
 * <p>The web holds one document per web account with a revision that grows by one per save.
 * {@code GET} {@link #PATH} reads it; {@code PUT} {@link #PATH} saves a new one on top of the
 * revision the local document rests on. When the web moved on in between it answers 409 with its
 * current document, and the sync stops in a {@link ConfigConflict} until the user keeps one of the
 * two ({@link #resolve}).
 *
 * <p>The local document is whatever the owner last handed to {@link #localChanged}; it counts as
 * pending while it differs from the document of the revision it rests on. That revision and a
 * digest of its document are kept in a small state file, so pending changes survive a restart.
 * A device that never synced takes the web's document when there is one, so a new machine gets
 * its configuration back just by linking.
 *
 * <p>All network work runs in scheduler tasks, one exchange at a time; {@link #current()} is
 * cheap and safe from any thread.
 */
public final class ConfigSync {

    /** The config sync endpoint: GET reads the web's document, PUT saves one. */
    public static final String PATH = "/api/fleet/config";

    /** Local edits are gathered this long before they are saved, so a burst makes one save. */
    static final long PUSH_DELAY_MS = 2_000L;
    /** After a failed exchange the web is asked again this much later. */
    static final long RETRY_MS = 60_000L;

    /** Receives the web's document when it replaces the local one. */
    public interface Listener {
        /** Apply {@code remote} as the local configuration. Called from a scheduler task. */
        void onRemoteConfig(RemoteConfig remote);
    }

    private final FleetApi api;
    private final LinkScheduler scheduler;
    private final Path stateFile;
    private final String deviceLabel;
    private final Listener listener;

    /** Held across one whole exchange, so pulls and saves never overlap. */
    private final Object workLock = new Object();
    /** Guards the fields below; never held across the network. */
    private final Object lock = new Object();
    private String localDoc;
    private long revision;
    /** SHA-256 of the document of {@link #revision}, or null before the first sync. */
    private String syncedHash;
    private boolean offline;
    private ConfigConflict conflict;
    /**
     * At most one delayed push is scheduled at a time. Set and cleared under lock.
     */
    private boolean pushQueued;
    /**
     * The one scheduled retry, or null. It keeps failures from stacking retry timers.
     */
    private LinkScheduler.Handle retry;

    /**
     * @param stateFile where the revision and the digest of its document are kept; null keeps
     *                  them in memory only
     */
    public ConfigSync(LinkEndpoint endpoint, LinkHttp http, FleetAccessToken token,
                      LinkScheduler scheduler, Path stateFile, String deviceLabel, Listener listener) {
        this.api = new FleetApi(endpoint, http, token);
        this.scheduler = scheduler;
        this.stateFile = stateFile;
        this.deviceLabel = deviceLabel;
        this.listener = listener;
        loadState();
    }

    /** The sync state now; never null. */
    public ConfigSnapshot current() {
        synchronized (lock) {
            return new ConfigSnapshot(revision, pending(), offline, conflict != null, deviceLabel);
        }
    }

    /** The conflict waiting for the user, or null. */
    public ConfigConflict conflict() {
        synchronized (lock) {
            return conflict;
        }
    }

    /**
     * Hands over the local document (JSON text) after it changed, and at start. A pending change
     * is saved to the web shortly after; during a conflict it only replaces "mine".
     */
    public void localChanged(String docJson) {
        synchronized (lock) {
            // Null is ignored. Identical text is no change, so handing over the same document at
            // every start queues no save.
            if (docJson == null || docJson.equals(localDoc)) {
                return;
            }
            localDoc = docJson;
            // No save while in conflict, since the web would refuse it again. The new text only
            // becomes mine.
            if (conflict != null) {
                conflict = new ConfigConflict(docJson, conflict.theirs());
                return;
            }
            // A document edited back to its synced text is not pending and schedules nothing.
            // Edits inside the delay ride with the push already queued, because push reads
            // localDoc when it runs.
            if (!pending() || pushQueued) {
                return;
            }
            pushQueued = true;
        }
        scheduler.schedule(PUSH_DELAY_MS, () -> {
            // Cleared before the exchange starts, so an edit made while this save is out queues a
            // fresh push instead of being dropped.
            synchronized (lock) {
                pushQueued = false;
            }
            synchronized (workLock) {
                push();
            }
        });
    }

    /** Reads the web's document soon: at start, after a link, and on the retry timer. */
    public void pull() {
        scheduler.schedule(0, () -> {
            synchronized (workLock) {
                fetch();
            }
        });
    }

    /**
     * Ends the conflict. Keeping mine saves the local document over the web's; taking theirs hands
     * the web's document to the {@link Listener}. A no-op without a conflict.
     */
    public void resolve(boolean keepMine) {
        RemoteConfig theirs;
        synchronized (lock) {
            if (conflict == null) {
                return;
            }
            theirs = conflict.theirs();
            conflict = null;
            // Either way the local side now rests on the web's revision; keeping mine leaves the
            // local document pending on top of it.
            revision = theirs.revision();
            syncedHash = sha256(theirs.docJson());
            if (!keepMine) {
                localDoc = theirs.docJson();
            }
            saveState();
        }
        // Runs outside both locks. Taking theirs calls the listener without workLock, and keeping
        // mine saves on top of the web's revision set above.
        scheduler.schedule(0, () -> {
            if (keepMine) {
                synchronized (workLock) {
                    push();
                }
            } else {
                listener.onRemoteConfig(theirs);
            }
        });
    }

    /** One GET and what follows from it. Runs under {@link #workLock}. */
    private void fetch() {
        RemoteConfig adopt = null;
        boolean save = false;
        try {
            LinkHttp.Response response = api.send("GET", PATH, null);
            // If there is no local document, push finds nothing pending and this pull ends without
            // a save.
            if (response.status() == 404) {
                // Nothing on the web yet: the local document becomes the first revision.
                synchronized (lock) {
                    offline = false;
                }
                push();
                return;
            }
            if (!response.ok()) {
                throw LinkException.forStatus(response);
            }
            RemoteConfig remote = parseRemote(response.body());
            String remoteHash = sha256(remote.docJson());
            synchronized (lock) {
                offline = false;
                // An equal document settles any state, including a conflict, and needs no save.
                if (localDoc != null && remoteHash.equals(sha256(localDoc))) {
                    // Both sides hold the same document.
                    revision = remote.revision();
                    syncedHash = remoteHash;
                    conflict = null;
                    saveState();
                } else if (remote.revision() == revision) {
                    // The web has not moved since the local document's base.
                    save = pending() && conflict == null;
                } else if (pending() && revision > 0) {
                    // Local edits on an older base: neither side wins on its own. With revision 0
                    // the device never synced, so it falls to the next branch and takes the web's
                    // document.
                    conflict = new ConfigConflict(localDoc, remote);
                } else {
                    // Nothing pending, or first sync: the web's document replaces the local one,
                    // even unsaved local text on a device that never synced.
                    revision = remote.revision();
                    syncedHash = remoteHash;
                    localDoc = remote.docJson();
                    conflict = null;
                    saveState();
                    adopt = remote;
                }
            }
        } catch (LinkException failure) {
            failed(failure);
            return;
        }
        // The listener and push run after lock is released. workLock is still held by the caller,
        // so push cannot overlap another exchange.
        if (adopt != null) {
            listener.onRemoteConfig(adopt);
        } else if (save) {
            push();
        }
    }

    /** Saves the pending local document on top of its base revision. Runs under {@link #workLock}. */
    private void push() {
        String doc;
        long base;
        synchronized (lock) {
            if (conflict != null || !pending()) {
                return;
            }
            doc = localDoc;
            base = revision;
        }
        // The document travels as a quoted JSON string, not as a nested object. baseRevision 0 is
        // sent only when nothing was synced before.
        String body = "{\"baseRevision\":" + base
                + ",\"deviceLabel\":" + LinkJson.quote(deviceLabel)
                + ",\"doc\":" + LinkJson.quote(doc) + "}";
        try {
            LinkHttp.Response response = api.send("PUT", PATH, body);
            if (response.status() == 409) {
                RemoteConfig theirs = parseRemote(response.body());
                synchronized (lock) {
                    offline = false;
                    // localDoc, not doc, so an edit made while the save was out is what the user
                    // sees as mine.
                    conflict = new ConfigConflict(localDoc, theirs);
                }
                return;
            }
            if (!response.ok()) {
                throw LinkException.forStatus(response);
            }
            // A missing revision reads as -1 and is rejected below.
            long saved = LinkJson.number(LinkJson.parseObject(response.body()), "revision", -1L);
            if (saved <= 0) {
                throw LinkException.bad("save answer has no revision");
            }
            synchronized (lock) {
                offline = false;
                revision = saved;
                // The digest of what was sent: an edit made while the save was out stays pending
                // and is saved by the push it queued.
                syncedHash = sha256(doc);
                saveState();
            }
        } catch (LinkException failure) {
            failed(failure);
        }
    }

    /**
     * A refused document (403, 413, 422) waits for the next local change; any other failure marks
     * the sync offline and asks the web again after {@link #RETRY_MS}.
     */
    private void failed(LinkException failure) {
        LinkException.Kind kind = failure.kind();
        boolean refused = kind == LinkException.Kind.FORBIDDEN || kind == LinkException.Kind.TOO_LARGE
                || kind == LinkException.Kind.UNPROCESSABLE;
        synchronized (lock) {
            // A refusal is not offline and sets no timer. The document waits for the next local
            // change.
            offline = !refused;
            // An existing retry timer is kept, so repeated failures do not stack timers.
            if (refused || retry != null) {
                return;
            }
            // The larger of RETRY_MS and the server's hint wins: a hint of 120000 waits 120 s, one
            // of 5000 still waits 60 s. The retry does a fetch, which saves only if the web has
            // not moved.
            retry = scheduler.schedule(Math.max(RETRY_MS, failure.retryAfterMs()), () -> {
                synchronized (lock) {
                    retry = null;
                }
                synchronized (workLock) {
                    fetch();
                }
            });
        }
    }

    /** {@code {"revision":n,"updatedAtMs":t,"deviceLabel":"…","doc":"<document JSON text>"}}. */
    private static RemoteConfig parseRemote(String body) throws LinkException {
        JsonValue json = LinkJson.parseObject(body);
        long revision = LinkJson.number(json, "revision", -1L);
        String doc = LinkJson.text(json, "doc");
        // Revision 0 or less is refused, because 0 stands for "never synced" locally.
        if (revision <= 0 || doc == null) {
            throw LinkException.bad("config answer is malformed");
        }
        // A missing updatedAtMs reads as 0. The label is passed through printable with a limit of
        // 100.
        return new RemoteConfig(revision, LinkJson.number(json, "updatedAtMs", 0L),
                LinkJson.printable(LinkJson.text(json, "deviceLabel"), 100), doc);
    }

    /** Guarded by {@link #lock}. */
    private boolean pending() {
        // No local document is never pending. With syncedHash null, any document is pending.
        return localDoc != null && !sha256(localDoc).equals(syncedHash);
    }

    /**
     * Runs from the constructor before the object is shared, so no lock is taken. Revision and
     * digest are taken only together; otherwise the state stays 0 and null, as never synced.
     */
    private void loadState() {
        if (stateFile == null || !Files.exists(stateFile)) {
            return;
        }
        Properties props = new Properties();
        try {
            props.load(new StringReader(new String(Files.readAllBytes(stateFile), StandardCharsets.UTF_8)));
            long saved = Long.parseLong(props.getProperty("revision", "0").trim());
            String hash = props.getProperty("syncedHash");
            if (saved > 0 && hash != null) {
                revision = saved;
                syncedHash = hash.trim();
            }
        } catch (IOException | NumberFormatException e) {
            // An unreadable state file counts as never synced: the web's document is taken.
            System.err.println("[link] config sync state not read: " + e.getClass().getSimpleName());
        }
    }

    /** Guarded by {@link #lock}; a failed write is reported and retried with the next change. */
    private void saveState() {
        if (stateFile == null) {
            return;
        }
        // With no digest the line is left out, and loadState then ignores the revision as well.
        String text = "revision=" + revision + "\n" + (syncedHash == null ? "" : "syncedHash=" + syncedHash + "\n");
        try {
            Path dir = stateFile.toAbsolutePath().getParent();
            Files.createDirectories(dir);
            // Written beside the target and then moved, so a crash mid-write leaves the previous
            // state file whole.
            Path tmp = dir.resolve(stateFile.getFileName() + ".tmp");
            Files.write(tmp, text.getBytes(StandardCharsets.UTF_8));
            try {
                Files.move(tmp, stateFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, stateFile, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            System.err.println("[link] config sync state not saved: " + e.getClass().getSimpleName());
        }
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask drops sign extension: byte -1 gives "ff", 0x3a gives "3a". The output
                // is always 64 lowercase hex characters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is part of every JDK", e);
        }
    }
}
