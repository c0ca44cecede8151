/*
 * Wraps a meeting-type binder and reads its topic, schedule, time zone and recurrence rule from
 * the inherited property store. The session key is cached after the first non-empty read.
 * Meeting-ended, RSVP and AOSM states are plain fields set and read by callers, not loaded from
 * properties. isUCMeet sends a tags request through the SDK and reports whether the response's
 * tags hold the call flag.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MeetBinderObject extends BinderObject {
    /**
     * Cached "meet_key" value; an AtomicReference lets the check-and-fill in getSessionKey work on
     * one shared holder.
     */
    private AtomicReference<String> sessionKey = new AtomicReference<>(null);
    private boolean meetEnded;
    private int rsvpStatus;
    private int aosmStatus;

    public MeetBinderObject(String objectId) {
        super(objectId);
    }

    public String getMeetTopic() {
        return getProperty("topic");
    }

    public String getSessionKey() {
        // An empty cache is refilled from the property on each call, so a key that arrives later
        // is picked up.
        if (TextUtils.isEmpty(this.sessionKey.get())) {
            sessionKey.set(getProperty("meet_key"));
        }
        return sessionKey.get();
    }

    public long getScheduledStartTime() {
        return this.getPropertyLongValue("scheduled_start_time");
    }

    public long getScheduledEndTime() {
        return this.getPropertyLongValue("scheduled_end_time");
    }

    public String getTimeZone() {
        return this.getProperty("timezone");
    }

    public String getRRule() {
        return this.getProperty("rrule");
    }

    /**
     * 检查是否有名为"API_MXCallFlag"的tag,并且tag的值为"true"
     *
     * @return 检查结果
     */
    public boolean isUCMeet() {
        // Builds a RETRIEVE_LIST request that asks for this object's "tags" property under a fresh
        // random request id.
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(getObjectId());
        request.addDataItem("property", "tags");
        // The listener can only change a final or effectively-final holder, so the match is
        // recorded in this AtomicBoolean.
        final AtomicBoolean result = new AtomicBoolean(false);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String data) {
                //检查列表
                if (response.isRequestSuccess()) {
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        List<JsonResponseData> datasList = responseData.datasWithKey("tags");
                        if (datasList != null) {
                            for (JsonResponseData jsonResponseData : datasList) {
                                // Each tag is rebuilt from its id alone, bound to this meeting's
                                // object id, and its name and value are read through BinderTag.
                                BinderTag tag = new BinderTag();
                                tag.setId(jsonResponseData.stringValueWithKey("id"));
                                tag.setObjectId(MeetBinderObject.this.getObjectId());
                                if ("API_MXCallFlag".equals(tag.getName()) && Boolean.TRUE.toString().equals(tag.getValue())) {
                                    result.set(true);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Returns whatever the listener has stored by the time sendRequest returns; false when no
        // matching tag was recorded.
        return result.get();
    }

    public boolean isMeetEnded() {
        return meetEnded;
    }

    public void setMeetEnded(boolean meetEnded) {
        this.meetEnded = meetEnded;
    }

    public int getRSVPStatus() {
        return rsvpStatus;
    }

    public void setRSVPStatus(int status) {
        this.rsvpStatus = status;
    }

    public int getAOSMStatus() {
        return this.aosmStatus;
    }

    public void setAOSMStatus(int status) {
        this.aosmStatus = status;
    }
}
