/*
 * Implements the three calls of device linking, each as one HTTP request with a JSON answer:
 * creating a session, polling it with its secret as the bearer token, and ending it. All three go
 * through request, which sends the call, turns any non-2xx status into a LinkApiException of a
 * fitting kind, and reads at most 8 KiB of the answer. Answers must parse as a JSON object. A
 * required field that is missing or badly formed throws BAD_RESPONSE. An optional field that fails
 * its pattern becomes null instead. Timing values from the server are clamped into fixed ranges.
 */
package s2.xyz.torravia.ui.first.link;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/** Die drei Anrufe der Geräte-Verknüpfung, samt Prüfung der Antworten.
 *  Ungültige Werte werden verworfen. */
final class DeviceLinkHttp {

   /** Obergrenze für eine Antwort. */
   private static final int MAX_BODY_BYTES = 8 * 1024;
   /**
    * A ticket must be exactly 43 characters from the URL-safe alphabet; anything else is set to
    * null by poll rather than rejected.
    */
   private static final Pattern TICKET = Pattern.compile("[A-Za-z0-9_-]{43}");
   private static final Pattern SECRET = Pattern.compile("[A-Za-z0-9_-]{20,100}");
   private static final Pattern SESSION_ID = Pattern.compile("[A-Za-z0-9_-]{8,64}");
   /**
    * Account names may only hold lowercase letters and digits, from 1 to 30 characters.
    */
   private static final Pattern ACCOUNT = Pattern.compile("[a-z0-9]{1,30}");
   private final LinkSettings settings;

   DeviceLinkHttp(LinkSettings settings) {
      this.settings = settings;
   }

   // === Antwort-Typen: nur geprüfte Werte ====================================

   static final class Created {
      final String sessionId;
      final String code;
      final String secret;
      final long pollAfterMs;
      final long expiresInMs;

      Created(String sessionId, String code, String secret, long pollAfterMs, long expiresInMs) {
         this.sessionId = sessionId;
         this.code = code;
         this.secret = secret;
         this.pollAfterMs = pollAfterMs;
         this.expiresInMs = expiresInMs;
      }
   }

   static final class Polled {
      final String status;
      /** Login-Ticket; null, wenn es fehlt oder das Format nicht stimmt. */
      final String ticket;
      /** Kontoname; null, wenn er fehlt oder das Format nicht stimmt. */
      final String username;
      /** Maskierte E-Mail, auf druckbare Zeichen gekürzt; sonst null. */
      final String emailMasked;

      Polled(String status, String ticket, String username, String emailMasked) {
         this.status = status;
         this.ticket = ticket;
         this.username = username;
         this.emailMasked = emailMasked;
      }
   }

   // === Aufrufe ===============================================================

   Created create(String platform, String clientVersion) throws LinkApiException {
      String body = "{\"platform\":\"" + platform + "\",\"clientVersion\":\"" + clientVersion + "\"}";
      JsonValue json = parse(request("POST", "/api/game-link/sessions", null, body));
      String sessionId = text(json, "sessionId");
      // The code passes through LinkCode.normalize, and a null result counts as malformed, just
      // like a bad session id or secret.
      String code = LinkCode.normalize(text(json, "code"));
      String secret = text(json, "secret");
      if (sessionId == null || !SESSION_ID.matcher(sessionId).matches()
            || code == null || secret == null || !SECRET.matcher(secret).matches()) {
         throw new LinkApiException(LinkApiException.Kind.BAD_RESPONSE, "session answer is malformed");
      }
      // Zeiten des Servers übernehmen, aber in festen Grenzen
      long pollMs = clamp(json.getLong("pollAfterMs", settings.defaultPollMs),
            Math.min(500L, settings.defaultPollMs), 10_000L);
      // pollAfterMs is limited to the range from min(500, default) to 10000 ms, so a server value
      // of 200 with a default of 1000 becomes 500. expiresInSec defaults to 600 and is clamped to
      // 30..1800 seconds before it becomes milliseconds, so 3600 gives 1,800,000 ms and 10 gives
      // 30,000 ms.
      long expiresMs = clamp(json.getLong("expiresInSec", 600L), 30L, 1800L) * 1000L;
      return new Created(sessionId, code, secret, pollMs, expiresMs);
   }

