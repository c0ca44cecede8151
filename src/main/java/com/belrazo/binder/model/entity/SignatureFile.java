/*
 * Represents one e-signature file of a binder and reads its fields, signees and workflow step from
 * the core through the inherited property getters and one request. It crosses Android components
 * as a Parcel that holds only its id and object id, so a receiver gets every other value by
 * reading properties again. Signees and the workflow step are built from the file's own object id,
 * so they are items of the same binder object.
 */
package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * A file sent for e-signature; its signees are items of the same binder.
 */
public class SignatureFile extends BinderFile implements Parcelable {

    public SignatureFile() {
        super();
    }

    /**
     * Reads the id and then the object id, the same order writeToParcel writes them; changing the
     * order on one side alone would swap the two values.
     */
    protected SignatureFile(Parcel in) {
        setId(in.readString());
        setObjectId(in.readString());
    }

    public static final Creator<SignatureFile> CREATOR = new Creator<SignatureFile>() {
        @Override
        public SignatureFile createFromParcel(Parcel in) {
            return new SignatureFile(in);
        }

        @Override
        public SignatureFile[] newArray(int size) {
            return new SignatureFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getObjectId());
    }

    /**
     * The workflow step whose base object this file is, or null when it is in no workflow.
     */
    public WorkflowStep getWorkflowStep() {
        // Collects the step from the response callback; the method answers null unless that
        // callback has added a step by the time sendRequest returns.
        final List<WorkflowStep> found = new ArrayList<>(1);
        JsonRequest request = new JsonRequest("GET_WORKFLOW_STEP_BY_BASE_OBJECT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.addDataItem("base_object_id", mId);
        mBinderSdk.sendRequest(request, (response, requestId) -> {
            JsonResponseData data = response.isRequestSuccess() ? response.getDatas() : null;
            String stepId = data == null ? null : data.stringValueWithKey("step_id");
            // A failed request, absent data or an empty step_id leaves found empty.
            if (!TextUtils.isEmpty(stepId)) {
                found.add(new WorkflowStep(mObjectId, stepId));
            }
        });
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The signee whose turn it is, or null when nobody is to sign.
     */
    public BinderSignee getCurrentSignee() {
        // An empty or missing current_signee gives null rather than a signee with no id.
        String signeeId = getProperty("current_signee");
        return TextUtils.isEmpty(signeeId) ? null : new BinderSignee(mObjectId, signeeId);
    }

    public String getName() {
        return getProperty("name");
    }

    public long getUpdatedTime() {
        return getPropertyLongValue("updated_time");
    }

    public long getCreatedTime() {
        return getPropertyLongValue("created_time");
    }

    public long getSequence() {
        return getPropertyLongValue("sequence");
    }

    public String getDescription() {
        return getProperty("description");
    }

    public long getDueDate() {
        return getPropertyLongValue("due_date");
    }

    /**
     * The signees in signing order, by ascending sequence.
     */
    public List<BinderSignee> getOrderedSignees() {
        List<BinderSignee> signees = new ArrayList<>();
        for (String id : getPropertyStringArrayValue("signees")) {
            signees.add(new BinderSignee(mObjectId, id));
        }
        // Sorted by each signee's sequence property, so the order of ids in the signees property
        // does not matter; for example, sequences 3, 1, 2 come out as 1, 2, 3.
        signees.sort(Comparator.comparingLong(BinderSignee::getSequence));
        return signees;
    }
}
