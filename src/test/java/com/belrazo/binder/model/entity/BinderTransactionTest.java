/*
 * Exercises BinderTransaction read from a binder item through MxBinderSdk: plain fields, creator,
 * display status, PDF form, workflow step, parcelling, step order, reference filtering,
 * mandatory-read attachments, custom data and assignment to the current user. SEED holds binder B1
 * with a rich transaction T1, a four-step transaction T2 and a type 2 transaction T3. load fills
 * in T2's status, step C's assignee and any extra items. The tests then build transactions with
 * fromBinder and read them.
 */
package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderTransactionTest {
    /**
     * Three placeholders: %d is T2's status, the first %s is step C's assignee, and the last %s is
     * pasted after T3 inside B1's items, so it must start with a comma to add items.
     */
    private static final String SEED = """
        {"user_id":"U1","objects":{"B1":{"items":{
          "T1":{"title":"Pay","sub_title":"Invoice 7","card":"{}","content":"Body","creator":"M1",
            "type":0,"status":10,"converted_pdf_resource":"RES1","steps":["S1","S2","S3"],
            "display_status":{"text":"Due","style":"warn","customized_style":{"text_color":"#fff"}},
            "transaction_references":["R1","R2","R3","R4","R5"],
            "deleted_transaction_references":["D1","D2"],
            "custom_data":{"listview":"grid","filter":{"k":"v","":"x"},
              "steps_groups":[{"order_number":1,"group_name":"G1"},
                {"order_number":2,"req_assignees":5,"group_name":"G2"}],
              "mandatory_read_attachments":[{"id":3,"steps":[7],"read_button_label":"Read"},
                {"id":1},{"id":99}]}},
          "S1":{"order_number":2,"sequence":9},
          "S2":{"order_number":1,"sequence":8},
          "S3":{"order_number":1,"sequence":7,"actions":[{"id":"a1","primary":false},{"id":"a2"}]},
          "R1":{"type":0,"files":["F1"],"sequence":3},
          "R2":{"type":0,"files":["F2"],"sequence":2,"is_original_file_deleted":true},
          "R3":{"type":1,"files":["F3"],"sequence":4},
          "R4":{"type":0,"files":[],"sequence":5},
          "R5":{"type":0,"files":["F4"],"sequence":1},
          "D1":{"sequence":2},"D2":{"sequence":1},
          "M1":{"user_id":"U1","first_name":"Ann"},"M2":{"user_id":"U2"},
          "WS1":{"base_object":"T1","workflow":"W1","type":20},
          "T2":{"type":0,"status":%d,"steps":["A","B","C","D"]},
          "A":{"order_number":1,"sequence":1,"assignee":"M1","action_logs":["L1"]},
          "B":{"order_number":1,"sequence":2,"assignee":"M1","status":20},
          "C":{"order_number":2,"sequence":3,"assignee":"%s"},
          "D":{"order_number":3,"sequence":4,"assignee":"M1"},
          "T3":{"type":2,"transaction_references":["R1","R2","R3","R4","R5"]}%s}}}}
        """;

    private static void load(int t2Status, String cAssignee, String more) {
        MxBinderSdk.getInstance().load(SEED.formatted(t2Status, cAssignee, more));
    }

    /**
     * Package-visible so FoldersTest can reuse it; it keeps the list's order, which is what the
     * ordering assertions compare.
     */
    static List<String> ids(List<? extends EntityBase> entities) {
        List<String> ids = new ArrayList<>();
        for (EntityBase e : entities) {
            ids.add(e.getId());
        }
        return ids;
    }

    @Test
    public void readsTransactionThroughTheCoreAndSurvivesParcel() {
        load(10, "M2", "");
        BinderTransaction txn = BinderTransaction.fromBinder("B1", "T1");
        assertEquals("Pay", txn.getTitle());
        assertEquals("Invoice 7", txn.getSubtitle());
        assertEquals("{}", txn.getCard());
        assertEquals("Body", txn.getContent());
        // Creator M1 has user_id U1, the current user in the seed, so isMyself is true.
        assertEquals("Ann", txn.getCreator().getFirstName());
        assertTrue(txn.getCreator().isMyself());
        BinderTransaction.DisplayStatus status = txn.getDisplayStatus();
        assertEquals("Due", status.mText);
        assertEquals("warn", status.mStyle);
        assertEquals("#fff", status.mCustomizedStyle.mTextColor);
        // The PDF form comes back as resource RES1 with binder B1 as its object id.
        assertEquals("RES1", txn.getFormAsPdf().getId());
        assertEquals("B1", txn.getFormAsPdf().getObjectId());

        WorkflowStep step = txn.getWorkflowStep();
        assertEquals("WS1", step.getId());
        assertEquals("W1", step.getWorkflowId());

        // setDataPosition(0) rewinds the parcel so CREATOR reads from the start of what
        // writeToParcel wrote; recycle hands the parcel back once the copy is built.
        Parcel parcel = Parcel.obtain();
        txn.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BinderTransaction back = BinderTransaction.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(txn, back);
        assertEquals("Pay", back.getTitle());

        // T2 has no converted_pdf_resource, display_status or creator, and no workflow step item
        // points at it yet, so each of these getters gives null.
        BinderTransaction t2 = BinderTransaction.fromBinder("B1", "T2");
        assertNull(t2.getFormAsPdf());
        assertNull(t2.getDisplayStatus());
        assertNull(t2.getCreator());
        // not cached while missing: found once the step exists
        assertNull(t2.getWorkflowStep());
        // The extra item WS2 has base_object T2 and lands inside B1's items.
        load(10, "M2", ",\"WS2\":{\"base_object\":\"T2\",\"workflow\":\"W2\"}");
        assertEquals("WS2", t2.getWorkflowStep().getId());
    }

    @Test
    public void stepsSortByOrderNumberThenStepIdAndSurviveAnEmptyAnswer() {
        load(10, "M2", "");
        BinderTransaction txn = BinderTransaction.fromBinder("B1", "T1");
        // Steps with order 1 come before S1, which has order 2; within order 1, S3 (sequence 7)
        // precedes S2 (sequence 8).
        assertEquals(List.of("S3", "S2", "S1"), ids(txn.getSteps()));

        MxBinderSdk.getInstance().load(
                "{\"user_id\":\"U1\",\"objects\":{\"B1\":{\"items\":{\"T1\":{\"steps\":[]}}}}}");
        // After a reload in which T1 lists no steps, the same object still returns the three steps
        // it read before.
        assertEquals(List.of("S3", "S2", "S1"), ids(txn.getSteps()));
    }

    @Test
    public void referencesAreFilteredByTypeAndDeletedOriginalAndSortedBySequence() {
        load(10, "M2", "");
        BinderTransaction txn = BinderTransaction.fromBinder("B1", "T1");
        // For T1, a type 0 transaction, R3 is dropped for being type 1, R2 for its deleted
        // original file and R4 for having no files, leaving R5 (sequence 1) then R1 (sequence 3).
        assertEquals(List.of("R5", "R1"), ids(txn.getReferences()));
        // a transaction of another type keeps every reference of type 0
        assertEquals(List.of("R5", "R2", "R1", "R4"),
                ids(BinderTransaction.fromBinder("B1", "T3").getReferences()));
        // Deleted references sort by sequence, so D2 (1) comes before D1 (2).
        assertEquals(List.of("D2", "D1"), ids(txn.getDeletedReferences()));
    }

    @Test
    public void mandatoryReadAttachmentsMatchReferenceSequenceAndStep() {
        load(10, "M2", "");
        BinderTransaction txn = BinderTransaction.fromBinder("B1", "T1");
        // steps.get(0) is S3 after sorting, and actions.get(1) is a2, which has no primary field.
        List<BinderTransaction.Step> steps = txn.getSteps();
        BinderTransaction.Step s3 = steps.get(0);
        List<BinderTransaction.StepAction> actions = s3.getActions();

        List<BinderTransaction.MandatoryReadAttachment> all =
                txn.getMandatoryReadAttachments(s3, actions.get(1));
        // Attachment ids are matched to reference sequences: id 3 gives R1, id 1 gives R5, and id
        // 99 matches nothing and is dropped. The result follows the attachment order, not the
        // sequence.
        assertEquals(2, all.size());
        assertEquals("R1", all.get(0).mBinderReference.getId());
        assertEquals("Read", all.get(0).mReadButtonLabel);
        assertEquals("R5", all.get(1).mBinderReference.getId());

        // S2 has sequence 8, which is not in attachment 3's steps [7], so only attachment 1, which
        // names no steps, remains.
        List<BinderTransaction.MandatoryReadAttachment> forS2 =
                txn.getMandatoryReadAttachments(steps.get(1), actions.get(1));
        assertEquals(1, forS2.size());
        assertEquals("R5", forS2.get(0).mBinderReference.getId());

        // "primary": false gets none
        assertTrue(txn.getMandatoryReadAttachments(s3, actions.get(0)).isEmpty());
    }

    @Test
    public void customDataGivesFilterListViewStepGroupsAndVersion() {
        load(10, "M2", "");
        BinderTransaction txn = BinderTransaction.fromBinder("B1", "T1");
        // The filter entry with an empty key is dropped, so two entries give size 1.
        assertEquals(1, txn.getFilter().size());
        assertEquals("v", txn.getFilter().get("k"));
        assertEquals("grid", txn.getCardListView());
        List<BinderTransaction.StepGroup> groups = txn.getStepGroups();
        assertEquals("G1", groups.get(0).getName());
        // G1 has no req_assignees yet reports 2, which equals the count of T1 steps with
        // order_number 1 (S2 and S3); G2 reports its given 5.
        assertEquals(2, groups.get(0).getRequiredAssigneeCount());
        assertEquals(5, groups.get(1).getRequiredAssigneeCount());
        // T1 with custom data gives V3, T2 without any gives V1, and T3 of type 2 gives V2.
        assertEquals(BinderTransaction.V3, txn.getVersion());

        BinderTransaction t2 = BinderTransaction.fromBinder("B1", "T2");
        assertNull(t2.getFilter());
        assertTrue(t2.getStepGroups().isEmpty());
        assertEquals(BinderTransaction.V1, t2.getVersion());
        assertEquals(BinderTransaction.V2, BinderTransaction.fromBinder("B1", "T3").getVersion());
    }

    @Test
    public void isAssignedToMeLooksOnlyAtTheCurrentOpenSteps() {
        // A is done (V1 action log), B finished, C is current, D is a later step
        load(10, "M2", "");
        // Current step C is assigned to M2, not to the current user.
        assertFalse(BinderTransaction.fromBinder("B1", "T2").isAssignedToMe());
        load(10, "M1", "");
        // With C assigned to M1, whose user id is U1, the transaction counts as assigned to me.
        assertTrue(BinderTransaction.fromBinder("B1", "T2").isAssignedToMe());
        load(30, "M1", "");
        // Status 30 instead of 10 turns the answer off, even though C is still assigned to M1.
        assertFalse(BinderTransaction.fromBinder("B1", "T2").isAssignedToMe());
    }
}
