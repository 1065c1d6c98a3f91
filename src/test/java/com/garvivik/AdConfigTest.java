/*
 * Checks that AdConfig takes the entries of one index from a bracket-tagged config string, each
 * value ending at CR, LF or the end of the string.
 */
package com.garvivik;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

public class AdConfigTest {
    @Test
    public void entryValuesEndAtCrOrLfOrTheEnd() {
        String s = "[version1]9\n[packet1]a.b\n[version2]3\r\n[packet2]p.q\n\r[appurl2]market://details?id=p.q\r"
                + "[resurl2]http://h/ad.zip\n[notification2]2\r\n[fullad2]0\n[notifytext2]{en}Play|bad|{zh}玩";
        AdConfig c = new AdConfig(s, 2);
        assertEquals("3 p.q market://details?id=p.q http://h/ad.zip",
                c.version + " " + c.packageName + " " + c.appUrl + " " + c.resUrl);
        assertEquals(AdConfig.NotificationType.notification_fullad, c.notification);
        assertFalse(c.fullAd);
        // The untagged "bad" piece is dropped, so only the {en} and {zh} texts remain.
        assertEquals(Map.of("en", "Play", "zh", "玩"), c.notifyTexts);
        assertTrue(AdConfig.hasEntry(s, 2));
        assertFalse(AdConfig.hasEntry(s, 1));
    }
}
