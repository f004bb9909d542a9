package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import xyz.torravia.multi.telemetry.JsonLines;

/**
 * The small JSON toolkit of the link package: request bodies are built as text with
 * {@link #quote}, answers are read with libGDX's {@link JsonReader} and picked apart with the
 * typed getters, which never throw for a missing or mistyped field.
 */
final class LinkJson {

    /**
     * Static helpers only; no instance is ever made.
     */
    private LinkJson() {
    }

    /** A JSON string literal for {@code value}, or {@code null} for null. */
    static String quote(String value) {
        StringBuilder out = new StringBuilder();
        JsonLines.quote(out, value);
        return out.toString();
    }

    /**
     * Parses an answer body that must be a JSON object.
     *
     * @throws LinkException BAD_RESPONSE when the body is not JSON or not an object
     */
    static JsonValue parseObject(String body) throws LinkException {
        JsonValue json;
        try {
            // A null body skips parsing and is refused below as not an object. JsonReader reports
            // bad syntax with a runtime exception, which becomes BAD_RESPONSE here.
            json = body == null ? null : new JsonReader().parse(body);
        } catch (RuntimeException e) {
            throw LinkException.bad("answer is not JSON");
        }
        // An array or scalar at the top level is refused, as is an empty body.
        if (json == null || !json.isObject()) {
            throw LinkException.bad("answer is not an object");
        }
        return json;
    }

    /** The named field when it is a string, else null. */
    static String text(JsonValue json, String name) {
        // A null object, an absent field and a mistyped field all give null, so callers cannot
        // tell them apart.
        JsonValue value = json == null ? null : json.get(name);
        return value != null && value.isString() ? value.asString() : null;
    }

    /** The named field when it is a number (a fraction is cut to a whole number), else {@code def}. */
    static long number(JsonValue json, String name, long def) {
        JsonValue value = json == null ? null : json.get(name);
        return value != null && value.isNumber() ? value.asLong() : def;
    }

    /** Whether the named field is present as a number. */
    static boolean hasNumber(JsonValue json, String name) {
        JsonValue value = json == null ? null : json.get(name);
        return value != null && value.isNumber();
    }

    /** Keeps printable characters only, up to {@code max}; null if none remain. */
    static String printable(String raw, int max) {
        if (raw == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        // The cap counts kept characters, so dropped controls do not use up max.
        for (int i = 0; i < raw.length() && out.length() < max; i++) {
            char c = raw.charAt(i);
            // Drops C0 controls, DEL and the C1 range.
            if (c < 0x20 || c == 0x7F || Character.isISOControl(c)) {
                continue;
            }
            out.append(c);
        }
        // A string of controls only comes back null, the same as an absent one.
        return out.length() == 0 ? null : out.toString();
    }
}
