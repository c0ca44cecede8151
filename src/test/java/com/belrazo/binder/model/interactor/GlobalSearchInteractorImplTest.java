/*
 * Checks GlobalSearchInteractorImpl against the current user's binders. It covers per-item search
 * rows, the one-row-per-binder aggregated search, scoping to one board, rejection of blank text,
 * and clearing cached results by their sequence. Every search answers through a Rec, and rows()
 * turns each result into comparable strings.
 */
package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor.AggregatedCriteria;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor.Criteria;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor.Item;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor.Result;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchInteractorImplTest {
    private final GlobalSearchInteractorImpl interactor = new GlobalSearchInteractorImpl();

    @Before
    public void setUp() {
        Rec.load("""
                {"U1":{"properties":{"user_id":"U1"},"items":{"ub1":{"board_id":"B1"},"ub2":{"board_id":"B2"}}},
                 "B1":{"properties":{"name":"Tax return","todos":["t1"],"feeds":["fd1"]},"items":{
                   "t1":{"name":"Sign tax form"},"fd1":{"text":"Tax paid","sequence":12},"x":{"name":"Lunch"}}},
                 "B2":{"properties":{"name":"Holiday","files":["f1"]},"items":{"f1":{"name":"tax receipts"}}},
                 "B3":{"properties":{"name":"Tax elsewhere"}}}""");
    }

    /**
     * Joins the fields of each item with slashes. A missing field prints as "null" and a missing
     * feed sequence as 0.
     */
    private static List<String> rows(Result result) {
        List<String> rows = new ArrayList<>();
        for (Item item : result.getItems()) {
            rows.add(item.getUserBoardId() + "/" + item.getBoardId() + "/" + item.getItemType() + "/"
                    + item.getItemObjectId() + "/" + item.getItemId() + "/" + item.getFeedSequence());
        }
        return rows;
    }

    @Test
    public void search_findsTheUsersBindersAndItemsByAllWords() {
        Rec<Result> rec = new Rec<>();
        interactor.search(new Criteria("tax", null), rec);
        Result result = rec.get();
        assertEquals(List.of("ub1/B1/board/null/null/0", "ub1/B1/todos/B1/t1/0", "ub1/B1/feeds/B1/fd1/12",
                "ub2/B2/files/B2/f1/0"), rows(result));
        assertEquals(4, result.getCount());

        Rec<Result> inBoard = new Rec<>();
        // Both words must match, ignoring case. Only t1 "Sign tax form" has both, and the search
        // is limited to B1.
        interactor.search(new Criteria("FORM tax", "B1"), inBoard);
        assertEquals(List.of("ub1/B1/todos/B1/t1/0"), rows(inBoard.get()));
        Rec<Result> onlyOther = new Rec<>();
        // Scoping to B2 leaves only its file f1.
        interactor.search(new Criteria("tax", "B2"), onlyOther);
        assertEquals(List.of("ub2/B2/files/B2/f1/0"), rows(onlyOther.get()));

        Rec<Result> blank = new Rec<>();
        // Text made only of whitespace is expected to fail with 400.
        interactor.search(new Criteria(" ", null), blank);
        blank.failed(400);
    }

    @Test
    public void searchAggregated_givesOneRowPerBinder() {
        Rec<Result> rec = new Rec<>();
        interactor.searchAggregated(new AggregatedCriteria("tax"), rec);
        // Each binder with any match gets one board row. B2 qualifies through f1 even though its
        // name lacks "tax".
        assertEquals(List.of("ub1/B1/board/null/null/0", "ub2/B2/board/null/null/0"), rows(rec.get()));
        assertEquals(2, rec.get().getCount());
    }

    @Test
    public void clearCache_dropsTheCachedResultOfThatSequence() {
        // Each result carries its own sequence string. Clearing one sequence leaves the other
        // cached, and null clears what remains.
        Rec<Result> first = new Rec<>();
        interactor.search(new Criteria("tax", null), first);
        Rec<Result> second = new Rec<>();
        interactor.searchAggregated(new AggregatedCriteria("holiday"), second);
        String one = first.get().getSequence();
        String two = second.get().getSequence();
        assertTrue(cached(one) && cached(two));

        interactor.clearCache(one);
        assertTrue(!cached(one) && cached(two));
        interactor.clearCache(null);
        assertTrue(!cached(two));
    }

    /** Whether the core still answers an earlier search by its sequence. */
    private static boolean cached(String sequence) {
        // Sends with a null callback and reads only the pending flag of the returned request.
        JsonRequest req = new JsonRequest("GLOBAL_SEARCH");
        req.setObjectId("U1");
        req.addDataItem("sequence", sequence);
        return Rec.sdk().sendRequest(req, null).isRequestPending();
    }
}
