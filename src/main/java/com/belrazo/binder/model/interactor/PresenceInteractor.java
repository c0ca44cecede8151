/*
 * Declares presence operations: subscribing and unsubscribing listeners, querying users or
 * contacts, and updating status or OOO data. It also defines two value types whose fields are all
 * final. PresenceData holds one user's presence record and parses its message string through
 * MessageData.fromJsonString into title, index, message and type. MessageData converts between
 * that JSON form and its fields, with one rule: a non-negative DefaultIndex replaces any free-text
 * message.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.entity.UserObject;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface PresenceInteractor {
    interface OnPresenceSubscribeListener {
        void onPresenceDatasUpdated(@NonNull List<PresenceData> presenceDatas);
    }

    interface OnPresenceQueryCallback {
        void onPresenceDatas(List<PresenceData> presenceDatas);
    }

    void subscribe(OnPresenceSubscribeListener listener);

    void unsubscribe(OnPresenceSubscribeListener listener);

    /**
     * query requires a non-null collection of user ids, while queryContacts accepts a null
     * callback.
     */
    void query(@NonNull Collection<String> userIds, Interactor.Callback<List<PresenceData>> callback);

    void queryContacts(@Nullable Interactor.Callback<List<PresenceData>> callback);

    /**
     * updateOOOData takes the same index, message and type fields that MessageData carries, plus a
     * start and an end time.
     */
    void updateOOOData(long startTime, long endTime, int index, String message, String type, Interactor.Callback<Void> callback);

    void updateStatus(int status, String message, String type, String userId, Interactor.Callback<Void> callback);

    void cleanup();

    final class PresenceData {
        public final String userId;
        public final int status;
        public final String title;
        public final String message;
        public final String type;
        public final int index;
        public final long startTime;
        public final long endTime;
        public final boolean isCustomized;
        public final long accessedTime;
        public final boolean hasPushNtf;
        public final long updatedTime;
        public final UserObject backupUser;

        /**
         * msgData is parsed once, here. A null, empty or malformed string yields title "", index
         * -1, message "" and type "".
         */
        public PresenceData(String userId,
                            int status,
                            long startTime,
                            long endTime,
                            String msgData,
                            boolean isCustomized,
                            long accessedTime,
                            boolean hasPushNtf,
                            long updatedTime,
                            UserObject backupUser) {
            this.userId = userId;
            this.status = status;
            this.startTime = startTime;
            this.endTime = endTime;
            MessageData msg = MessageData.fromJsonString(msgData);
            this.title = msg.title;
            this.index = msg.index;
            this.message = msg.message;
            this.type = msg.type;
            this.isCustomized = isCustomized;
            this.accessedTime = accessedTime;
            this.hasPushNtf = hasPushNtf;
            this.updatedTime = updatedTime;
            this.backupUser = backupUser;
        }

        public boolean isOOO() {
            return (status == 400);
        }

        /**
         * All four conditions must hold: status 300, not customized, hasPushNtf set and a positive
         * accessedTime. A record with accessedTime 0 is therefore never reported here.
         */
        public boolean isOfflineWithNtf() {
            return (status == 300 && !isCustomized && hasPushNtf && accessedTime > 0);
        }

        /**
         * index is -1 whenever DefaultIndex was absent from the message JSON, so this is true only
         * when that key held zero or more.
         */
        public boolean isDefaultOOOMessage() {
            return (index >= 0);
        }

        /**
         * updatedTime and backupUser are not included in this text.
         */
        @Override
        public String toString() {
            return "PresenceData{" +
                    "userId='" + userId + '\'' +
                    ", status=" + status +
                    ", title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", type='" + type + '\'' +
                    ", index=" + index +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", isCustomized=" + isCustomized +
                    ", accessedTime=" + accessedTime +
                    ", hasPushNtf=" + hasPushNtf +
                    '}';
        }
    }

    final class MessageData {
        public final String title;
        public final int index;
        public final String message;
        public final String type;

        /**
         * message is kept only when index is negative; with an index of 0 or more it becomes "",
         * so a default-index entry never carries free text. type is stored as given and may be
         * null.
         */
        MessageData(String title, int index, String message, String type) {
            this.title = (title != null) ? title : "";// title can be empty, use empty string instead of null
            this.index = index;
            this.message = (index < 0 && message != null) ? message : ""; // index < 0, then use message
            this.type = type;
        }

        /**
         * optString fills an absent title, msg or type with "". For example,
         * {"DefaultIndex":1,"msg":"Busy"} gives index 1 and message "", while {"msg":"Busy"} gives
         * index -1 and message "Busy".
         */
        public static MessageData fromJsonString(String msgJson) {
            if (!TextUtils.isEmpty(msgJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(msgJson);
                    String title = jsonObject.optString("title");
                    int index = -1;
                    if (jsonObject.has("DefaultIndex")) {
                        index = jsonObject.getInt("DefaultIndex");
                    }
                    String message = jsonObject.optString("msg");
                    String type = jsonObject.optString("type");
                    return new MessageData(title, index, message, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new MessageData("", -1, "", "");
        }

        /**
         * Only non-empty strings and a non-negative index are written, so an all-default instance
         * serializes to {}. Parsing the output back with fromJsonString returns the same values,
         * except that a null type reads back as "". The method is visible only within this
         * package.
         */
        String toJsonString() {
            JSONObject json = new JSONObject();
            try {
                if (!TextUtils.isEmpty(title)) {
                    json.put("title", title);
                }
                if (index >= 0) {
                    json.put("DefaultIndex", index);
                }
                if (!TextUtils.isEmpty(message)) {
                    json.put("msg", message);
                }
                if (!TextUtils.isEmpty(type)) {
                    json.put("type", type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
