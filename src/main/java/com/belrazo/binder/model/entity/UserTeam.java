package com.belrazo.binder.model.entity;

/**
 * A team the user belongs to.
 */
public class UserTeam extends EntityBase {

    public UserTeam() {
        super();
    }
}
