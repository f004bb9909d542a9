package xyz.torravia.multi.telemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

class JsonLinesTest {

    @Test
    void anyTextStaysOnOneLineAndReadsBack() {
        String nasty = "a\"b\\c\n\r\t\b\f\u0001\u001f\u2028\u2029 Đăng nhập 🐉 </script>";
        Map<String, Object> attrs = new LinkedHashMap<>();
        attrs.put("n", 7);
        attrs.put("big", Long.MAX_VALUE);
        attrs.put("ratio", 0.5d);
        attrs.put("nan", Double.NaN);
        attrs.put("ok", false);
        attrs.put("none", null);
        attrs.put("text", nasty);
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("slot_1", "IN_GAME");
        attrs.put("nested", inner);

        String line = new JsonLines()
                .string("s", nasty)
                .string("missing", null)
                .number("atMs", -12L)
                .bool("flag", true)
                .object("attrs", attrs)
                .end();

        assertFalse(line.contains("\n") || line.contains("\r") || line.contains("\u2028"), line);
        assertTrue(line.startsWith("{\"s\":") && line.endsWith("}"), line);
        JsonValue json = new JsonReader().parse(line);
        assertEquals(nasty, json.getString("s"));
        assertTrue(json.get("missing").isNull());
        assertEquals(-12L, json.getLong("atMs"));
        assertTrue(json.getBoolean("flag"));
        JsonValue a = json.get("attrs");
        assertEquals(7, a.getInt("n"));
        assertEquals(Long.MAX_VALUE, a.getLong("big"));
        assertEquals(0.5d, a.getDouble("ratio"));
        assertTrue(a.get("nan").isNull());
        assertFalse(a.getBoolean("ok"));
        assertTrue(a.get("none").isNull());
        assertEquals(nasty, a.getString("text"));
        assertEquals("IN_GAME", a.get("nested").getString("slot_1"));
    }
}
