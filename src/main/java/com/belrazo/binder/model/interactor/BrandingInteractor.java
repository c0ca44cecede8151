/*
 * Declares the branding configuration contract: string tag keys for getTagValue, integer add-page
 * source codes with matching bit masks, and getters and downloads for logo, cover and watermark
 * images. Each ADD_PAGE_FROM_* code is a bit position, and its *_FEATURE constant is 1 shifted by
 * that position, so several sources combine into one int mask.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;

public interface BrandingInteractor {

    /**
     * Tag keys passed to getTagValue; the key string is what is looked up, not the constant's
     * name.
     */
    String SHOW_APP_REVIEW = "Show_App_Review";
    String SHOW_SEND_FEEDBACK = "Show_Send_Feedback";

    String SHOW_BINDER_OPTIONS = "Show_Binder_Options";

    String SHOW_BINDER_EMAIL_ADDRESS = "Show_Binder_Email_Address";

    String JSON_ANDROID_ADD_FILE_OPTIONS = "JSON_Android_Add_File_Options";
    String SHOW_MEET_NOW = "Show_Meet_Now";
    String SHOW_SCHEDULE_MEET = "Show_Schedule_Meet";
    String SHOW_TODO = "Show_Todo";
    String START_MEET_FROM_BINDER = "Start_Meet_From_Binder";
    String SHOW_NEW_BINDER = "Show_New_Binder";
    String SHOW_ADD_FILE = "Show_Add_File";
    String NOTE_WATERMARK_IMAGE = "Note_Watermark_Image";

    String SHOW_MEET_VIDEO = "Show_Meet_Video";
    String SHOW_MEET_SHARE_SCREEN = "Show_Meet_Share_Screen";

    String ENABLE_MEET_TELEPHONY = "Enable_Meet_Telephony";

    /**
     * This constant's key is Show_Meet_Audio, so its name and its key text differ.
     */
    String ENABLE_MEET_VOIP = "Show_Meet_Audio";
    String SHOW_NOTE_WATERMARK  = "Show_Note_Watermark";

    String SHOW_MEET_REMOTE_CONTROL = "Show_Meet_Remote_Control";
    String HAS_JOIN_BEFORE_HOST = "Allow_Join_Before_Host";

    String SHOW_PRESENCE_INDICATOR = "Show_Presence_Indicator";
    String DISABLE_AUTO_JOIN_MEET_AUDIO = "Disable_Auto_Join_Meet_Audio";
    String SHOW_BINDER_NAME = "Show_Binder_Name";

    String SHOW_SHARE = "Show_Share";
    String ALLOW_COPY_MOVE_TO_ANOTHER_BINDER = "Allow_CopyMove_AnotherBinder";
    String ENABLE_QRCODE = "Enable_QRCode";
    String BRAND_NAME = "OrgConfig_BrandName";
    String ORGCONFIG_DOWNLOADLINK_ANDROID = "OrgConfig_DownloadLink_Android";
    /**
     * Codes run from 0 to 19 without gaps and double as shift counts, so every mask fits in the
     * low 20 bits of an int.
     */
    int ADD_PAGE_FROM_NEW_PAGE = 0;
    int ADD_PAGE_FROM_GALLERY = 1;
    int ADD_PAGE_FROM_CAMERA = 2;
    int ADD_PAGE_FROM_WEB_NOTE = 3;
    int ADD_PAGE_FROM_DESKTOP = 4;
    int ADD_PAGE_FROM_BINDER_PAGE = 5;
    int ADD_PAGE_FROM_ICLOUD_DRIVE = 6;
    int ADD_PAGE_FROM_MORE = 7;
    int ADD_PAGE_FROM_BOX = 8;
    int ADD_PAGE_FROM_DROPBOX = 9;
    int ADD_PAGE_FROM_EVERNOTE = 10;
    int ADD_PAGE_FROM_GOOGLE_DRIVE = 11;
    int ADD_PAGE_FROM_WEB_DAV = 12;
    int ADD_PAGE_FROM_WEB_CLIP = 13;
    int ADD_PAGE_FROM_LOCATION = 14;
    int ADD_PAGE_FROM_ONEDRIVE = 15;
    int ADD_PAGE_FROM_CLIP = 16;
    int ADD_PAGE_FROM_LOCAL_CONTACT = 17;
    int ADD_PAGE_FROM_LOCAL_SD = 18;
    int ADD_PAGE_FROM_SCAN = 19;

    /**
     * For example, CAMERA is 2, so its feature is 1 << 2 = 4, and a mask of 6 selects gallery (2)
     * and camera (4).
     */
    int ADD_PAGE_FROM_NEW_PAGE_FEATURE = 1 << ADD_PAGE_FROM_NEW_PAGE;
    int ADD_PAGE_FROM_GALLERY_FEATURE = 1 << ADD_PAGE_FROM_GALLERY;
    int ADD_PAGE_FROM_CAMERA_FEATURE = 1 << ADD_PAGE_FROM_CAMERA;
    int ADD_PAGE_FROM_WEB_NOTE_FEATURE = 1 << ADD_PAGE_FROM_WEB_NOTE;
    /**
     * Declared out of code order; each feature value depends only on its code, so the order here
     * does not matter.
     */
    int ADD_PAGE_FROM_WEB_CLIP_FEATURE = 1 << ADD_PAGE_FROM_WEB_CLIP;
    int ADD_PAGE_FROM_DESKTOP_FEATURE = 1 << ADD_PAGE_FROM_DESKTOP;
    int ADD_PAGE_FROM_BINDER_PAGE_FEATURE = 1 << ADD_PAGE_FROM_BINDER_PAGE;
    int ADD_PAGE_FROM_ICLOUD_DRIVE_FEATURE = 1 << ADD_PAGE_FROM_ICLOUD_DRIVE;
    int ADD_PAGE_FROM_MORE_FEATURE = 1 << ADD_PAGE_FROM_MORE;
    int ADD_PAGE_FROM_BOX_FEATURE = 1 << ADD_PAGE_FROM_BOX;
    int ADD_PAGE_FROM_DROPBOX_FEATURE = 1 << ADD_PAGE_FROM_DROPBOX;
    int ADD_PAGE_FROM_EVERNOTE_FEATURE = 1 << ADD_PAGE_FROM_EVERNOTE;
    int ADD_PAGE_FROM_GOOGLE_DRIVE_FEATURE = 1 << ADD_PAGE_FROM_GOOGLE_DRIVE;
    int ADD_PAGE_FROM_WEB_DAV_FEATURE = 1 << ADD_PAGE_FROM_WEB_DAV;
    int ADD_PAGE_FROM_LOCATION_FEATURE = 1 << ADD_PAGE_FROM_LOCATION;
    int ADD_PAGE_FROM_CLIP_FEATURE = 1 << ADD_PAGE_FROM_CLIP;

    /**
     * ORs all 20 feature bits, 0 through 19, giving 0xFFFFF (1048575). The features declared
     * further down are written with the BrandingInteractor prefix because Java rejects a
     * simple-name forward reference in a field initializer.
     */
    int ADD_PAGE_FROM_ALL_FEATURES =    ADD_PAGE_FROM_NEW_PAGE_FEATURE
                        | ADD_PAGE_FROM_GALLERY_FEATURE
                        | ADD_PAGE_FROM_CAMERA_FEATURE
                        | ADD_PAGE_FROM_WEB_NOTE_FEATURE
                        | ADD_PAGE_FROM_WEB_CLIP_FEATURE
                        | ADD_PAGE_FROM_DESKTOP_FEATURE
                        | ADD_PAGE_FROM_BINDER_PAGE_FEATURE
                        | ADD_PAGE_FROM_ICLOUD_DRIVE_FEATURE
                        | ADD_PAGE_FROM_MORE_FEATURE
                        | ADD_PAGE_FROM_BOX_FEATURE
                        | ADD_PAGE_FROM_DROPBOX_FEATURE
                        | ADD_PAGE_FROM_EVERNOTE_FEATURE
                        | ADD_PAGE_FROM_GOOGLE_DRIVE_FEATURE
                        | ADD_PAGE_FROM_WEB_DAV_FEATURE
                        | ADD_PAGE_FROM_LOCATION_FEATURE
                        | BrandingInteractor.ADD_PAGE_FROM_ONEDRIVE_FEATURE
                        | ADD_PAGE_FROM_CLIP_FEATURE
                        | BrandingInteractor.ADD_PAGE_FROM_LOCAL_CONTACT_FEATURE
                        | BrandingInteractor.ADD_PAGE_FROM_LOCAL_SD_FEATURE
                        | BrandingInteractor.ADD_PAGE_FROM_SCAN_FEATURE;

    /**
     * Declared after the combined mask, which reaches them through qualified names.
     */
    int ADD_PAGE_FROM_ONEDRIVE_FEATURE = 1 << ADD_PAGE_FROM_ONEDRIVE;
    int ADD_PAGE_FROM_LOCAL_CONTACT_FEATURE = 1 << ADD_PAGE_FROM_LOCAL_CONTACT;
    int ADD_PAGE_FROM_LOCAL_SD_FEATURE = 1 << ADD_PAGE_FROM_LOCAL_SD;
    int ADD_PAGE_FROM_SCAN_FEATURE = 1 << ADD_PAGE_FROM_SCAN;


    /**
     * The overload is chosen by the default's type, returning an int or a string tag value.
     */
    int getTagValue(String tagName, int defaultValue);

    String getTagValue(String tagName, String defaultValue);

    String getBrandingBinderCoverPath();

    void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener);

    String getBrandingClipWaterMarkPath();

    void downloadBrandingClipWaterMarkPath(EntityBase.OnDownloadListener listener);

    boolean hasBranding();

    boolean isHideBelrazoLogo();


    @Deprecated
    String getMainLogoPath();

    @Deprecated
    void downloadMainLogo(EntityBase.OnDownloadListener listener);

    /**
     * Each of these logo path getters has a matching download method below that takes a download
     * listener.
     */
    String getWhiteSquareMainLogo();

    String getWhiteRectMainLogo();

    String getColoredSquareMainLogo();

    String getColoredRectMainLogo();

    String getColoredRectMainLogoLeft();

    void downloadWhiteSquareMainLogo(EntityBase.OnDownloadListener listener);

    void downloadWhiteRectMainLogo(EntityBase.OnDownloadListener listener);

    void downloadColoredSquareMainLogo(EntityBase.OnDownloadListener listener);

    void downloadColoredRectMainLogo(EntityBase.OnDownloadListener listener);

    void downloadColoredRectMainLogoLeft(EntityBase.OnDownloadListener listener);

    void downloadColorPowerByLogo(EntityBase.OnDownloadListener listener);

    void downloadWhitePowerByLogo(EntityBase.OnDownloadListener listener);

    String getColorPowerByLogo();

    String getWhitePowerByLogo();

    /**
     * Cleanup this interactor.
     */
    void cleanup();
}
