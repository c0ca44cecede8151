/*
 * Checks that BrandingInteractorImpl reads group tags and logos of the current user's org, found
 * through the user's org_id. It tests text and integer tag reads with their defaults and
 * hasBranding. It also checks that downloading a logo writes a local file whose path the matching
 * getter then returns, and that cleanup clears that path. A new interactor is built after
 * switching org, so each one reads the org current at its use.
 */
package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandingInteractorImplTest {
    /**
     * U1 belongs to O1, whose tags include a brand name, a numeric Show_Todo and a non-numeric
     * Show_Share, and whose main logo is stored as plain text bytes. O2 has only Show_Todo "0".
     */
    private static final String SEED = """
            {"U1":{"properties":{"user_id":"U1","org_id":"O1"}},
             "O1":{"properties":{"group_tags":{"OrgConfig_BrandName":"Acme","Show_Todo":"3","Show_Share":"yes"},
               "Main_Color_Rectangle_Logo":"logo bytes"}},
             "O2":{"properties":{"group_tags":{"Show_Todo":"0"}}}}""";

    @Before
    public void setUp() {
        Rec.load(SEED);
    }

    @Test
    public void getTagValue_readsTheCurrentOrgsGroupTags() {
        BrandingInteractorImpl branding = new BrandingInteractorImpl();
        assertEquals("Acme", branding.getTagValue(BrandingInteractor.BRAND_NAME, null));
        assertEquals("none", branding.getTagValue("Missing", "none"));
        // The integer read parses "3". "yes" is not a number, so the default 1 comes back, and a
        // missing tag returns its default 7.
        assertEquals(3, branding.getTagValue(BrandingInteractor.SHOW_TODO, 1));
        assertEquals(1, branding.getTagValue(BrandingInteractor.SHOW_SHARE, 1));
        assertEquals(7, branding.getTagValue("Missing", 7));
        // O1 reports branding, while O2, which lacks the brand-name tag, does not (checked below).
        assertTrue(branding.hasBranding());

        // Reloading with org_id O2 points U1 at the other org.
        Rec.load(SEED.replace("\"org_id\":\"O1\"", "\"org_id\":\"O2\""));
        BrandingInteractorImpl other = new BrandingInteractorImpl();
        assertNull(other.getTagValue(BrandingInteractor.BRAND_NAME, null));
        assertEquals(0, other.getTagValue(BrandingInteractor.SHOW_TODO, 1));
        assertFalse(other.hasBranding());
    }

    @Test
    public void downloads_giveLocalCopiesThatThePathGettersThenAnswer() throws Exception {
        BrandingInteractorImpl branding = new BrandingInteractorImpl();
        // No path exists before any download.
        assertNull(branding.getColoredRectMainLogo());
        List<String> paths = new ArrayList<>();
        // The callback receives a request id and a local path, and the file at that path holds the
        // logo property's bytes.
        branding.downloadMainLogo((requestId, path) -> paths.add(path));
        assertEquals("logo bytes", new String(Files.readAllBytes(new File(paths.get(0)).toPath())));
        assertEquals(paths.get(0), branding.getColoredRectMainLogo());
        assertEquals(paths.get(0), branding.getMainLogoPath());

        // a logo the org lacks completes with no path, and its getter stays empty
        branding.downloadWhiteSquareMainLogo((requestId, path) -> paths.add(path));
        assertNull(paths.get(1));
        assertNull(branding.getWhiteSquareMainLogo());

        // cleanup drops the stored path, so the getter returns null again.
        branding.cleanup();
        assertNull(branding.getColoredRectMainLogo());
    }
}
