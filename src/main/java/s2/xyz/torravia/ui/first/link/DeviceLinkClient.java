package s2.xyz.torravia.ui.first.link;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;
import java.util.regex.Pattern;

import s2.xyz.torravia.ui.first.LoginPort;
import s2.xyz.torravia.ui.first.link.DeviceLinkHttp.Created;
import s2.xyz.torravia.ui.first.link.DeviceLinkHttp.Polled;
import s2.xyz.torravia.ui.first.link.DeviceLinkView.Phase;
import s2.xyz.torravia.ui.first.link.DeviceLinkView.Remark;
import s2.xyz.torravia.ui.first.link.LinkApiException.Kind;

/** Drives device-link sign-in on a background thread.
 *
 *  <p>Every attempt is a new {@code epoch}. Work belonging to an old attempt
 *  notices the changed epoch and stops. */
public final class DeviceLinkClient implements LinkControl {

   /** Nur eine Version der Form x.y.z geht an den Server, sonst "0.0.0". */
   private static final Pattern CLIENT_VERSION = Pattern.compile("\\d+\\.\\d+\\.\\d+");
   /** Erneuerungen maximal, danach Fehler statt weiterer Sessions. */
   private static final int MAX_RENEWALS = 2;
   /** Wiederholungen beim Erstellen nach 429, danach UNAVAILABLE. */
   private static final int MAX_CREATE_RETRIES = 2;

   private final LinkSettings settings;
   private final DeviceLinkHttp http;
   private final LoginPort port;
   private final String platform;
   private final String clientVersion;
   private final UrlOpener opener;
   private final LongSupplier clock;

   private final Object lock = new Object();
   private volatile DeviceLinkView view = DeviceLinkView.IDLE;
   private Thread worker;
   /** Die Arbeit gehört zur Session, die diese Nummer trägt. Ein Abbruch zählt
    *  sie hoch; was dann noch herumläuft, merkt es und tut nichts mehr.
    *  Unter {@link #lock} geschrieben, {@code volatile} gelesen. */
   private volatile int epoch;
   private long runs;
   /** Session, die gerade beim Server offen ist; null, sobald sie beendet
    *  wird oder schon beendet ist. */
   private String sessionId;
   private String secret;
   /** Seit wann das Fenster unfokussiert ist; -1 = fokussiert. */
   private volatile long unfocusedSinceMs = -1L;
   /** Bestätigungsseite der gerade laufenden Session. */
   private volatile String confirmPage = "";
   /** Abstand zwischen zwei Abfragen, vom Server vorgegeben. */
   private volatile long pollGapMs;

   public DeviceLinkClient(LinkSettings settings, LoginPort port, String platform,
                           String clientVersion, UrlOpener opener, LongSupplier clock) {
      this.settings = settings;
      this.http = new DeviceLinkHttp(settings);
      this.port = port;
      this.platform = platform;
      this.clientVersion = clientVersion != null
            && CLIENT_VERSION.matcher(clientVersion).matches() ? clientVersion : "0.0.0";
      this.opener = opener;
      this.clock = clock;
   }

   @Override
   public DeviceLinkView view() {
      return view;
   }

   @Override
   public long remainingMs() {
      DeviceLinkView v = view;
      return v.expiresAtMs <= 0L ? 0L : v.expiresAtMs - clock.getAsLong();
   }

   /** Aktuelle Zeit der Uhr, nach der auch der Code abläuft. */
   public long clockMs() {
      return clock.getAsLong();
   }

   @Override
   public String base() {
      return settings.base;
   }

   @Override
   public String confirmUrl() {
      return view.code.isEmpty() ? null : confirmPage;
   }

   // === Vertrag (Bildschirm) ===================================================

   @Override
   public void start() {
      synchronized (lock) {
         endCurrentLocked(true);
         // The new epoch is taken after endCurrentLocked already bumped it, so the old worker sees
         // two changes and the new one owns only this number.
         int mine = ++epoch;
         runs++;
         confirmPage = "";
         // runs tells the screen that a fresh attempt began even when phase and remark look the
         // same as before.
         view = new DeviceLinkView(runs, Phase.CREATING, "", 0L, null, null, -1, Remark.NONE, false);
         Thread t = new Thread(() -> run(mine), "nso-device-link");
         t.setDaemon(true);
         worker = t;
         t.start();
      }
   }