   Polled poll(String sessionId, String secret) throws LinkApiException {
      // The session id goes into the path, and the secret is sent as the bearer token.
      JsonValue json = parse(request("GET", "/api/game-link/sessions/" + sessionId, secret, null));
      String status = text(json, "status");
      if (status == null) {
         throw new LinkApiException(LinkApiException.Kind.BAD_RESPONSE, "poll answer has no status");
      }
      String ticket = text(json, "ticket");
      // Dropping a bad ticket instead of throwing keeps the answer usable: a "confirmed" status
      // without a valid ticket or username just leads to further polling.
      if (ticket != null && !TICKET.matcher(ticket).matches()) {
         ticket = null;
      }
      String username = text(json, "username");
      if (username != null && !ACCOUNT.matcher(username).matches()) {
         username = null;
      }
      // The masked e-mail keeps at most 100 printable characters, or null if none are left.
      return new Polled(status, ticket, username, printable(text(json, "webEmailMasked"), 100));
   }

   /** Beendet die Session; {@code consumed} meldet sie als verbraucht. */
   void end(String sessionId, String secret, boolean consumed) throws LinkApiException {
      // Plain ending and reporting the session as consumed both use the cancel path; only the
      // consumed case adds the reason query.
      String path = "/api/game-link/sessions/" + sessionId
            + "/cancel" + (consumed ? "?reason=consumed" : "");
      // An empty body still opens the output stream with a length of 0, but no JSON content type
      // is set.
      request("POST", path, secret, "");
   }

   // === HTTP-Transport ========================================================

   private String request(String method, String path, String bearer, String body)
         throws LinkApiException {
      HttpURLConnection connection = null;
      try {
         connection = (HttpURLConnection) new URL(settings.apiBase + path).openConnection();
         connection.setRequestMethod(method);
         connection.setConnectTimeout(settings.connectTimeoutMs);
         connection.setReadTimeout(settings.readTimeoutMs);
         // Redirects are not followed, so a 3xx status falls through to the status check and
         // becomes REJECTED.
         connection.setInstanceFollowRedirects(false);
         connection.setUseCaches(false);
         connection.setRequestProperty("Accept", "application/json");
         connection.setRequestProperty("User-Agent", "TorraViaNative");

         if (bearer != null) {
            connection.setRequestProperty("Authorization", "Bearer " + bearer);
         }
         if (body != null) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            if (!body.isEmpty()) connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
               out.write(bytes);
            }
         }

