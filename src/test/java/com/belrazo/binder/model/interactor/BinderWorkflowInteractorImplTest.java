/*
 * Exercises BinderWorkflowInteractorImpl on workflow wf1 of binder B1. It checks the step list,
 * skipping a step, cancelling the flow, changing its status, reordering steps, and adding and
 * removing steps of each base-object kind. It also covers the activity feed that
 * BinderWorkflowStepInteractorImpl watches. setUp reloads SEED, calls init and then subscribe, so
 * every test starts with the workflow listener attached. Some calls report through a Rec, others
 * through Kotlin success and error lambdas that append to outcomes.
 */
package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.BinderWorkflow;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.WorkflowStep;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderWorkflowInteractorImplTest {
    private static final String SEED = """
            {"B1":{"properties":{"workflows":["wf1"],"todos":["t1"]},"items":{
              "wf1":{"name":"Flow","status":10,"steps":["s1","s2"]},
              "s1":{"order_number":"100","workflow":"wf1","type":60,"base_object":"t1","activities":["a1","a2"]},
              "s2":{"order_number":"200","workflow":"wf1","type":60,"base_object":"t1"},
              "t1":{"name":"Review","sequence":1},"m1":{"user_id":"U2"},"a1":{},"a2":{},
              "sig1":{"name":"Contract","signees":["sg1"]},"sg1":{"sequence":1,"actor":"m1"},
              "tx1":{"title":"Approve","type":20,"steps":["ts1"]},"ts1":{"sequence":5,"actions":"[]"}}}}""";
    /**
     * Kept as a field because the status assertions read it after the interactor acts on it.
     */
    private final BinderWorkflow workflow = new BinderWorkflow("B1", "wf1");
    private final BinderWorkflowInteractorImpl interactor = new BinderWorkflowInteractorImpl();
    private final Events events = new Events();
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() {
        Rec.load(SEED);
        // The same Events object is passed for both listener parameters, so all pushes land in one
        // ordered list.
        interactor.init(workflow, events, events);
        interactor.subscribe();
    }

    @After
    public void tearDown() {
        interactor.cleanup();
    }

    private WorkflowStep step(String id) {
        return new WorkflowStep("B1", id);
    }

    /**
     * The lambda-based calls expect Kotlin functions returning Unit. Each completion is appended
     * to outcomes so the order of successes and errors can be asserted.
     */
    private Unit ok() {
        outcomes.add("ok");
        return Unit.INSTANCE;
    }

    private Unit failed(int code) {
        outcomes.add("error " + code);
        return Unit.INSTANCE;
    }

    @Test
    public void subscribeSteps_thenSkipCancelStatusAndReorderReachSubscribersAndReads() {
        Rec<List<WorkflowStep>> steps = new Rec<>();
        interactor.subscribeSteps(steps);
        assertEquals("[s1, s2]", Rec.ids(steps.get()));
        assertEquals("[s1, s2]", Rec.ids(interactor.getSteps()));

        Rec<Void> skip = new Rec<>();
        interactor.skipFlowStep(step("s1"), skip);
        skip.get();
        // Skipping sets the step's status to 40, and cancelling sets the workflow's status to 40.
        assertEquals(40, step("s1").getStatus());
        Rec<Void> cancel = new Rec<>();
        interactor.cancelFlow(cancel);
        cancel.get();
        assertEquals(40, workflow.getStatus());
        interactor.updateFlowStatus(20, this::ok, (code, msg) -> failed(code));
        assertEquals(20, workflow.getStatus());
        // The skip pushes one step update, and the cancel and the status change each push a
        // workflow update, in call order.
        assertEquals(List.of("updated [s1]", "workflow updated", "workflow updated"), events.seen);

        // Passing s2 then s1 reorders the list to [s2, s1], and s1, now second, holds order number
        // 200.
        interactor.updateStepOrderNumbers(List.of(step("s2"), step("s1")), 0f, this::ok, (c, m) -> failed(c));
        assertEquals("[s2, s1]", Rec.ids(interactor.getSteps()));
        assertEquals(200f, step("s1").getOrderNumber(), 0f);
        interactor.updateStepOrderNumbers(List.of(), 0f, this::ok, (c, m) -> failed(c));
        interactor.updateStepOrderNumbers(List.of(step("zz")), 0f, this::ok, (c, m) -> failed(c));
        // An empty list still succeeds, while an unknown step id ends with error 404. The outcomes
        // list keeps the three successes and the error in call order.
        assertEquals(List.of("ok", "ok", "ok", "error 404"), outcomes);

        Rec<Void> unknown = new Rec<>();
        interactor.skipFlowStep(step("zz"), unknown);
        unknown.failed(404);

        // Reloading with B1's workflows list emptied makes the listener report the workflow as
        // deleted.
        Rec.load(SEED.replace("[\"wf1\"]", "[]"));
        assertTrue(events.seen.contains("workflow deleted"));
    }

    /**
     * Adds a step of the given type and order next to s1, with m1 as assignee and action as base
     * object. It recovers the new step's id from the last "created" push: reduce keeps the final
     * match, and substring strips "created [" and "]", so it assumes one id per push.
     */
    private WorkflowStep add(int type, float order, EntityBase action) {
        NewWorkflowStepData data = new NewWorkflowStepData(type, "Added", order,
                List.of(new UserObject("B1", "m1")), "", "", action);
        Rec<Void> rec = new Rec<>();
        interactor.addFlowStep(step("s1"), data, rec);
        rec.get();
        String seen = events.seen.stream().filter(e -> e.startsWith("created")).reduce((a, b) -> b).get();
        return step(seen.substring("created [".length(), seen.length() - 1));
    }

    /**
     * Sets binder and id on a bare entity so it can be passed as a base object.
     */
    private static <T extends EntityBase> T entity(T e, String id) {
        e.setObjectId("B1");
        e.setId(id);
        return e;
    }

    @Test
    public void addFlowStep_ofEachKindAddsItsBaseObject_removeFlowStepDropsIt() {
        interactor.subscribeSteps(null);
        WorkflowStep todo = add(60, 150f, entity(new BinderTodo(), "t1"));
        WorkflowStep esign = add(50, 300f, entity(new SignatureFile(), "sig1"));
        WorkflowStep txn = add(20, 50f, BinderTransaction.fromBinder("B1", "tx1"));
        assertEquals(Rec.ids(List.of(txn, step("s1"), todo, step("s2"), esign)), Rec.ids(interactor.getSteps()));

        assertTrue(todo.getBaseObject() instanceof BinderTodo);
        assertTrue(esign.getBaseObject() instanceof SignatureFile);
        assertTrue(txn.getBaseObject() instanceof BinderTransaction);
        assertEquals(List.of("Review", "Contract", "Approve"),
                List.of(todo.getBaseObjectTitle(), esign.getBaseObjectTitle(), txn.getBaseObjectTitle()));
        for (WorkflowStep s : List.of(todo, esign, txn)) {
            // The UserObject given as assignee comes back as BinderMember m1 of B1 on every kind
            // of step.
            assertEquals(List.of(new BinderMember("B1", "m1")), s.getAssignees());
        }

        Rec<Void> removed = new Rec<>();
        interactor.removeFlowStep(step("s2"), removed);
        removed.get();
        assertTrue(events.seen.contains("deleted [s2]"));
        // Five steps minus s2 leaves four.
        assertEquals(4, interactor.getSteps().size());

        Rec<Void> again = new Rec<>();
        interactor.removeFlowStep(step("s2"), again);
        // Removing s2 a second time fails with 404, and adding a type 70 step with no base object
        // fails with 400.
        again.failed(404);
        Rec<Void> unsupported = new Rec<>();
        interactor.addFlowStep(step("s1"), new NewWorkflowStepData(70, "x", 1f, List.of(), "", "", null), unsupported);
        unsupported.failed(400);
    }

    @Test
    public void stepInteractor_subscribeActivities_listsThenPushesChanges() {
        // A separate step interactor on s1 reports activity changes to the same Events listener.
        BinderWorkflowStepInteractorImpl steps = new BinderWorkflowStepInteractorImpl();
        steps.init(step("s1"), events);
        Rec<List<BinderFeed>> rec = new Rec<>();
        steps.subscribeActivities(rec);
        assertEquals("[a1, a2]", Rec.ids(rec.get()));

        // The reload swaps a1,a2 for a2,a3 and gives a2 text, which produces pushes in the order
        // created a3, updated a2, deleted a1.
        Rec.load(SEED.replace("[\"a1\",\"a2\"]", "[\"a2\",\"a3\"]").replace("\"a2\":{}", "\"a2\":{\"text\":\"x\"}"));
        assertEquals(List.of("created [a3]", "updated [a2]", "deleted [a1]"), events.seen);
        steps.cleanup();
        Rec.load(SEED);
        // After cleanup, reverting to SEED pushes nothing more, so the count stays at 3.
        assertEquals(3, events.seen.size());
    }
}