   @Override
   public void cancel() {
      synchronized (lock) {
         // Mitten im Anmelden bewirkt cancel() nichts.
         if (view.phase == Phase.SIGNING_IN) return;
         endCurrentLocked(true);
         if (view.live()) view = view.with(Phase.IDLE);
      }
   }

   @Override
   public void detach() {
      cancel();
   }

   /** Beenden wie {@link #cancel}, nur wartet der Aufrufer bis zu
    *  {@code maxWaitMs} auf den Beende-Call. */
   public void cancelAndWait(long maxWaitMs) {
      Thread cancelling;
      synchronized (lock) {
         // wie cancel(): mitten im Anmelden nichts tun
         if (view.phase == Phase.SIGNING_IN) return;
         cancelling = endCurrentLocked(true);
         if (view.live()) view = view.with(Phase.IDLE);
      }
      // Join außerhalb des Locks, damit andere Aufrufe nicht blockiert werden.
      if (cancelling != null) {
         // At least 1 ms, because join(0) would wait without limit.
         try { cancelling.join(Math.max(1L, maxWaitMs)); }
         catch (InterruptedException e) { Thread.currentThread().interrupt(); }
      }
   }

   @Override
   public void reopenBrowser() {
      String url = confirmUrl();
      if (url == null) return;
      // Browser auf eigenem Thread öffnen, damit der Aufrufer nicht wartet.
      Thread t = new Thread(() -> {
         boolean ok = safeOpen(url);
         synchronized (lock) {
            // The result only applies if the same code is still shown; a renewal in the meantime
            // makes this browser result stale.
            if (!view.code.isEmpty() && url.equals(confirmUrl())) view = view.withBrowser(!ok);
         }
      }, "nso-device-link-open");
      t.setDaemon(true);
      t.start();
   }

   public void setFocused(boolean focused) {
      // Focus times use the injected clock so they compare with the now read in poll.
      unfocusedSinceMs = focused ? -1L : clock.getAsLong();
   }

   // === Ablauf (eigener Thread) ================================================

   /** Gehört die Arbeit noch zum aktuellen Versuch? */
   private boolean alive(int mine) {
      return epoch == mine;
   }

   private void run(int mine) {
      int renewals = 0;
      try {
         while (alive(mine)) {
            Created created = openSession(mine);
            if (created == null) return;
            begin(mine, created);
            Outcome outcome = poll(mine, created);
            // Only RENEW loops; any other outcome has already called finish or belongs to a dead
            // epoch.
            if (outcome != Outcome.RENEW) return;
            // Code nicht angenommen: neu mit frischem Code.
            synchronized (lock) {
               // Clearing the ids under the lock first stops a concurrent cancel from ending the
               // same session a second time.
               if (epoch == mine) {
                  sessionId = null;
                  secret = null;
               }
            }
            endQuietly(created.sessionId, created.secret);
            // With MAX_RENEWALS 2 a third rejected code fails instead of opening a fourth session.
            if (++renewals > MAX_RENEWALS) {
               finish(mine, view.failed(1), false);
               return;
            }
            setRemark(mine, Remark.RENEWED);
         }
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      } catch (RuntimeException e) {
         // Programmfehler enden als UNAVAILABLE.
         finish(mine, view.with(Phase.UNAVAILABLE), true);
      }
   }

   public interface UrlOpener {
      boolean open(String url);
   }

   private enum Outcome { ENDED, RENEW }

   /** Session erstellen; bei 429 wird gewartet, soweit der Server eine
    *  annehmbare Zeit nennt. */
   private Created openSession(int mine) throws InterruptedException {
      int rateLimited = 0;
      while (alive(mine)) {
         try {
            return http.create(platform, clientVersion);
         } catch (LinkApiException e) {
            // The counter only grows on 429, so at most two waits; a wait longer than the cap
            // fails at once rather than stalling the screen.
            if (e.kind == Kind.RATE_LIMITED && rateLimited++ < MAX_CREATE_RETRIES
                  && e.retryAfterMs <= settings.retryAfterCapMs) {
               sleep(mine, e.retryAfterMs);
               continue;
            }
            finish(mine, view.with(Phase.UNAVAILABLE), true);
            return null;
         }
      }
      return null;
   }

