/*
 * Checks that BinderWorkflow and WorkflowStep build their views from JSON loaded into the SDK
 * singleton. The tests cover role maps, the cached step list, the base object chosen by step type,
 * the title taken from that object, and the active assignee. Each test reads the object graph that
 * seed() loads under binder B1, reaching each item by id.
 */
package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrazo.isdk.MxBinderSdk;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkflowTest {

    @Before
    public void seed() {
        // Every item sits under binder B1. W1 names role r1 twice, so the later entry must win. W2
        // has no fields at all. WS4 (type 70) and WS5 (a signature file with no current_signee)
        // cover the cases where nothing can be resolved.
        MxBinderSdk.getInstance().load("""
            {"user_id":"U1","objects":{"B1":{"items":{
              "W1":{"steps":["WS1","WS2","WS3"],"roles":[{"name":"r1","label":"L1","string_value":"v1"},
                {"name":"r2","label":"L2"},{"name":"r1","label":"L3","string_value":"v3"}]},
              "W2":{},
              "WS1":{"type":50,"base_object":"SF1","assignees":["M1","M2"],
                "assignees_var_name":["Signer","Approver"]},
              "WS2":{"type":60,"base_object":"TD1"},
              "WS3":{"type":20,"base_object":"T1"},
              "WS4":{"type":70,"base_object":"X1"},
              "WS5":{"type":50,"base_object":"SF2"},
              "SF1":{"name":"Contract","current_signee":"SG1"},"SG1":{"actor":"M2"},
              "SF2":{"name":"Unsent"},
              "TD1":{"name":"Review","assignee":"M1"},
              "T1":{"title":"Pay"}}}}}
            """);
    }

    /**
     * Each call builds a new step view over B1. Assertions that use it therefore depend on data
     * read from the SDK, not on a shared instance.
     */
    private static WorkflowStep step(String id) {
        return new WorkflowStep("B1", id);
    }

    @Test
    public void workflowRolesAndCachedSteps() {
        BinderWorkflow wf = new BinderWorkflow("B1", "W1");
        Map<String, String> roles = wf.getRoles();
        // The two r1 entries collapse into one key: labels L1 then L3 give a size of 2 with r1
        // mapped to L3, so the last entry overrides earlier ones.
        assertEquals(2, roles.size());
        assertEquals("L3", roles.get("r1"));
        assertEquals("L2", roles.get("r2"));
        Map<String, String> values = wf.getRolesWithValue();
        assertEquals("v3", values.get("r1"));
        // Role r2 has no string_value, and its value comes back as an empty string rather than
        // null.
        assertEquals("", values.get("r2"));

        List<WorkflowStep> steps = wf.getSteps();
        assertEquals(3, steps.size());
        assertEquals("WS2", steps.get(1).getId());
        // assertSame shows that getSteps caches its step objects, so a second call returns the
        // same WorkflowStep instance.
        assertSame(steps.get(1), wf.getSteps().get(1));

        BinderWorkflow empty = new BinderWorkflow("B1", "W2");
        // W2 has no roles or steps keys, and both getters return empty collections instead of
        // null.
        assertTrue(empty.getRoles().isEmpty());
        assertTrue(empty.getSteps().isEmpty());
    }

    @Test
    public void stepResolvesBaseObjectTitleAndActiveAssignee() {
        WorkflowStep sign = step("WS1");
        assertEquals(List.of("M1", "M2"), List.of(sign.getAssignees().get(0).getId(),
                sign.getAssignees().get(1).getId()));
        assertEquals(List.of("Signer", "Approver"), sign.getRoleNames());
        // Type 50 resolves to a SignatureFile, type 60 to a BinderTodo and type 20 to a
        // BinderTransaction, each taken from base_object.
        assertTrue(sign.getBaseObject() instanceof SignatureFile);
        assertEquals("SF1", sign.getBaseObject().getId());
        assertEquals("Contract", sign.getBaseObjectTitle());
        // The active assignee follows SF1's current_signee SG1 to its actor M2, not to the first
        // entry M1 of the assignees list.
        assertEquals("M2", sign.getActiveAssignee().getId());

        WorkflowStep todo = step("WS2");
        assertTrue(todo.getBaseObject() instanceof BinderTodo);
        assertEquals("Review", todo.getBaseObjectTitle());
        assertEquals("M1", todo.getActiveAssignee().getId());

        WorkflowStep txn = step("WS3");
        assertTrue(txn.getBaseObject() instanceof BinderTransaction);
        assertEquals("Pay", txn.getBaseObjectTitle());
        // A transaction step has no active assignee even though its base object resolves.
        assertNull(txn.getActiveAssignee());

        // Type 70 maps to no base object, so the title falls back to an empty string and there is
        // no assignee.
        assertNull(step("WS4").getBaseObject());
        assertEquals("", step("WS4").getBaseObjectTitle());
        assertNull(step("WS4").getActiveAssignee());
        // SF2 has no current_signee, so its step has no active assignee.
        assertNull(step("WS5").getActiveAssignee());
        // WS2 has no assignees key and yields an empty list.
        assertTrue(step("WS2").getAssignees().isEmpty());
    }
}
