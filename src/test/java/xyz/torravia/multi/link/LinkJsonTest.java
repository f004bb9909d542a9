package xyz.torravia.multi.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.JsonValue;

import org.junit.jupiter.api.Test;

class LinkJsonTest {

    @Test
    void onlyAJsonObjectIsAnAnswer() throws Exception {
        for (String body : new String[]{null, "", "   ", "{\"a\":", "[1,2]", "\"text\"", "42"}) {
            LinkException e = assertThrows(LinkException.class, () -> LinkJson.parseObject(body), String.valueOf(body));
            assertEquals(LinkException.Kind.BAD_RESPONSE, e.kind());
        }
        assertEquals("x", LinkJson.parseObject("{\"a\":\"x\"}").getString("a"));
    }

    @Test
    void fieldsOfTheWrongTypeReadAsAbsent() throws Exception {
        JsonValue json = LinkJson.parseObject(
                "{\"n\":1700000000123,\"s\":\"12\",\"f\":2.9,\"o\":{},\"z\":null}");
        assertEquals(1700000000123L, LinkJson.number(json, "n", -1));
        assertEquals(-1, LinkJson.number(json, "s", -1));
        assertEquals(2, LinkJson.number(json, "f", -1));
        assertTrue(LinkJson.hasNumber(json, "n"));
        assertFalse(LinkJson.hasNumber(json, "s"));
        assertFalse(LinkJson.hasNumber(json, "z"));
        assertNull(LinkJson.text(json, "n"));
        assertNull(LinkJson.text(json, "o"));
        assertNull(LinkJson.text(json, "missing"));
    }

    @Test
    void printableDropsControlsAndCaps() {
        assertEquals("ab", LinkJson.printable("a\u0000\nb\u0085", 10));
        assertEquals("abc", LinkJson.printable("abcdef", 3));
        assertNull(LinkJson.printable("\r\n\t", 10));
        assertNull(LinkJson.printable(null, 10));
    }
}