   /** Code sichtbar machen und Browser starten. */
   private void begin(int mine, Created created) {
      String stale = null;
      String staleKey = null;
      String url = LinkUrls.confirmPage(settings.base, created.code);
      synchronized (lock) {
         // A cancel during create leaves a server session owned by no attempt, which must still be
         // ended here.
         if (epoch != mine) {
            // Inzwischen abgebrochen: die gerade geöffnete Session gehört
            // keinem Versuch mehr und wird beendet.
            stale = created.sessionId;
            staleKey = created.secret;
         } else {
            // Eine noch offene Vor-Session wird beendet.
            if (this.sessionId != null && !this.sessionId.equals(created.sessionId)) {
               stale = this.sessionId;
               staleKey = this.secret;
            }
            this.sessionId = created.sessionId;
            this.secret = created.secret;
            this.confirmPage = url;
            DeviceLinkView v = this.view;
            this.view = new DeviceLinkView(v.run, Phase.WAITING, created.code,
                  clock.getAsLong() + created.expiresInMs, null, null, -1, v.remark, false);
            LinkPendingMarker.set();
         }
      }
      if (stale != null) endQuietly(stale, staleKey);
      // Ending a stale session is a network call, so the epoch is checked again before opening the
      // browser.
      if (!alive(mine)) return;

      boolean opened = safeOpen(url);
      synchronized (lock) {
         if (epoch == mine) view = view.withBrowser(!opened);
      }
      // Set after the browser opens, so the first poll of this session uses the server's gap.
      pollGapMs = created.pollAfterMs;
   }

   /** Abfragen, bis die Session bestätigt, verbraucht, abgebrochen oder
    *  abgelaufen ist. */
   private Outcome poll(int mine, Created created) throws InterruptedException {
      int failures = 0;
      while (alive(mine)) {
         long now = clock.getAsLong();

         // Code abgelaufen.
         if (now >= view.expiresAtMs) {
            finish(mine, view.with(Phase.EXPIRED), true);
            return Outcome.ENDED;
         }

         // Zu lange unfokussiert: abbrechen.
         long since = unfocusedSinceMs;
         if (since >= 0L && now - since >= settings.unfocusedCancelMs) {
            finish(mine, view.with(Phase.EXPIRED), true);
            return Outcome.ENDED;
         }

         long next = pollGapMs;
         try {
            Polled answer = http.poll(created.sessionId, created.secret);
            // Any answer resets the failure streak, and WAITING replaces a RECONNECTING shown
            // before.
            failures = 0;
            setPhase(mine, Phase.WAITING);
            switch (answer.status) {
               case "confirmed":
                  if (answer.ticket != null && answer.username != null) {
                     return deliver(mine, created, answer);
                  }
                  // bestätigt, aber unvollständig: weiter abfragen
                  break;
               case "consumed":
                  finish(mine, view.with(Phase.DONE), false);
                  return Outcome.ENDED;
               case "cancelled":
                  finish(mine, view.with(Phase.CANCELLED_ON_WEB), false);
                  return Outcome.ENDED;
               default: // andere Status: weiter abfragen
            }
         } catch (LinkApiException e) {
            switch (e.kind) {
               case NOT_FOUND:
                  finish(mine, view.with(Phase.EXPIRED), false);
                  return Outcome.ENDED;
               case RATE_LIMITED:
                  next = e.retryAfterMs;
                  break;
               default:
                  failures++;
                  // failures is at least 1 here; with backoffMs {1000, 2000, 5000} the fourth
                  // failure and later all wait 5000.
                  next = settings.backoffMs[Math.min(failures - 1, settings.backoffMs.length - 1)];
                  if (failures >= settings.reconnectingAfterFailures) {
                     setPhase(mine, Phase.RECONNECTING);
                  }
                  break;
            }
         }

         // Sleeping never passes expiry, and at least 1 ms so an expired code is seen on the next
         // pass rather than spinning.
         sleep(mine, Math.min(next, Math.max(1L, view.expiresAtMs - clock.getAsLong())));
      }
      return Outcome.ENDED;
   }

