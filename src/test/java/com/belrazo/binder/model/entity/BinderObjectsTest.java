/*
 * Checks three binder-backed entities against JSON loaded into the shared MxBinderSdk singleton: a
 * public org binder's unread state and mark-as-read, a meet binder's properties and tag-based
 * flag, and an inner binder's resource list. Each test loads a seed and builds entities that point
 * at object and item ids in it. It then reloads new seeds into the same objects to show which
 * getters follow the newest data.
 */
package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderObjectsTest {

    /**
     * Replaces the SDK's data with the given JSON; entities made earlier keep pointing at the same
     * ids and read the new data.
     */
    private static void load(String json) {
        MxBinderSdk.getInstance().load(json);
    }

    /**
     * Turns callback outcomes into strings so a test can assert both their order and their kind: a
     * success adds "done" and a failure adds "error:" plus the code, e.g. "error:404".
     */
    private static Interactor.Callback<Void> record(List<String> out) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                out.add("done");
            }

            @Override
            public void onError(int errorCode, String message) {
                out.add("error:" + errorCode);
            }
        };
    }

    @Test
    public void orgPublicBinderMarkAsReadClearsUnreadFeeds() {
        // The seed's %d is the accessed time of item PB1 and %s is the actor of feed FD1, the
        // board's last feed; the last feed timestamp stays 150.
        String seed = """
            {"user_id":"U1","objects":{"U1":{"properties":{"user_id":"U1"}},
              "O1":{"items":{"PB1":{"board_id":"B1","accessed_time":%d,"last_feed_timestamp":150,
                "is_follow":true}}},
              "B1":{"properties":{"last_feed":"FD1"},"items":{"FD1":{"actor":"%s"}}}}}
            """;
        load(seed.formatted(100, "U2"));
        OrgPublicBinder binder = new OrgPublicBinder("O1", "PB1");
        assertTrue(binder.isFollowed());
        // Unread here because accessed time 100 is below the last feed time 150 and the actor U2
        // is not the current user U1.
        assertTrue(binder.hasUnreadFeeds());

        List<String> calls = new ArrayList<>();
        // The callback has already run when markAsRead returns, since its result is asserted on
        // the next line.
        binder.markAsRead(record(calls));
        assertEquals(List.of("done"), calls);
        assertTrue(binder.getLastAccessedTime() > 150);
        assertFalse(binder.hasUnreadFeeds());

        // Equal times, 150 and 150, do not count as unread.
        load(seed.formatted(150, "U2"));
        assertFalse(binder.hasUnreadFeeds());
        // A last feed written by the current user U1 does not count as unread, even though it is
        // newer than the accessed time.
        load(seed.formatted(100, "U1"));
        assertFalse(binder.hasUnreadFeeds());

        // An item id missing from O1 fails through onError with code 404 rather than throwing.
        new OrgPublicBinder("O1", "nope").markAsRead(record(calls));
        assertEquals(List.of("done", "error:404"), calls);
    }

    @Test
    public void meetBinderReadsTopicKeyTimesAndUcFlagTag() {
        // The first %s is meet_key and the second is the string value of the tag named
        // API_MXCallFlag; tag TG1 has another name and does not set the flag.
        String seed = """
            {"user_id":"U1","objects":{"MB1":{"properties":{"topic":"Standup","meet_key":"%s",
              "scheduled_start_time":1000,"scheduled_end_time":2000,"tags":["TG1","TG2"]},
              "items":{"TG1":{"name":"other","string_value":"true"},
                "TG2":{"name":"API_MXCallFlag","string_value":"%s"}}}}}
            """;
        load(seed.formatted("", "true"));
        MeetBinderObject meet = new MeetBinderObject("MB1");
        assertEquals("Standup", meet.getMeetTopic());
        assertEquals(1000, meet.getScheduledStartTime());
        assertEquals(2000, meet.getScheduledEndTime());
        assertTrue(meet.isUCMeet());
        // an empty key is read again; a found one is kept
        assertEquals("", meet.getSessionKey());
        load(seed.formatted("K1", "TRUE"));
        assertEquals("K1", meet.getSessionKey());
        // The flag matches "true" case-sensitively, so "TRUE" turns it off.
        assertFalse(meet.isUCMeet());
        load(seed.formatted("K2", "true"));
        assertEquals("K1", meet.getSessionKey());
        // A meet id with no object behind it reports false instead of failing.
        assertFalse(new MeetBinderObject("missing").isUCMeet());
    }

    @Test
    public void innerBinderListsMeetRecordResourcesAndThumbnail() {
        load("""
            {"user_id":"U1","objects":{"IB1":{"properties":{"thumbnail":12,
              "meet_record_all_resources":["RS1","","RS2"]}}}}
            """);
        InnerBinder binder = new InnerBinder();
        binder.setObjectId("IB1");
        assertEquals(12, binder.getThumbnailSequence());
        List<BinderResource> resources = binder.getAllMeetRecordResources();
        // The empty entry in meet_record_all_resources is skipped, so three entries give two
        // resources, each carrying the inner binder id IB1 as its object id.
        assertEquals(2, resources.size());
        assertEquals("RS2", resources.get(1).getId());
        assertEquals("IB1", resources.get(1).getObjectId());
    }
}
