/*
 * Declares the contract for working with a single binder page. init binds a page and an
 * OnBinderPageCallback. The subscribe methods deliver lists of elements, comments, position
 * comments and activities through Interactor callbacks. Apart from cleanup, the remaining methods
 * create, update, delete, sign, rename or rotate page content, and each reports its outcome
 * through a Callback. OnBinderPageCallback groups change notices by kind, with created, updated
 * and deleted variants for elements, page comments, position comments and activity feeds, plus
 * three notices about the page itself. Only signatures are declared here, so call order and
 * threading rules belong to the implementation.
 */
package com.belrazo.binder.model.interactor;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

public interface PageProfileInteractor extends Interactor {
    /**
     * Each list-carrying notice names one entity kind and one change, either created, updated or
     * deleted, and carries the affected entities. Page-level notices carry no data beyond the
     * event itself.
     */
    interface OnBinderPageCallback {
        void onPageElementsCreated(List<BinderPageElement> elements);

        void onPageElementsUpdated(List<BinderPageElement> elements);

        void onPageElementsDeleted(List<BinderPageElement> elements);

        /**
         * onPageUpdated, onPageVectorUpdated and onPageDeleted take no arguments, unlike the
         * list-carrying notices around them.
         */
        void onPageUpdated();

        void onPageVectorUpdated();

        void onPageDeleted();

        void onPageCommentsCreated(List<BinderComment> comments);

        void onPageCommentsUpdated(List<BinderComment> comments);

        void onPageCommentsDeleted(List<BinderComment> comments);

        void onPositionCommentsCreated(List<BinderPositionComment> positionComments);

        void onPositionCommentsUpdated(List<BinderPositionComment> positionComments);

        void onPositionCommentsDeleted(List<BinderPositionComment> positionComments);

        void onPageActivitiesCreated(List<BinderFeed> binderFeeds);

        void onPageActivitiesUpdated(List<BinderFeed> binderFeeds);

        void onPageActivitiesDeleted(List<BinderFeed> binderFeeds);
    }

    void init(BinderPage page, OnBinderPageCallback callback);

    void subscribe();

    void subscribeElements(Callback<List<BinderPageElement>> callback);

    void subscribeComments(Callback<List<BinderComment>> callback);

    void subscribePositionComments(Callback<List<BinderPositionComment>> callback);

    /**
     * Only subscribeActivities takes a useCache flag; the other subscribe methods take just the
     * result callback.
     */
    void subscribeActivities(boolean useCache, Callback<List<BinderFeed>> callback);

    void deleteElement(@NonNull BinderPageElement element, Callback<Void> callback);

    void deleteElements(@NonNull List<BinderPageElement> elements, Callback<Void> callback);

    void createElement(String type, Callback<BinderPageElement> callback);

    /**
     * The createElement overloads build on the shortest one, which takes only the element type:
     * one adds an insert index and an isOffline flag, one adds a single label and value, and one
     * adds lists of labels and values.
     */
    void createElement(String type, int index, Callback<BinderPageElement> callback, boolean isOffline);

    void createElement(String type, int index, String label, String value, Callback<BinderPageElement> callback, boolean isOffline);

    void createElement(String type, int index, List<String> labels, List<String> values, Callback<BinderPageElement> callback, boolean isOffline);

    void createSignatureElement(@NonNull String type, int index, Callback<BinderPageElement> callback);

    void updateSignatureElement(@NonNull BinderPageElement element, @NonNull String senderSigneId, List<String> recipientSigneeIds, List<String> viewers, Callback<Void> callback);

    void deleteSignatureElements(@NonNull List<BinderPageElement> elements, Callback<Void> callback);

    void updateElement(@NonNull BinderPageElement element, String value, Callback<BinderPageElement> callback);

    void updateElement(@NonNull BinderPageElement element, String value, List<String> labels, List<String> values, Callback<BinderPageElement> callback);

    /**
     * Signees can be created either from a UserObject or from an existing signee id; the resulting
     * BinderSignee is the type that assignSignatureElementTo takes.
     */
    void createSignee(UserObject user, Callback<BinderSignee> callback);

    void createSignee(String signeeId, Callback<BinderSignee> callback);

    void assignSignatureElementTo(@NonNull BinderPageElement element, BinderSignee signee, Callback<Void> callback);

    void unassignSignatureElement(@NonNull BinderPageElement element, Callback<Void> callback);

    /**
     * signElementOffline and signElement take identical parameters, the signatureEnc and
     * initialsEnc strings plus a timezone, and differ here only by name.
     */
    void signElementOffline(@NonNull BinderSignatureElement element, String signatureEnc, String initialsEnc, String timezone, Callback<Void> callback);

    void signElement(@NonNull BinderSignatureElement element, String signatureEnc, String initialsEnc, String timezone, Callback<Void> callback);

    void uploadSignatureElementResource(BinderSignatureElement element, String resType, String resEncType, String resEncData, boolean isCompleted, final Callback<Void> callback);

    void createComment(String name, List<String> mentionedUserIds, String optionalData, long relativeTime, Callback<BinderComment> callback);

    /**
     * The second createComment overload adds a replyToComment argument; the first names its text
     * parameter name where this one uses content.
     */
    void createComment(String content, List<String> mentionedUserIds, String optionalData, long relativeTime, BinderComment replyToComment, Callback<BinderComment> callback);

    void updateComment(@NonNull BinderComment comment, @NonNull String content, List<String> mentionedUserIds, Callback<Void> callback);

    void deleteComment(@NonNull BinderComment comment, Callback<Void> callback);

    void rotate(long angle, final Callback<Void> callback);

    void updateVector(String vectorId, boolean enabled, Callback<Void> callback);

    void requestPageEditor(Callback<Void> callback);

    void removePageEditor(Callback<Void> callback);

    void rename(@NonNull String name, Callback<Void> callback);

    /**
     * Position comments carry integer x and y coordinates, and the updateComment overload below
     * takes the same x, y pair alongside new content and mentions.
     */
    void createPositionComment(final int x, final int y, final String content, String optionalData, long relativeTime, List<String> mentionedUserIds, Callback<BinderPositionComment> callback);

    void updateComment(@NonNull BinderComment comment, int x, int y, String content, List<String> mentionedUserIds, Callback<Void> callback);

    void cleanup();

    /**
     * updateSigneeInitials passes an encType, a size and a completion flag but no data string,
     * while updateSigneeSignature passes encData and a remark alongside encType and size.
     */
    void updateSigneeInitials(BinderSignee signee, String encType, int encSize, boolean isComplete, final Callback<Void> callback);

    void updateSigneeSignature(BinderSignee signee, String encType, String encData, String remark, int encSize, final Callback<Void> callback);

    void submitSigneeViewTime(BinderSignee signee, final Callback<Void> callback);

    void updateEditorType(int editorType, final Callback<Void> callback);
}
