package com.belrazo.binder.model.interactor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;

import java.util.Collection;
import java.util.List;

/**
 * Interactor for an organization's group units, members and public teams. Team changes go to the
 * OnPublicTeamCallback set through setOnPublicTeamCallback, separately from the Callback given to
 * subscribePublicTeam.
 */
public interface BizGroupInteractor extends Interactor {

    /**
     * This interface handles callbacks for public teams.
     */
    interface OnPublicTeamCallback {
        /**
         * Notify the clients teams are created.
         */
        void onTeamsCreated(Collection<UserTeam> createdTeams);

        /**
         * Notify the clients teams are updated.
         */
        void onTeamsUpdated(Collection<UserTeam> updatedTeams);

        /**
         * Notify the clients teams are deleted.
         */
        void onTeamsDeleted(Collection<UserTeam> deletedTeams);
    }

    /**
     * Retrieve the root group units.
     *
     * @param cb The callback to receive the root group units or error.
     */
    void retrieveRootGroupUnits(final Callback<Collection<BizGroupUnit>> cb);

    /**
     * Subscribe public teams.
     *
     * @param cb The callback to receive the public teams or error.
     */
    void subscribePublicTeam(Callback<Collection<UserTeam>> cb);

    /**
     * Retrieve public teams.
     *
     * @param cb  The callback to receive the public teams or error.
     */
    void retrievePublicTeam(final Callback<Collection<UserTeam>> cb);

    /**
     * Retrieve children from a parent.
     *
     * @param parent  the parent group unit.
     * @param offset  the offset.
     * @param count   the count.
     * @param cb      the callback to receive the list of children.
     */
    void retrieveGroupMembers(BizGroupUnit parent, int offset, int count, final Callback<List<BizGroupMember>> cb);

    /**
     * Search group units.
     *
     * @param parent   the parent group unit.
     * @param keyword  the keywords.
     * @param cb       The callback to receive the matching group units or error.
     */
    void searchGroupUnits(BizGroupUnit parent, String keyword, Callback<List<BizGroupUnit>> cb);

    /**
     * Search group users.
     *
     * @param parent   the parent group unit.
     * @param keyword  the keywords.
     * @param offset   the offset.
     * @param count    the count.
     * @param cb       the callback to receive the list of children.
     */
    void searchGroupMembers(BizGroupUnit parent, String keyword, int offset, int count, final Callback<List<BizGroupMember>> cb);

    /**
     * Search users within the organization by keywords.
     *
     * @param keywords  the list of keywords.
     * @param cb        the callback to receive the list of search results.
     */
    void searchGroupMembers(List<String> keywords, final Callback<List<BizGroupMember>> cb);

    void fetchInternalGroupMembers(String filter, final Callback<List<BizGroupMember>> cb);

    /**
     * Sets the receiver for team created, updated and deleted notifications. Pass it before
     * subscribing if changes should not be missed.
     */
    void setOnPublicTeamCallback(OnPublicTeamCallback cb);

    /**
     * Check if an email is registered.
     *
     * @param email    the email address
     * @param cb       to receive the user as {@link BizGroupMember}
     */
    void checkEmailRegistered(@NonNull String email, Callback<BizGroupMember> cb);

    void checkPhoneNumberRegistered(String phoneNumber, Callback<BizGroupMember> cb);

    /**
     * Cleanup this interactor.
     */
    void cleanup();

    /**
     * filter may be null, but userId and cb must not be.
     */
    void retrieveGroupMember(@Nullable String filter, @NonNull String userId, @NonNull final Callback<BizGroupMember> cb);

    /**
     * Update a group member's profile.
     */
    void updateGroupMember(String userId, String firstName, String lastName, Callback<Void> cb);

    /**
     * Fetch the team members.
     */
    void fetchTeamMembers(UserTeam team, Callback<List<BizGroupMember>> cb);

    /**
     * Fetch the binders shared.
     */
    void fetchSharedBinders(UserTeam team, Callback<List<UserBinder>> cb);
}
