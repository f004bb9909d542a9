package xyz.torravia.multi.telemetry;

import java.util.Map;

/**
 * Builds one JSON object on a single line, for the NDJSON logs and the diagnostics documents.
 * Fields are written in call order; {@link #end()} closes the object and adds no newline.
 */
public final class JsonLines {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The opening brace is written up front. end() appends the closing brace to a copy, so it can
     * be called again and fields can still be added.
     */
    private final StringBuilder out = new StringBuilder(256).append('{');
    /**
     * Every key but the first gets a leading comma.
     */
    private boolean empty = true;

    /** A string field; null is written as JSON null. */
    public JsonLines string(String key, String value) {
        key(key);
        quote(out, value);
        return this;
    }

    public JsonLines number(String key, long value) {
        key(key);
        out.append(value);
        return this;
    }

    public JsonLines bool(String key, boolean value) {
        key(key);
        out.append(value);
        return this;
    }

    /**
     * A nested object. Booleans and numbers keep their type (a non-finite number becomes null),
     * maps nest, null stays null, and anything else is written as its text.
     */
    public JsonLines object(String key, Map<String, ?> values) {
        key(key);
        value(out, values);
        return this;
    }

    /** The finished object, without a trailing newline. */
    public String end() {
        return out.toString() + '}';
    }

    /**
     * Keys are not checked for duplicates; a repeated key is written twice.
     */
    private void key(String key) {
        if (!empty) {
            out.append(',');
        }
        empty = false;
        quote(out, key);
        out.append(':');
    }

    private static void value(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // NaN and the infinities have no JSON form, so they are written as null; a finite 1.5f
            // is written as 1.5.
            sb.append(Double.isFinite(d) ? value.toString() : "null");
        } else if (value instanceof Number) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                // Map keys of any type are written as String.valueOf, so a null key becomes the
                // string "null".
                quote(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                value(sb, entry.getValue());
            }
            sb.append('}');
        } else {
            // Anything else, an enum for example, is written as its quoted toString().
            quote(sb, value.toString());
        }
    }

    /**
     * Appends {@code text} as a JSON string literal. Quotes, backslashes and every control
     * character are escaped, so the result never breaks a line; U+2028/U+2029 are escaped too.
     * Null is written as JSON null.
     */
    public static void quote(StringBuilder sb, String text) {
        if (text == null) {
            sb.append("null");
            return;
        }
        sb.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        // Four hex digits, from the highest nibble down.
                        sb.append("\\u").append(HEX[(c >> 12) & 0xF]).append(HEX[(c >> 8) & 0xF])
                                .append(HEX[(c >> 4) & 0xF]).append(HEX[c & 0xF]);
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
