/*
 * Adds readers for an inner binder's thumbnail sequence, its meeting-recording resources and its
 * auto-recording flag, on top of BinderObject's property access.
 */
package com.belrazo.binder.model.entity;

import androidx.annotation.NonNull;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class InnerBinder extends BinderObject {

    private AtomicReference<String> sequence = new AtomicReference<>();

    /**
     * Get thumbnail
     *
     * @return thumbnail
     */
    public long getThumbnailSequence() {
        return super.getPropertyLongValue("thumbnail");
    }

    @NonNull
    public List<BinderResource> getAllMeetRecordResources() {
        // Builds one BinderResource per non-empty id listed in meet_record_all_resources, each
        // tied to this binder's object id. A missing list gives an empty list, never null.
        List<BinderResource> resources = new ArrayList<>();

        List<String> meetRecordAllResources = getPropertyStringArrayValue("meet_record_all_resources");
        if (meetRecordAllResources != null) {
            for (String resourceId : meetRecordAllResources) {
                if (StringUtils.isEmpty(resourceId)) {
                    continue;
                }
                final BinderResource resource = new BinderResource();
                resource.setId(resourceId);
                resource.setObjectId(getObjectId());
                resources.add(resource);
            }
        }

        return resources;
    }

    public boolean isMeetAutoRecordingEnabled() {
        return getPropertyBoolValue("auto_recording");
    }
}
