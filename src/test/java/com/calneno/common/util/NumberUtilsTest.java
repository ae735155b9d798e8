package com.calneno.common.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NumberUtilsTest {

    @Test
    public void textThatIsNoNumberGivesTheDefault() {
        assertEquals(7, NumberUtils.parseIntOrDefault(" 7 ", -1));
        assertEquals(12, NumberUtils.parseInt("12.9"));
        assertEquals(-1, NumberUtils.parseIntOrDefault("abc", -1));
        assertEquals(0, NumberUtils.parseInt(null));
        assertEquals(200.0, NumberUtils.parseDoubleOrDefault("", 200.0), 0);
    }

    @Test
    public void countsOfTenThousandAndMoreAreShownInWan() {
        assertEquals("9999", NumberUtils.formatWan(9999));
        assertEquals("1万", NumberUtils.formatWan(10000));
        assertEquals("1.2万", NumberUtils.formatWan(12999));
    }
}
