/*
 * Tests GroupObject and MockGroupObject. GroupObject reads an org's name, tags, caps, settings and
 * members from MxBinderSdk data and reports changes to subscribed listeners; MockGroupObject
 * answers from a fixed JSON object. SEED defines AN_g1, whose group_tags are spliced in through
 * %s, and g2, which has no tags. Recorder logs each callback together with the brand name it sees
 * at that moment, which shows what data each callback was delivered with.
 */
package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupObjectTest {
    /**
     * The %s sits inside AN_g1's properties just before group_caps, so the inserted tag text must
     * end with a comma or be empty.
     */
    private static final String SEED = """
        {"user_id":"U1","objects":{
          "AN_g1":{"properties":{"name":"Acme","org_domain":"acme.test","guest_role":{"name":"Guest"},
            "invitation_token_creator":"GM1",%s
            "group_caps":{"enable_phone_number_sign_up":true,"primary_sign_up_phone_number":"true"},
            "group_settings":{"disable_meet_recording_sharing":true,"content_editable_interval":"x"}},
            "items":{"GM1":{"first_name":"Ann","last_name":"Lee"},"GM2":{"email":"b@acme.test"}}},
          "g2":{"properties":{"id":"G2","name":"Two","org_domain":"two.test","timezone":"Asia/Tokyo","invitation_token_creator":"GM2"},
            "items":{"GM2":{"email":"b@acme.test"}}}}}
        """;
    /**
     * The %s is the brand name; the other tags test the "1"/"0" rule and the logo path.
     */
    private static final String TAGS = "\"group_tags\":{\"OrgConfig_BrandName\":\"%s\","
            + "\"Main_Color_Square_Logo\":\"logo.png\",\"Hide_Action_Entries\":\"1\","
            + "\"API_Acd_Show_Add_File\":\"0\",\"Show_Todo\":\"true\"},";

    private static void load(String tags) {
        MxBinderSdk.getInstance().load(SEED.formatted(tags));
    }

    /** Records each callback with the brand name read in it. */
    private static final class Recorder implements GroupObject.OnSubscribeListener {
        /**
         * Calls in arrival order, e.g. "subscribed:Brand" then "updated:New".
         */
        final List<String> calls = new ArrayList<>();
        final GroupObject group;

        Recorder(GroupObject group) {
            this.group = group;
        }

        @Override
        public void onUpdated() {
            calls.add("updated:" + group.getBrandName());
        }

        @Override
        public void onSubscribed() {
            calls.add("subscribed:" + group.getBrandName());
        }

        @Override
        public void onError(int errorCode, String errorDesc) {
            calls.add("error:" + errorCode);
        }
    }

    @Test
    public void readsTagsCapsSettingsAndOrgProperties() {
        load(TAGS.formatted("Brand"));
        GroupObject g = new GroupObject(MxBinderSdk.getInstance(), "AN_g1");
        // The brand name tag wins over the group name Acme.
        assertEquals("Brand", g.getBrandNameOrName());
        // tags: only "1"/"0" count, anything else gives the default
        assertTrue(g.hideActionEntries());
        assertFalse(g.acdShowAddFile());
        // Show_Todo holds "true", which is neither "1" nor "0", so the default false applies.
        assertFalse(g.showToDo());
        assertTrue(g.enableCall());
        // The sign-up flag is the string "true" here and still reads as true.
        assertTrue(g.isPhoneNumberSignUpPrimary());
        assertFalse(g.isACDEnabled());
        // disable_meet_recording_sharing set to true makes sharing false; g2, which lacks the
        // setting, allows it.
        assertFalse(g.canShareMeetRecord());
        // A content_editable_interval that is not a number gives -1; g2, which has none, gets
        // 1_800_000 milliseconds, thirty minutes.
        assertEquals(-1, g.getContentEditInterval());
        assertFalse(g.isEnableMeetAutoRecordingFiledExist());
        assertEquals("Acme", g.getName());
        // The object id AN_g1 loses its AN_ prefix; g2 has an id property, G2, which is used
        // instead, and g3 has no object and gives "".
        assertEquals("g1", g.getGroupId());
        assertEquals("https://acme.test/logo.png", g.getColoredSquareLogoUrl());
        assertEquals("Guest", g.getGuestUserRole().name);
        assertFalse(g.getGuestUserRole().isDefault);
        // A missing timezone property falls back to America/Los_Angeles.
        assertEquals("America/Los_Angeles", g.getTimeZone());
        // The invitation token creator GM1 has first and last names, giving "Ann Lee"; g2's
        // creator GM2 has only an email, which is returned instead.
        assertEquals("Ann Lee", g.getOrgInvitationTokenLastActor());

        GroupObject g2 = new GroupObject(MxBinderSdk.getInstance(), "g2");
        assertEquals("Two", g2.getBrandNameOrName());
        assertEquals("G2", g2.getGroupId());
        assertEquals("Asia/Tokyo", g2.getTimeZone());
        assertEquals("b@acme.test", g2.getOrgInvitationTokenLastActor());
        assertNull(g2.getColoredSquareLogoUrl());
        assertNull(g2.getGuestUserRole());
        assertTrue(g2.acdShowAddFile());
        assertTrue(g2.canShareMeetRecord());
        assertEquals(1_800_000L, g2.getContentEditInterval());
        assertEquals("", new GroupObject(MxBinderSdk.getInstance(), "g3").getGroupId());
    }

    @Test
    public void subscriptionDeliversSubscribedAndUpdatedWithNewValues() {
        load(TAGS.formatted("Brand"));
        GroupObject g = new GroupObject(MxBinderSdk.getInstance(), "AN_g1");
        Recorder first = new Recorder(g);
        Recorder second = new Recorder(g);
        try {
            // Subscribing the same listener twice delivers onSubscribed only once.
            g.subscribe(first);
            g.subscribe(first);
            g.subscribe(second);
            assertEquals(List.of("subscribed:Brand"), first.calls);
            assertEquals(List.of("subscribed:Brand"), second.calls);

            // Reloading calls onUpdated on each listener, and the brand name read inside that
            // callback is already the new value.
            load(TAGS.formatted("New"));
            assertEquals("updated:New", first.calls.get(1));
            assertEquals("updated:New", second.calls.get(1));

            // a detached listener hears nothing more; tags gone keep the last ones loaded
            g.unsubscribe(second);
            load("");
            assertEquals(List.of("subscribed:Brand", "updated:New", "updated:New"), first.calls);
            assertEquals(2, second.calls.size());

            // refresh moves the group to another object id and reports onSubscribed to the
            // listeners still attached.
            assertEquals("acme.test", g.getDomain());
            g.refresh("g2");
            assertEquals("subscribed:New", first.calls.get(3));
            assertEquals("two.test", g.getDomain());
            // This load changes only AN_g1's tags; g2's data stays the same and first gets no
            // call.
            load(TAGS.formatted("Other"));
            assertEquals(4, first.calls.size());

            // Refreshing to an id with no object reports onError with 404; refreshing back to
            // AN_g1 subscribes again with its current brand.
            g.refresh("missing");
            assertEquals("error:404", first.calls.get(4));
            g.refresh("AN_g1");
            assertEquals("subscribed:Other", first.calls.get(5));

            // After cleanup, no listener hears later loads.
            g.cleanup();
            load("");
            assertEquals(6, first.calls.size());
        } finally {
            // Runs even when an assertion fails, so no listener stays attached to the shared SDK
            // for later tests.
            g.cleanup();
        }
    }

    @Test
    public void mockGroupReadsFixedJson() throws Exception {
        JSONObject json = new JSONObject("""
            {"id":"g9","name":"Mock","tac":42,"status":"GROUP_CANCELED_SUBSCRIPTION",
             "support":{"user":{"email":"s@m.test"}},"client_support":{"user":{"email":"c@m.test"}},
             "integrations":[{"type":"group_integration_wechat"},
               {"type":"GROUP_INTEGRATION_LOCAL","webapp":{"id":"wa1"}}],
             "tags":[{"name":"Hide_Action_Entries","string_value":"1"},
               {"name":"OrgConfig_BrandName","string_value":"A"},
               {"name":"OrgConfig_BrandName","string_value":"B"}],
             "group_caps":{"enable_acd":true},"group_settings":{"enable_private_meet":true}}
            """);
        MockGroupObject g = new MockGroupObject(MxBinderSdk.getInstance(), "https://h", json);
        assertEquals("Mock", g.getName());
        assertEquals("g9", g.getGroupId());
        assertEquals("https://h/group/g9/resource/42", g.getPolicyUrl());
        // The status string maps to a number: GROUP_CANCELED_SUBSCRIPTION gives 200 and
        // GROUP_NORMAL_SUBSCRIPTION gives 100.
        assertEquals(200, g.getGroupSubscriptionStatus());
        assertEquals("s@m.test", g.getGroupSupportEmail());
        assertEquals("c@m.test", g.getGroupClientSupportEmail());
        // The lowercase wechat integration type still counts, and with it present
        // hasSocialConnector is true; the LOCAL integration supplies the web app id.
        assertTrue(g.hasWeChat());
        assertFalse(g.hasWhatsApp());
        assertFalse(g.hasLine());
        assertTrue(g.hasSocialConnector());
        assertEquals("wa1", g.getWebAppId());
        // Duplicate tag names keep the last value, B, both in getBrandName and in the JSON text
        // from getTags.
        assertEquals("B", g.getBrandName());
        assertEquals("B", new JSONObject(g.getTags()).getString("OrgConfig_BrandName"));
        assertTrue(g.hideActionEntries());
        assertTrue(g.isACDEnabled());
        assertTrue(g.isPrivateMeetingEnabled());

        MockGroupObject bare = new MockGroupObject(MxBinderSdk.getInstance(), "https://h",
                new JSONObject("{\"status\":\"GROUP_NORMAL_SUBSCRIPTION\",\"tags\":[]}"));
        // Without tac or support objects, the URL and email are empty strings; with no tags,
        // acdShowAddFile keeps its default of true.
        assertEquals("", bare.getPolicyUrl());
        assertEquals(100, bare.getGroupSubscriptionStatus());
        assertEquals("", bare.getGroupSupportEmail());
        assertFalse(bare.hasSocialConnector());
        assertTrue(bare.acdShowAddFile());
        Recorder r = new Recorder(bare);
        // Subscribing to this mock produces no callback.
        bare.subscribe(r);
        assertTrue(r.calls.isEmpty());
    }
}
