/*
 * Stands in for a user on screens where only an org id, unique id and optionally email, job title
 * and picture are known. Each getter returns a constructor value or a fixed value, with no SDK
 * reads.
 */
package com.belrazo.binder.model.entity;

import java.util.UUID;

/**
 * 模拟一个用户信息，用于页面展示.
 */

public class MockUserObject extends UserObject {
    private final String orgId;
    private final String email;
    private final String uniqueId;
    private final String jobTitle;
    private final String picture;

    public MockUserObject(String orgId, String uniqueId){
        // The shorter constructors fill every missing field with an empty string, never null.
        this(orgId, uniqueId, "");
    }

    public MockUserObject(String orgId, String uniqueId, String email){
        this(orgId, uniqueId, email, "", "");
    }

    public MockUserObject(String orgId, String uniqueId, String email, String jobTitle, String picture) {
        this.orgId = orgId;
        this.uniqueId = uniqueId;
        this.email = email;
        this.jobTitle = jobTitle;
        this.picture = picture;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getFirstName() {
        // The unique id doubles as the first name, and the last name is empty, so display names
        // show the unique id.
        return uniqueId;
    }

    @Override
    public String getLastName() {
        return "";
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPicture() {
        return picture;
    }

    @Override
    public String getJobTitle() {
        return jobTitle;
    }

    @Override
    public boolean isMyself() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public void downloadPicture(OnDownloadListener listener) {
        if(listener != null){
            // Completes at once with a random request id and null data, so listeners never wait
            // for a download.
            listener.onComplete(UUID.randomUUID().toString(), null);
        }
    }
}
