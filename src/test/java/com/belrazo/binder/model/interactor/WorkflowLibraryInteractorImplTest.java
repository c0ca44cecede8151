/*
 * Exercises WorkflowLibraryInteractorImpl against a store holding user U1 in organization O1, a
 * template board TB and an existing board B0. retrieveTemplates collects the user's workflow
 * templates and then the organization's, and returns them as UserBinder items. useTemplate creates
 * a board from a template and returns the user's entry for it. Work posted to the main thread is
 * flushed by idling its looper before the recorder is read.
 */
package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkflowLibraryInteractorImplTest {
    /**
     * U1's org_id points at O1, whose templates are ot1 and ot2. U1's own boards list holds only
     * ub1, which refers to B0.
     */
    private static final String SEED = """
            {"U1":{"properties":{"user_id":"U1","org_id":"O1","workflow_templates":["wt1"],"boards":["ub1"]},
               "items":{"wt1":{"name":"Mine"},"ub1":{"board_id":"B0"}}},
             "O1":{"properties":{"workflow_templates":["ot1","ot2"]},"items":{"ot1":{},"ot2":{}}},
             "TB":{"properties":{"name":"Template","is_template":true,"todos":["t1"]},"items":{"t1":{"name":"Do"}}},
             "B0":{"properties":{"name":"Old"}}}""";
    private final WorkflowLibraryInteractorImpl interactor = new WorkflowLibraryInteractorImpl();

    @Before
    public void setUp() {
        Rec.load(SEED);
    }

    @Test
    public void retrieveTemplates_givesTheUsersThenTheOrgs() {
        Rec<List<UserBinder>> rec = new Rec<>();
        interactor.retrieveTemplates(rec);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = new ArrayList<>();
        for (UserBinder template : rec.get()) {
            // Each entry is written as owner object and item id, so one comparison checks both the
            // order and the owner of every template.
            found.add(template.getObjectId() + "/" + template.getId());
        }
        assertEquals(List.of("U1/wt1", "O1/ot1", "O1/ot2"), found);

        // a template list that fails is reported
        Rec.load(SEED.replace("\"O1\":{", "\"OX\":{"));
        // With O1 renamed, U1's org_id names an object that no longer exists. The whole call fails
        // with 404, and U1's own template is not returned on its own.
        Rec<List<UserBinder>> failed = new Rec<>();
        interactor.retrieveTemplates(failed);
        shadowOf(Looper.getMainLooper()).idle();
        failed.failed(404);
    }

    @Test
    public void useTemplate_createsTheBinderAndGivesTheUsersBinderOfIt() {
        Rec<UserBinder> rec = new Rec<>();
        // The arguments are the template board, the new name and a welcome text padded with
        // spaces; the text is stored trimmed, as hi.
        interactor.useTemplate(new CreateFlowData("TB", "Topic", " hi ", Map.of(), null), rec);
        UserBinder binder = rec.get();
        // The returned item sits on U1, and its inner binder is the new board, whose properties
        // are read straight from the store.
        String boardId = binder.getInnerBinder().getObjectId();
        assertEquals("U1", binder.getObjectId());
        assertEquals("Topic", Rec.sdk().getPropertyStringValue(boardId, "", "name"));
        assertEquals("hi", Rec.sdk().getPropertyStringValue(boardId, "", "welcome_msg"));
        assertEquals("[\"t1\"]", Rec.sdk().getPropertyStringValue(boardId, "", "todos"));
    }

    @Test
    public void useTemplate_overTheBoardLimitFails413AndDeletesTheBoardMadeAnyway() {
        // max_boards 1, with ub1 already in the boards list, leaves no room for another board.
        Rec.load(SEED.replace("\"org_id\":\"O1\"", "\"org_id\":\"O1\",\"max_boards\":1"));
        Rec<UserBinder> rec = new Rec<>();
        interactor.useTemplate(new CreateFlowData("TB", "Topic", "", Map.of(), null), rec);
        rec.failed(413);
        // The boards list is back to ub1 alone, so the board created before the limit failed is
        // not left behind.
        assertEquals("[\"ub1\"]", Rec.sdk().getPropertyStringValue("U1", "", "boards"));
    }
}
