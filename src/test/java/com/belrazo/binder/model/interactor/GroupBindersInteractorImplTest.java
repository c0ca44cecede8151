/*
 * Exercises GroupBindersInteractorImpl for org O1. subscribe() lists the org's boards and then
 * pushes created, updated and deleted changes and feed events to the Events listener. The tests
 * also check that board instances are kept across pushes and re-listing, that cleanup stops
 * pushes, and that integration subscription is turned on and off per board. setUp loads SEED and
 * calls init before each test, and tearDown calls cleanup.
 */
package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.GroupBinder;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupBindersInteractorImplTest {
    /**
     * O1 lists b1 and b2, both with integration sequences. b3 exists as an item but is neither
     * listed nor integrated.
     */
    private static final String SEED = """
            {"O1":{"properties":{"boards":["b1","b2"]},"items":{
              "b1":{"name":"A","integration_sequence":7,"last_feed_timestamp":1},
              "b2":{"name":"B","integration_sequence":8},"b3":{"name":"C"}}}}""";
    private final GroupBindersInteractorImpl interactor = new GroupBindersInteractorImpl();
    private final Events events = new Events();

    @Before
    public void setUp() {
        Rec.load(SEED);
        interactor.init("O1", events);
    }

    @After
    public void tearDown() {
        interactor.cleanup();
    }

    @Test
    public void subscribe_listsOrgBoardsThenPushesChangesAndFeedEvents() {
        Rec<List<GroupBinder>> list = new Rec<>();
        interactor.subscribe(list);
        List<GroupBinder> binders = list.get();
        // The list order is not part of the contract, so it is sorted by id before comparing.
        binders.sort((a, b) -> a.getId().compareTo(b.getId()));
        assertEquals("[b1, b2]", Rec.ids(binders));

        // This reload swaps b2 for b3 and bumps b1's last_feed_timestamp from 1 to 2. That yields
        // created b3, updated b1, deleted b2, then a feed event for b1.
        Rec.load(SEED.replace("[\"b1\",\"b2\"]", "[\"b1\",\"b3\"]")
                .replace("\"last_feed_timestamp\":1", "\"last_feed_timestamp\":2"));
        assertEquals(List.of("created [b3]", "updated [b1]", "deleted [b2]", "feed b1"), events.seen);
        // an update or a feed event hands back the instance the list gave
        assertSame(binders.get(0), events.given.get(1));
        assertSame(binders.get(0), events.given.get(3));

        // After cleanup, reverting to SEED pushes nothing, so the count stays at 4.
        interactor.cleanup();
        Rec.load(SEED);
        assertEquals(4, events.seen.size());

        // a second full list keeps the instance of a board still listed
        Rec<List<GroupBinder>> again = new Rec<>();
        // Subscribing again after cleanup relists b1 and b2 from the reverted data, and b1 is
        // still the first list's instance.
        interactor.subscribe(again);
        List<GroupBinder> relisted = again.get();
        relisted.sort((a, b) -> a.getId().compareTo(b.getId()));
        assertEquals("[b1, b2]", Rec.ids(relisted));
        assertSame(binders.get(0), relisted.get(0));
    }

    @Test
    public void subscribeGroupBinder_addsAndRemovesIntegrationBySequence() {
        Rec<Void> add = new Rec<>();
        // Subscribing b2 through its integration sequence sets is_subscribed on b2 only, and
        // unsubscribing clears it.
        interactor.subscribeGroupBinder(new GroupBinder(Rec.sdk(), "O1", "b2"), add);
        add.get();
        assertTrue(Rec.sdk().getPropertyBoolValue("O1", "b2", "is_subscribed"));
        assertFalse(Rec.sdk().getPropertyBoolValue("O1", "b1", "is_subscribed"));

        Rec<Void> remove = new Rec<>();
        interactor.unsubscribeGroupBinder(new GroupBinder(Rec.sdk(), "O1", "b2"), remove);
        remove.get();
        assertFalse(Rec.sdk().getPropertyBoolValue("O1", "b2", "is_subscribed"));

        // a board without integration, or an unknown org, is an error
        Rec<Void> none = new Rec<>();
        interactor.subscribeGroupBinder(new GroupBinder(Rec.sdk(), "O1", "b3"), none);
        none.failed(404);
        Rec<List<GroupBinder>> unknown = new Rec<>();
        GroupBindersInteractorImpl other = new GroupBindersInteractorImpl();
        // Unknown org OX with no listener; the subscribe is expected to end with error 404.
        other.init("OX", null);
        other.subscribe(unknown);
        other.cleanup();
        unknown.failed(404);
    }
}
