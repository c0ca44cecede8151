package com.belrazo.binder.model.entity;

import com.belrazo.isdk.protocol.JsonResponseData;

/**
 * A role an org gives its users, read from the core's role data.
 */
public final class UserRole {
    public final String name;
    public final boolean isDefault;

    private UserRole(String name, boolean isDefault) {
        this.name = name;
        this.isDefault = isDefault;
    }

    public static UserRole from(JsonResponseData data, boolean isDefault) {
        return new UserRole(data.stringValueWithKey("name"), isDefault);
    }
}