   /** Ticket da: Login starten, Ergebnis abwarten, Session erst danach
    *  als verbraucht melden. */
   private Outcome deliver(int mine, Created created, Polled answer) throws InterruptedException {
      synchronized (lock) {
         if (epoch != mine) return Outcome.ENDED;
         view = view.withSigningIn(answer.emailMasked, answer.username);
      }
      port.raiseWindow();

      // Timeout in awaitReady and a lost send both map to failure -2; an error inside the login
      // maps to -1.
      if (!awaitReady(mine)) {
         finish(mine, view.failed(-2), true);
         return Outcome.ENDED;
      }
      if (!alive(mine)) return Outcome.ENDED;

      CompletableFuture<Boolean> sent = new CompletableFuture<>();
      AtomicBoolean abandoned = new AtomicBoolean();
      // The guard lets the login side drop the ticket once this attempt is cancelled or gave up
      // waiting.
      port.startTicketLogin(answer.ticket, answer.username, true,
            () -> alive(mine) && !abandoned.get(), sent::complete);

      boolean accepted;
      try {
         accepted = sent.get(settings.sendWaitMs, TimeUnit.MILLISECONDS);
      } catch (TimeoutException e) {
         // Marking abandoned before finishing keeps a late send from starting a login nobody
         // awaits.
         abandoned.set(true);
         port.raiseWindow();
         finish(mine, view.failed(-2), true);
         return Outcome.ENDED;
      } catch (ExecutionException e) {
         finish(mine, view.failed(-1), true);
         return Outcome.ENDED;
      }
      if (!accepted) {
         finish(mine, view.failed(-1), true);
         return Outcome.ENDED;
      }

      int result = awaitResult(mine);
      if (result == 0) {
         // Erst nach erfolgreichem Login als verbraucht melden.
         reportConsumed(mine, created);
         finish(mine, view.with(Phase.DONE), false);
         return Outcome.ENDED;
      }
      // Result 1 means the code was not taken; the session is not reported as consumed so it can
      // be renewed.
      if (result == 1) return Outcome.RENEW; // Code nicht angenommen: Erneuerung
      finish(mine, view.failed(result), true);
      return Outcome.ENDED;
   }

   /** Wartet in 100-ms-Schritten, bis ein Login möglich ist. */
   private boolean awaitReady(int mine) throws InterruptedException {
      long deadline = clock.getAsLong() + settings.readyWaitMs;
      BooleanSupplier ready = port::canLogin;
      while (alive(mine) && clock.getAsLong() < deadline) {
         if (ready.getAsBoolean()) return true;
         sleep(mine, 100L);
      }
      // aufsammeln, was kurz vor der Frist kam
      return alive(mine) && ready.getAsBoolean();
   }

   /** 0 bei Erfolg, 1 wenn der Code erneuert werden soll, sonst ein Fehlercode. */
   private int awaitResult(int mine) throws InterruptedException {
      long deadline = clock.getAsLong() + settings.loginWatchMs;
      while (alive(mine) && clock.getAsLong() < deadline) {
         int result = port.lastResult();
         int state = port.loginState();
         // State 3 counts as success even if lastResult has not been set yet.
         if (result == 0 || state == 3) return 0;
         if (result == -2) return -2;
         if (state == 4) return result >= 0 ? result : -1;
         // A positive result other than 6 ends waiting; 6 keeps polling.
         if (result > 0 && result != 6) return result;
         sleep(mine, 50L);
      }
      // Running out of watch time is treated like the timeout code -2.
      return -2;
   }

   /** Meldet die Session als verbraucht; bis zu drei Versuche, außer der
    *  Server kennt sie nicht mehr oder lehnt ab. */
   private void reportConsumed(int mine, Created created) throws InterruptedException {
      int attempt = 0;
      while (attempt < 3 && alive(mine)) {
         try {
            http.end(created.sessionId, created.secret, true);
            return;
         } catch (LinkApiException e) {
            // NOT_FOUND and REJECTED will not change on retry, so only other errors try again,
            // three times 500 ms apart.
            if (e.kind == Kind.NOT_FOUND || e.kind == Kind.REJECTED) return;
            sleep(mine, 500L);
            attempt++;
         }
      }
   }

