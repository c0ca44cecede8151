/*
 * Resolves the signed-in user's org once at construction and answers branding from it: tag values
 * parsed from the org's JSON tags string, flags read straight from the org, and image paths cached
 * in a map. Each download method starts an asynchronous property fetch under a fixed property name
 * and records the local path when the fetch yields one, while the matching getter only reads that
 * map. Callers therefore download first and read the path after the listener fires, and cleanup
 * empties the map and cleans up the org.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Branding of the current user's org: tag values from the org's group tags, and its images, each
 * an org property named like its tag, downloaded through the core. A path getter answers the
 * local copy of a finished download, or null before one.
 */
public class BrandingInteractorImpl implements BrandingInteractor {
    /**
     * Each constant is both the org property that is fetched and the key under which its path is
     * cached in paths.
     */
    private static final String BINDER_COVER = "Branding_Binder_Cover";
    private static final String COLOR_POWER_BY_LOGO = "Color_Logo_Belrazo_Powerby";
    private static final String WHITE_POWER_BY_LOGO = "White_Logo_Belrazo_Powerby";
    private static final String WHITE_SQUARE_LOGO = "Main_White_Square_Logo";
    private static final String WHITE_RECT_LOGO = "Main_White_Rectangle_Logo";
    private static final String COLOR_SQUARE_LOGO = "Main_Color_Square_Logo";
    private static final String COLOR_RECT_LOGO = "Main_Color_Rectangle_Logo";
    private static final String COLOR_RECT_LOGO_LEFT = "Main_Color_Rectangle_Logo_Left";

    private final GroupObject org;
    /**
     * Maps a property name to a local file path; only download callbacks fill it.
     */
    private final Map<String, String> paths = new HashMap<>();

    public BrandingInteractorImpl() {
        // The org id is read once here, so this instance does not pick up a later change of user.
        org = new GroupObject(SdkFactory.getBinderSdk(), MyProfileInteractorImpl.getInstance().getOrgId());
    }

    /**
     * A missing or non-numeric tag gives defaultValue.
     */
    @Override
    public int getTagValue(String tagName, int defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException on null too, so a missing tag, an
            // empty one and text such as "12px" all give defaultValue, while "12" gives 12.
            return Integer.parseInt(getTagValue(tagName, null));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A missing or empty tag gives defaultValue.
     */
    @Override
    public String getTagValue(String tagName, String defaultValue) {
        String tags = org.getTags();
        // Empty or null tags mean no tags; otherwise they are parsed as one JSON object.
        if (TextUtils.isEmpty(tags)) {
            return defaultValue;
        }
        try {
            // optString answers an empty string for a missing key, which the next line turns into
            // defaultValue; malformed JSON also gives defaultValue.
            String value = new JSONObject(tags).optString(tagName);
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    private void download(final String key, final EntityBase.OnDownloadListener listener) {
        // Each call uses a fresh request id, and the wrapped listener records the path before
        // passing it on.
        org.getPropertyValueAsync(key, UUID.randomUUID().toString(), new DownloadAdapter(key, (requestId, path) -> {
            // A null path leaves any earlier cached path in place.
            if (path != null) {
                paths.put(key, path);
            }
            if (listener != null) {
                listener.onComplete(requestId, path);
            }
        }));
    }

    @Override
    public String getBrandingBinderCoverPath() {
        return paths.get(BINDER_COVER);
    }

    @Override
    public void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener) {
        download(BINDER_COVER, listener);
    }

    @Override
    public String getBrandingClipWaterMarkPath() {
        return paths.get(NOTE_WATERMARK_IMAGE);
    }

    @Override
    public void downloadBrandingClipWaterMarkPath(EntityBase.OnDownloadListener listener) {
        download(NOTE_WATERMARK_IMAGE, listener);
    }

    /**
     * An org is branded when it names its brand or sets a branding colour.
     */
    @Override
    public boolean hasBranding() {
        // For example, an empty brand name tag with branding colour 0 answers false, but a colour
        // other than 0 on its own answers true.
        return !TextUtils.isEmpty(getTagValue(BRAND_NAME, null)) || org.getBrandingColor() != 0;
    }

    @Override
    public boolean isHideBelrazoLogo() {
        return org.hideBelrazoLogo();
    }

    @Deprecated
    @Override
    public String getMainLogoPath() {
        // Both deprecated main-logo methods map to the coloured rectangle logo.
        return getColoredRectMainLogo();
    }

    @Deprecated
    @Override
    public void downloadMainLogo(EntityBase.OnDownloadListener listener) {
        downloadColoredRectMainLogo(listener);
    }

    @Override
    public String getWhiteSquareMainLogo() {
        return paths.get(WHITE_SQUARE_LOGO);
    }

    @Override
    public String getWhiteRectMainLogo() {
        return paths.get(WHITE_RECT_LOGO);
    }

    @Override
    public String getColoredSquareMainLogo() {
        return paths.get(COLOR_SQUARE_LOGO);
    }

    @Override
    public String getColoredRectMainLogo() {
        return paths.get(COLOR_RECT_LOGO);
    }

    @Override
    public String getColoredRectMainLogoLeft() {
        return paths.get(COLOR_RECT_LOGO_LEFT);
    }

    @Override
    public void downloadWhiteSquareMainLogo(EntityBase.OnDownloadListener listener) {
        download(WHITE_SQUARE_LOGO, listener);
    }

    @Override
    public void downloadWhiteRectMainLogo(EntityBase.OnDownloadListener listener) {
        download(WHITE_RECT_LOGO, listener);
    }

    @Override
    public void downloadColoredSquareMainLogo(EntityBase.OnDownloadListener listener) {
        download(COLOR_SQUARE_LOGO, listener);
    }

    @Override
    public void downloadColoredRectMainLogo(EntityBase.OnDownloadListener listener) {
        download(COLOR_RECT_LOGO, listener);
    }

    @Override
    public void downloadColoredRectMainLogoLeft(EntityBase.OnDownloadListener listener) {
        download(COLOR_RECT_LOGO_LEFT, listener);
    }

    @Override
    public void downloadColorPowerByLogo(EntityBase.OnDownloadListener listener) {
        download(COLOR_POWER_BY_LOGO, listener);
    }

    @Override
    public void downloadWhitePowerByLogo(EntityBase.OnDownloadListener listener) {
        download(WHITE_POWER_BY_LOGO, listener);
    }

    @Override
    public String getColorPowerByLogo() {
        return paths.get(COLOR_POWER_BY_LOGO);
    }

    @Override
    public String getWhitePowerByLogo() {
        return paths.get(WHITE_POWER_BY_LOGO);
    }

    @Override
    public void cleanup() {
        org.cleanup();
        // After this, every path getter answers null until a new download completes.
        paths.clear();
    }
}
