package com.belrazo.binder.model.interactor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * The live meeting session as the meeting components see it; handed in by the SDK's caller.
 */
public interface LiveSessionInteractor {
    /**
     * Id of the binder object that holds the session's properties.
     */
    String getBinderId();

    /**
     * This user's own entry in the session's roster.
     */
    @NonNull
    Roster getMyRoster();

    /**
     * The page being shared now, or null when nothing is shared.
     */
    @Nullable
    BinderPage getSharingPage();

    /**
     * A participant of the live session.
     */
    interface Roster {
        String getParticipantId();
    }
}
