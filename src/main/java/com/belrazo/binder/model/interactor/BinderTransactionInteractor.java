package com.belrazo.binder.model.interactor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.vo.FlowStepTemplate;

import java.util.List;

import org.json.JSONArray;

/**
 * Interactor for one BinderTransaction. Call init before the other methods, because init supplies
 * the transaction and the OnBinderTransactionCallback. That callback reports created, updated and
 * deleted steps separately from created, updated and deleted attachment references. Step changes
 * arrive only after subscribeSteps. subscribeReferences also delivers the current references to
 * its own Callback. The two updateBaseObj overloads differ only by dueTime. updateFlowStep takes a
 * FlowStepTemplate instead of an UpdateStepsFunc.
 */
public interface BinderTransactionInteractor extends Interactor {

    /**
     * This interface handles transaction steps.
     */
    interface OnBinderTransactionCallback {
        /**
         * Update a list of {@link BinderTransaction.Step}s from this transaction.
         */
        void onTransStepsUpdated(List<BinderTransaction.Step> steps);

        /**
         * Create a list of {@link BinderTransaction.Step}s for this transaction.
         */
        void onTransStepsCreated(List<BinderTransaction.Step> steps);

        /**
         * Delete a list of {@link BinderTransaction.Step}s from this transaction.
         */
        void onTransStepsDeleted(List<BinderTransaction.Step> steps);

        /**
         * Created a list of {@link BinderReference}s from this transaction.
         */
        void onAttachmentsCreated(List<BinderReference> references);

        /**
         * Update a list of {@link BinderReference}s from this transaction.
         */
        void onAttachmentsUpdated(List<BinderReference> references);

        /**
         * Delete a list of {@link BinderReference}s from this transaction.
         */
        void onAttachmentsDeleted(List<BinderReference> references);
    }

    /**
     * This interface defines how to update transaction steps.
     */
    interface UpdateStepsFunc {
        /**
         * Build {@link JSONArray} for the updated steps.
         * @param trans the context
         * @param array the result
         */
        boolean buildStepsUpdateRequest(BinderTransaction trans, JSONArray array);
    }

    /**
     * Initialize this interactor.
     *
     * @param callback listener for the transaction steps and attachment references
     *
     */
    void init(BinderTransaction trans, OnBinderTransactionCallback callback);

    /**
     * Subscribe transaction steps for real time updates.
     */
    void subscribeSteps();

    /**
     * Subscribe attachment references.
     *
     * @param cb     The callback to receive the attachment references or error.
     */
    void subscribeReferences(Callback<List<BinderReference>> cb);

    /**
     * Subscribe attachment references.
     *
     * @param cb     The callback to receive the attachment references or error.
     *
     */
    void subscribeReferences(boolean refresh, Callback<List<BinderReference>> cb);

    /**
     * Cleanup this interactor.
     */
    void cleanup();

    /**
     * Update expiration date.
     *
     * @param cb           The callback to receive success or error.
     */
    void updateExpirationDate(long dueDate, @Nullable Callback<Boolean> cb);

    /**
     * Update the transaction.
     */
    void updateBaseObj(String name, String message, long dueDate, @Nullable UpdateStepsFunc updateFunc, boolean remind, @Nullable Callback<Boolean> cb);

    /**
     * Update the transaction.
     */
    void updateBaseObj(String name, String message, long dueDate, int dueTime, @Nullable UpdateStepsFunc updateFunc, boolean remind, @Nullable Callback<Boolean> cb);

    /**
     * Update the transaction.
     */
    void updateFlowStep(String name, String message, long dueDate, FlowStepTemplate flowStepTemplate, @Nullable Callback<Void> cb);

    /**
     * Reset this transaction to the initial state.
     *
     * @param cb            The callback to receive success or error.
     */
    void reset(@Nullable Callback<Void> cb);

    /**
     * reopen this transaction.
     *
     * @param cb            The callback to receive success or error.
     */
    void reopen(@Nullable Callback<Void> cb);

    /**
     * Submit a transaction step.
     *
     * @param step      the step to be submitted.
     * @param action    the action to be taken with the step.
     * @param bodyType  the data type.
     * @param cb        The callback to receive success or error.
     */
    void submitStep(@NonNull BinderTransaction.Step step, @NonNull BinderTransaction.StepAction action, int bodyType, @Nullable Callback<Void> cb);

    /**
     * Reopen a transaction step.
     *
     * @param step      the step to be reopened.
     * @param cb        The callback to receive success or error.
     */
    void reopenStep(@NonNull BinderTransaction.Step step, @Nullable Callback<Void> cb);

    /**
     * Set an assignee to a transaction step.
     *
     * @param step      the step to be assigned.
     * @param assignee  the assignee identifier.
     * @param cb        the callback to receive success or error.
     */
    void setAssignee(@NonNull BinderTransaction.Step step, @NonNull String assignee, @Nullable Callback<Void> cb);

    /**
     * Create a web file reference.
     */
    void createReference(@NonNull String url, @Nullable String brief, boolean remind, @Nullable Callback<Void> cb);

    /**
     * Create a file reference.
     */
    void createReference(@NonNull BinderFile binderFile, boolean remind, @Nullable Callback<Void> cb);

    /**
     * Delete a list of references.
     */
    void deleteReferences(@NonNull List<BinderReference> references, @Nullable Callback<Void> cb);

    /**
     * Update last viewing time.
     */
    void updateTransactionViewTime(@NonNull String viewTime, @Nullable Callback<Void> cb);
}
