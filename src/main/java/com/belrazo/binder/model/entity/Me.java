/*
 * Exposes the signed-in user's profile and settings as read-only accessors over the inherited
 * property store, each reading one named property through the UserObject getters. Org-level flags
 * are instead read from the SDK under the user's org id, and the org name prefers a branding tag
 * over the stored org name. Two values, user id and member type, are cached in fields after the
 * first non-empty or first read. The two picture download methods fetch a picture property
 * asynchronously and hand the result to a DownloadAdapter bound to the caller's listener.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.isdk.protocol.JsonResponse;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Me
	extends UserObject {
	/**
	 * Filled lazily by getUserId; stays null or empty until the "user_id" property has a value.
	 */
	private String userId;
	/**
	 * Boxed so null can mean not read yet; getType fills it once and never re-reads it.
	 */
	private Integer type;

	public Me() {
		super();
	}

	public Me(String orgId, String uniqueId) {
		super(orgId, uniqueId);
	}

	public String getOrgName() {
		// A fresh interactor is made for each call and cleaned up right after the one tag read, so
		// nothing is held between calls.
		BrandingInteractorImpl interactor = new BrandingInteractorImpl();
		String brandName = interactor.getTagValue("OrgConfig_BrandName", null);
		interactor.cleanup();

		// An empty or missing branding tag falls back to the "org_name" property, so a branded
		// name always wins when set.
		if (!TextUtils.isEmpty(brandName)) {
			return brandName;
		} else {
			return super.getProperty("org_name");
		}
	}

	public String getUserId() {
		// The property is re-read on each call while the cached value is empty, so a user id that
		// arrives later is still picked up.
		if (TextUtils.isEmpty(userId)) {
			userId = getProperty("user_id");
		}
		return userId;
	}

	public String getUniqueId() {
		return super.getProperty("unique_id");
	}

	public String getRawName() {
		return super.getProperty("name");
	}

	public String getJobTitle() {
		return super.getProperty("title");
	}

	public boolean isMyself() {
		return super.getPropertyBoolValue("is_myself");
	}

	public String getPicture2x() {
		return super.getProperty("picture2x");
	}

	public void downloadPicture2x(OnDownloadListener listener) {
		// Each request gets a fresh random id, so overlapping downloads of the same picture don't
		// share a request.
		getPropertyValueAsync("picture2x", UUID.randomUUID().toString(), new DownloadAdapter("picture2x", listener) {
			@Override
			public void onResponse(JsonResponse response, String data) {
				super.onResponse(response, data);
				response.isRequestDone();
			}
		});
	}

	public String getPicture4x() {
		return super.getProperty("picture4x");
	}

	public void downloadPicture4x(OnDownloadListener listener) {
		getPropertyValueAsync("picture4x", UUID.randomUUID().toString(), new DownloadAdapter("picture4x", listener) {
			@Override
			public void onResponse(JsonResponse response, String data) {
				super.onResponse(response, data);
				response.isRequestDone();
			}
		});
	}

	public int getType() {
		// Only the first call queries "member_type"; later changes to that property are not seen
		// by this object.
		if (type == null) {
			type = getPropertyIntValue("member_type");
		}
		return type;
	}

	public String getDivision() {
		return super.getProperty("division");
	}

	public String getDepartment() {
		return super.getProperty("department");
	}

	@Override
	public boolean isDisabled() {
		return super.getPropertyBoolValue("is_disabled");
	}

	public boolean isEmailVerified() {
		return super.getPropertyBoolValue("is_email_verified");
	}

	public boolean isBelrazoUser() {
		return super.getPropertyBoolValue("is_belrazo_user");
	}

	public boolean isOrgMember() {
		// True only when the cached member type equals 3; it shares getType's cache.
		return getType() == 3;
	}

	public boolean isOrgInvited() {
		return super.getPropertyBoolValue("is_org_invited");
	}

	public int getLevelType() {
		return super.getPropertyIntValue("level_type");
	}

	public boolean isSipRegistered() {
		return super.getPropertyBoolValue("is_sip_registered");
	}

	public String getSipRegistrationMessage() {
		return super.getProperty("sip_registration_message");
	}

	public int getUnreadVoiceMailCount() {
		// The long property is narrowed to int, so a count beyond the int range would wrap.
		return (int) super.getPropertyLongValue("sip_unread_voice_mail_count");
	}

	public boolean hasUnreadVoiceMail() {
		return super.getPropertyBoolValue("sip_has_unread_voice_mail");
	}

	public String getOrgId() {
		return super.getProperty("org_id");
	}

	public boolean isOrgOwner() {
		return super.getPropertyBoolValue("is_org_owner");
	}

	public boolean hasSignature() {
		return super.getPropertyBoolValue("has_signature");
	}

	public boolean hasInitialsText() {
		return super.getPropertyBoolValue("has_initials_text");
	}

	public boolean hasInitials() {
		return super.getPropertyBoolValue("has_initials");
	}

	public String getSignature() {
		return super.getProperty("signature");
	}

	public String getInitials() {
		return super.getProperty("initials");
	}

	public String getLegalName() {
		return super.getProperty("legal_name");
	}

	public String getInitialsText() {
		return super.getProperty("initials_text");
	}

	/**
	 * A missing or empty "org_type" falls back to "belrazo-business-single", so this never returns
	 * empty.
	 */
	public String getOrgType() {
		String orgType = super.getProperty("org_type");
		if (StringUtils.isNotEmpty(orgType)) {
			return orgType;
		}
		return "belrazo-business-single";
	}

	public String getSIPConfiguration() {
		return super.getProperty("sip_configuration");
	}

	public String getUserToken() {
		return super.getProperty("current_user_token");
	}

	public boolean hasPortal() {
		// An empty org id returns false without asking the SDK; otherwise the flag is read from
		// the org object with an empty item id.
		String orgId = getOrgId();
		if (StringUtils.isEmpty(orgId)) {
			return false;
		}
		return mBinderSdk.getPropertyBoolValue(orgId, "", "has_app_portal");
	}

	public boolean enableReadReceipt() {
		String orgId = getOrgId();
		if (StringUtils.isEmpty(orgId)) {
			return false;
		}
		return mBinderSdk.getPropertyBoolValue(orgId, "", "has_read_receipt");
	}

	public boolean hasSubscription() {
		String orgId = getOrgId();
		if (StringUtils.isEmpty(orgId)) {
			return false;
		}
		return mBinderSdk.getPropertyBoolValue(orgId, "", "has_app_subscription");
	}

	public int getBinderNotificationLevel() {
		return getPropertyIntValue("board_notification_level");
	}

	public int getMeetNotificationLevel() {
		return getPropertyIntValue("session_notification_level");
	}

	public boolean isEmailNotificationsEnabled() {
		return getPropertyBoolValue("enable_notification_emails");
	}

	@NonNull
	public List<UserTeam> getTeams() {
		// A new list is built on each call, so callers may change it freely; a missing "teams"
		// array gives an empty list, never null.
		List<UserTeam> teams = new ArrayList();
		List<String> teamIds = super.getPropertyStringArrayValue("teams");
		if (teamIds != null) {
			for (String id : teamIds) {
				UserTeam team = new UserTeam();
				team.setId(id);
				// Every team is bound to the SDK's current user id, not to this object's id.
				team.setObjectId(mBinderSdk.getUserId());
				teams.add(team);
			}
		}
		return teams;
	}

	public long getServerTime() {
		return getPropertyLongValue("appproxy_server_time");
	}

	public long getUserLatestMentionMeTime() {
		return super.getPropertyLongValue("latest_mentionme_time");
	}

	public long getOOOStartTime() {
		return getPropertyLongValue("out_of_office_start_time");
	}

	public long getOOOEndTime() {
		return getPropertyLongValue("out_of_office_end_time");
	}

	public PresenceInteractor.MessageData getOOOMessage() {
		// The raw property is a JSON string that MessageData parses into its own form.
		return PresenceInteractor.MessageData.fromJsonString(getProperty("out_of_office_message"));
	}

	public String getOOOBackupUserId() {
		return getProperty("out_of_office_backup_user_id");
	}

	public String getQRToken() {
		return getProperty("qr_token");
	}

	public int getSignatureStyle() {
		return getPropertyIntValue("signature_style");
	}

	@Override
	public int getPresenceStatus() {
		int presenceStatus = getPropertyIntValue("presence_status");
		// A stored value of 666 defers to the superclass's presence status; any other value is
		// returned as stored.
		if (presenceStatus == 666) {
			return super.getPresenceStatus();
		}
		return presenceStatus;
	}

	public long getUserNotificationAccessedTime(){
		return getPropertyLongValue("notification_accessed_time");
	}

	public int getActiveUnreadCount() {
		return getPropertyIntValue("badge_number_active");
	}

	public int getInactiveUnreadCount() {
		return getPropertyIntValue("badge_number_inactive");
	}
}
