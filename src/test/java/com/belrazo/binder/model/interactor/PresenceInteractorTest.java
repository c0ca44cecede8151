/*
 * Checks how presence JSON becomes MessageData and PresenceData, and how MessageData is written
 * back. Each MessageData case passes a JSON string through fromJsonString and compares the four
 * parsed fields with assertMessage. The PresenceData cases pass the same kind of string to the
 * constructor and then query its status predicates.
 */
package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.interactor.PresenceInteractor.MessageData;
import com.belrazo.binder.model.interactor.PresenceInteractor.PresenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresenceInteractorTest {

    /**
     * Fields are compared in the order title, index, message, type, expected value first, so a
     * failure names the first field that differs.
     */
    private static void assertMessage(String title, int index, String message, String type, MessageData m) {
        assertEquals(title, m.title);
        assertEquals(index, m.index);
        assertEquals(message, m.message);
        assertEquals(type, m.type);
    }

    @Test
    public void messageDataParsesAndWritesBack() {
        // a default index drops the free message
        assertMessage("Away", 2, "", "ooo",
                MessageData.fromJsonString("{\"title\":\"Away\",\"DefaultIndex\":2,\"msg\":\"x\",\"type\":\"ooo\"}"));
        // With only msg given, the other three fields take their defaults: empty title, empty type
        // and index -1.
        MessageData custom = MessageData.fromJsonString("{\"msg\":\"Back soon\"}");
        assertMessage("", -1, "Back soon", "", custom);
        // Only the msg key is written back, so the defaulted title, index and type are left out.
        assertEquals("{\"msg\":\"Back soon\"}", custom.toJsonString());
        MessageData full = MessageData.fromJsonString("{\"title\":\"T\",\"DefaultIndex\":0,\"type\":\"y\"}");
        // Writing full out and parsing it again keeps the title, index 0 and type, so index 0
        // survives the round trip.
        assertMessage("T", 0, "", "y", MessageData.fromJsonString(full.toJsonString()));

        // a non-numeric index, bad JSON or nothing give the defaults, title included
        assertMessage("", -1, "", "", MessageData.fromJsonString("{\"title\":\"T\",\"DefaultIndex\":\"abc\"}"));
        assertMessage("", -1, "", "", MessageData.fromJsonString("not json"));
        assertMessage("", -1, "", "", MessageData.fromJsonString(null));
        // An empty string writes back as {}, the same all-default fields that bad input gives.
        assertEquals("{}", MessageData.fromJsonString("").toJsonString());
    }

    @Test
    public void presenceDataParsesItsMessageAndStates() {
        // The message JSON has DefaultIndex 1, so msg x is dropped, as in the MessageData case.
        // The second argument separates the cases: with the same later flags, isOfflineWithNtf is
        // false at 400 and true at 300 below.
        PresenceData ooo = new PresenceData("U1", 400, 1L, 2L,
                "{\"title\":\"Out\",\"DefaultIndex\":1,\"msg\":\"x\"}", false, 5L, true, 9L, null);
        assertEquals("Out", ooo.title);
        assertEquals("", ooo.message);
        assertTrue(ooo.isOOO());
        assertTrue(ooo.isDefaultOOOMessage());
        assertFalse(ooo.isOfflineWithNtf());

        // A message that is not JSON leaves index at -1, and then isDefaultOOOMessage is false;
        // above, index 1 made it true.
        PresenceData offline = new PresenceData("U2", 300, 0L, 0L, "bad", false, 5L, true, 0L, null);
        assertEquals(-1, offline.index);
        assertFalse(offline.isDefaultOOOMessage());
        // isOfflineWithNtf holds with 300, a false sixth argument, a nonzero seventh and a true
        // eighth. Each of the next three lines flips one of these, and each time it is false.
        assertTrue(offline.isOfflineWithNtf());
        assertFalse(new PresenceData("U2", 300, 0L, 0L, "", true, 5L, true, 0L, null).isOfflineWithNtf());
        assertFalse(new PresenceData("U2", 300, 0L, 0L, "", false, 0L, true, 0L, null).isOfflineWithNtf());
        assertFalse(new PresenceData("U2", 300, 0L, 0L, "", false, 5L, false, 0L, null).isOfflineWithNtf());
    }
}
