/*
 * Tests the current user object from MyProfileInteractorImpl, and MockUserObject. SEED holds user
 * U1 and its org O1; load sets U1's presence_status and splices org tags into O1's properties. The
 * tests read profile, org, teams, out-of-office message, presence and picture downloads, using the
 * same Me object across reloads.
 */
package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.isdk.MxBinderSdk;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * %d is U1's presence_status and %s is text placed before O1's other properties, so non-empty
     * tags must end with a comma.
     */
    private static final String SEED = """
        {"user_id":"U1","objects":{
          "U1":{"properties":{"user_id":"U1","org_id":"O1","org_name":"Org Name","name":"Ann Lee",
            "teams":["TM1","TM2"],"presence_status":%d,"is_online":true,"picture2x":"png-bytes",
            "out_of_office_message":{"title":"Away","DefaultIndex":1,"msg":"ignored"}}},
          "O1":{"properties":{%s"has_app_portal":true,"has_read_receipt":false,
            "has_app_subscription":"1"}}}}
        """;

    private static void load(int presence, String orgTags) {
        MxBinderSdk.getInstance().load(SEED.formatted(presence, orgTags));
    }

    @Test
    public void currentUserReadsProfileOrgAndPresence() {
        load(666, "\"group_tags\":{\"OrgConfig_BrandName\":\"Brand\"},");
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        assertEquals("U1", me.getUserId());
        assertEquals("Ann Lee", me.getRawName());
        // The org's brand name tag takes the place of org_name; without tags, as in the reload
        // below, org_name is returned.
        assertEquals("Brand", me.getOrgName());
        assertEquals("belrazo-business-single", me.getOrgType());
        List<UserTeam> teams = me.getTeams();
        assertEquals(2, teams.size());
        assertEquals("TM2", teams.get(1).getId());
        // Each team carries the user id U1 as its object id.
        assertEquals("U1", teams.get(1).getObjectId());
        PresenceInteractor.MessageData ooo = me.getOOOMessage();
        assertEquals("Away", ooo.title);
        // DefaultIndex 1 in the stored message becomes the index.
        assertEquals(1, ooo.index);
        assertTrue(me.hasPortal());
        assertFalse(me.enableReadReceipt());
        // has_app_subscription is the string "1" and reads as true.
        assertTrue(me.hasSubscription());
        // 666 defers to the online flag
        assertEquals(1, me.getPresenceStatus());

        load(200, "");
        assertEquals("Org Name", me.getOrgName());
        // Presence 200 is returned as stored, and the same Me object reflects the reload.
        assertEquals(200, me.getPresenceStatus());
    }

    @Test
    public void downloadPicturesGiveTheListenerALocalPath() throws Exception {
        load(0, "");
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        List<String> paths = new ArrayList<>();
        // Both listeners have run by the time the size is asserted, so each download completes
        // within its call.
        me.downloadPicture2x((requestId, path) -> paths.add(path));
        me.downloadPicture4x((requestId, path) -> paths.add(path));
        assertEquals(2, paths.size());
        // The 2x download writes the picture2x value into a local file and hands that file's path
        // to the listener.
        assertEquals("png-bytes", Files.readString(Paths.get(paths.get(0))));
        // no picture4x: the download fails and completes with no path
        assertNull(paths.get(1));
    }

    @Test
    public void mockUserAnswersFromItsOwnFields() {
        load(0, "");
        // The first argument is the org id, the second the first name, the fourth the job title
        // and the fifth the picture; the user id stays empty.
        MockUserObject user = new MockUserObject("O1", "ann", "a@b.test", "Boss", "pic");
        assertEquals("ann", user.getFirstName());
        assertEquals("", user.getUserId());
        assertEquals("O1", user.getOrgId());
        assertEquals("Boss", user.getJobTitle());
        assertEquals("pic", user.getPicture());
        // The mock is not the current user, even though its org id matches.
        assertFalse(user.isMyself());
        List<String> paths = new ArrayList<>();
        // The mock's download completes with a null path, which is recorded as the text "null".
        user.downloadPicture((requestId, path) -> paths.add(String.valueOf(path)));
        assertEquals(List.of("null"), paths);
    }
}