   // === Zustand setzen ==========================================================

   private void setPhase(int mine, Phase phase) {
      synchronized (lock) {
         if (epoch == mine && view.phase != phase && view.live()
               && view.phase != Phase.SIGNING_IN) {
            view = view.with(phase);
         }
      }
   }

   private void setRemark(int mine, Remark remark) {
      synchronized (lock) {
         if (epoch != mine) return;
         DeviceLinkView v = view;
         // Renewal resets to CREATING with no code and no expiry, keeping only the run and the new
         // remark.
         view = new DeviceLinkView(v.run, Phase.CREATING, "", 0L, null, null, -1, remark, false);
      }
   }

   private void finish(int mine, DeviceLinkView finalView, boolean tell) {
      String id;
      String key;
      synchronized (lock) {
         // A stale worker must not overwrite the view or end a session that now belongs to a newer
         // attempt.
         if (epoch != mine) return;
         view = finalView;
         id = sessionId;
         key = secret;
         sessionId = null;
         secret = null;
      }
      LinkPendingMarker.clear();
      // Sessions that ended on the server side (consumed, cancelled on web) pass tell false so no
      // cancel is sent.
      if (tell && id != null) endQuietly(id, key);
   }

   /** Beendet den laufenden Versuch: Epoche weiter, Schläfer wecken, offene
    *  Session auf eigenem Thread beenden. Während SIGNING_IN wird der Server
    *  nicht benachrichtigt. Gibt den Beende-Thread zurück, sonst null. */
   private Thread endCurrentLocked(boolean tell) {
      // The epoch must move before sleepers are woken, otherwise a woken worker could still see
      // its own epoch and sleep again.
      epoch++;
      notifyAllSleepers();
      // A session in SIGNING_IN has its ticket already handed to the login, so ending it on the
      // server here would race that login.
      tell = tell && view.phase != Phase.SIGNING_IN;
      String id = sessionId;
      String key = secret;
      sessionId = null;
      secret = null;
      worker = null;
      // With no open session there is nothing to clear or end, so the pending marker is only
      // cleared when a session id was held.
      if (id == null) return null;
      LinkPendingMarker.clear();
      if (!tell) return null;
      Thread t = new Thread(() -> endQuietly(id, key), "nso-device-link-cancel");
      t.setDaemon(true);
      t.start();
      return t;
   }

   /** Session beenden, Fehler ignorieren. */
   private void endQuietly(String id, String key) {
      try {
         http.end(id, key, false);
      } catch (LinkApiException ignored) {
      }
   }

   /** Fehler des Openers gelten als nicht geöffnet. */
   private boolean safeOpen(String url) {
      try {
         return url != null && opener.open(url);
      } catch (RuntimeException e) {
         return false;
      }
   }

   private final Object sleeper = new Object();

   private void notifyAllSleepers() {
      synchronized (sleeper) {
         sleeper.notifyAll();
      }
   }

   /** Schläft bis {@code ms} um sind oder der Versuch nicht mehr aktuell ist. */
   private void sleep(int mine, long ms) throws InterruptedException {
      // The deadline is taken from System.nanoTime, not from the injected clock, so a test clock
      // changes expiry checks but never how long a sleep lasts; 250 ms becomes 250_000_000 ns past
      // now.
      long end = System.nanoTime() + ms * 1_000_000L;
      synchronized (sleeper) {
         // Rechecking the epoch after every wakeup lets a cancel, which bumps the epoch and then
         // notifies, end the sleep at once; a spurious wakeup just loops.
         while (alive(mine)) {
            // Integer division rounds down, so below 1 ms left is 0 and returns instead of calling
            // wait(0), which would block until notified.
            long left = (end - System.nanoTime()) / 1_000_000L;
            if (left <= 0L) return;
            sleeper.wait(left);
         }
      }
   }

}