         int status = connection.getResponseCode();
         if (status < 200 || status >= 300) {
            // Error bodies are read leniently, so an oversized error answer is cut off instead of
            // failing.
            String errorBody = read(connection.getErrorStream(), false);
            throw failure(status, errorBody, connection.getHeaderField("Retry-After"));
         }
         return read(connection.getInputStream(), true);
      } catch (IOException e) {
         // The connection is only disconnected here, on I/O failure. Any I/O error, including an
         // answer that is too large, becomes a NETWORK failure.
         if (connection != null) connection.disconnect();
         throw new LinkApiException(LinkApiException.Kind.NETWORK,
               "network failure: " + e.getClass().getSimpleName(), 0L, e);
      }
   }

   private static LinkApiException failure(int status, String body, String retryAfterHeader) {
      // 503 maps to DISABLED, 404 to NOT_FOUND, 429 to RATE_LIMITED, and every other non-2xx
      // status to REJECTED.
      if (status == 503) {
         return new LinkApiException(LinkApiException.Kind.DISABLED, "service unavailable");
      }
      if (status == 404) {
         return new LinkApiException(LinkApiException.Kind.NOT_FOUND, "no such session");
      }
      if (status == 429) {
         long retryMs = 1000L;
         try {
            // A retryAfterMs field in the body wins. Without it, or if the body cannot be parsed,
            // the Retry-After header is used. The result is clamped to 200 ms..1 hour, so a header
            // of "5" gives 5000 ms.
            JsonValue json = new JsonReader().parse(body);
            retryMs = json.getLong("retryAfterMs", retryFromHeader(retryAfterHeader));
         } catch (RuntimeException ignored) {
            retryMs = retryFromHeader(retryAfterHeader);
         }
         return new LinkApiException(LinkApiException.Kind.RATE_LIMITED,
               "rate limited", clamp(retryMs, 200L, 3_600_000L), null);
      }
      return new LinkApiException(LinkApiException.Kind.REJECTED, "refused with HTTP " + status);
   }

   private static long retryFromHeader(String header) {
      try {
         // Only whole seconds are understood; a missing or non-numeric header gives 1000 ms.
         return header == null ? 1000L : Long.parseLong(header.trim()) * 1000L;
      } catch (NumberFormatException e) {
         return 1000L;
      }
   }

   /** Liest höchstens {@link #MAX_BODY_BYTES}; {@code strict} wirft bei mehr,
    *  sonst wird gekürzt. */
   private static String read(InputStream in, boolean strict) throws IOException {
      if (in == null) return "";
      try (InputStream stream = in) {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] chunk = new byte[1024];
         int n;
         // The loop stops when read returns -1 at the end of the stream.
         while ((n = stream.read(chunk)) > 0) {
            if (out.size() + n > MAX_BODY_BYTES) {
               if (strict) {
                  throw new IOException("answer too large");
               }
               // In lenient mode only the part up to the cap is kept, and the rest of the stream
               // is still drained. With 8000 bytes held and 1024 read, 192 are written.
               out.write(chunk, 0, MAX_BODY_BYTES - out.size());
               continue;
            }
            out.write(chunk, 0, n);
         }
         return new String(out.toByteArray(), StandardCharsets.UTF_8);
      }
   }

   private static JsonValue parse(String body) throws LinkApiException {
      try {
         JsonValue json = new JsonReader().parse(body);
         // Arrays, scalars and an empty parse result are all rejected.
         if (json == null || !json.isObject()) {
            throw new LinkApiException(LinkApiException.Kind.BAD_RESPONSE, "answer is not an object");
         }
         return json;
      } catch (RuntimeException e) {
         throw new LinkApiException(LinkApiException.Kind.BAD_RESPONSE, "answer is not JSON", 0L, e);
      }
   }

   private static String text(JsonValue json, String name) {
      JsonValue value = json.get(name);
      // A field that holds a number or any other non-string value is treated as absent.
      return value != null && value.isString() ? value.asString() : null;
   }

   /** Entfernt Steuerzeichen und kürzt auf {@code max} Zeichen; leer wird null. */
   static String printable(String raw, int max) {
      if (raw == null) return null;
      StringBuilder out = new StringBuilder();
      // The limit counts the characters kept, not the characters read, so skipped control
      // characters do not use up the budget.
      for (int i = 0; i < raw.length() && out.length() < max; i++) {
         char c = raw.charAt(i);
         // Removes C0 controls, DEL and C1 controls; all other characters are kept.
         if (c < 0x20 || c == 0x7F || Character.isISOControl(c)) continue;
         out.append(c);
      }
      // A value that is empty after filtering becomes null.
      return out.length() == 0 ? null : out.toString();
   }

   /**
    * Returns min if value is below it and max if above; min must not exceed max for the range to
    * hold.
    */
   private static long clamp(long value, long min, long max) {
      return Math.max(min, Math.min(max, value));
   }

}
