/*
 * Builds licence JSON from one template, then parses it either raw or base64 encoded. The tests
 * check the expiry flags, the product and feature lists and the feature gates. They also check
 * that verification refuses the licence, both through the verifier and through SDK init and the
 * licence manager. Every licence is created through parse so it lands in KEEP, and each test first
 * points SdkUtils.context at the Robolectric application.
 */
package ly.img.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Licence parsing and verification, as the host's LICENSE text reaches them. No test parses text
 * that is no licence: a licence object whose constructor failed cannot be kept reachable, and a
 * collected licence ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
  /** Licences stay reachable for the whole run: a collected licence ends the process. */
  private static final List<License> KEEP = new ArrayList<>();

  @Before
  public void initSdk() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
  }

  /**
   * expires_at is in seconds, as the callers compare it with currentTimeMillis / 1000. The app
   * identifier is the running application's package name. features is spliced in raw, so callers
   * pass quoted, comma-separated names, or an empty string for none.
   */
  private static String licenseJson(long expiresAt, String features) {
    return "{\"api_token\":\"token\",\"app_identifiers\":[\"" + RuntimeEnvironment.getApplication().getPackageName() + "\"],"
        + "\"available_actions\":[],\"domains\":[\"https://localhost\"],\"enterprise_license\":false,"
        + "\"expires_at\":" + expiresAt + ",\"features\":[" + features + "],\"issued_at\":1,\"minimum_sdk_version\":\"1.0\","
        + "\"owner\":\"Test\",\"platform\":\"Android\",\"products\":[\"pesdk\"],\"version\":\"2.4\","
        + "\"signature\":\"" + Base64.encodeToString(new byte[512], Base64.NO_WRAP) + "\"}";
  }

  private static License parse(String text) throws LicenseInvalidException {
    License license = new License(text);
    // Added only after the constructor returned, so a failed parse leaves nothing in the list.
    KEEP.add(license);
    return license;
  }

  @Test
  public void parsesTrialExpiryAndFeatures() throws Exception {
    // One year ahead in seconds: 365 * 24 * 3600 = 31,536,000 added to the current time.
    long inAYear = System.currentTimeMillis() / 1000 + 365L * 24 * 3600;
    License valid = parse(licenseJson(inAYear, "\"filter\",\"transform\""));
    assertFalse(valid.trialExpired);
    assertFalse(valid.licenseExpired);
    // Lower-case feature names map to their enum constants in the order given.
    assertArrayEquals(new Feature[]{Feature.FILTER, Feature.TRANSFORM}, valid.features);
    assertArrayEquals(new Product[]{Product.PESDK}, valid.products);
    assertTrue(valid.hasFeature(Feature.FILTER));
    assertFalse(valid.hasFeature(Feature.TEXT));

    // The same licence in base64, as shipped in the LICENSE asset.
    License encoded = parse(Base64.encodeToString(licenseJson(inAYear, "\"filter\"").getBytes(), Base64.DEFAULT));
    // DEFAULT base64 inserts line breaks, and the token still reads back, so wrapped base64 is
    // accepted alongside raw JSON.
    assertEquals("token", encoded.apiToken);

    // An expiry of 1000 seconds lies in the past, so both the trial and licence flags are set.
    License expired = parse(licenseJson(1000, "\"filter\""));
    assertTrue(expired.trialExpired);
    assertTrue(expired.licenseExpired);

    // A licence of version 2.4 or later without features authorises nothing.
    License featureless = parse(licenseJson(inAYear, ""));
    // With an empty feature list, hasFeature throws AuthorizationException instead of returning
    // false.
    try {
      featureless.hasFeature(Feature.FILTER);
      fail();
    } catch (AuthorizationException expected) {
    }
  }

  @Test
  public void verifierRejectsATamperedLicence() throws Exception {
    long inAYear = System.currentTimeMillis() / 1000 + 365L * 24 * 3600;
    License tampered = parse(licenseJson(inAYear, "\"filter\",\"transform\",\"text\""));
    // verify reports failure in its result with a message rather than throwing.
    LicenseVerifier.VerificationResult result = LicenseVerifier.verify(tampered);
    assertFalse(result.valid);
    assertNotNull(result.errorMessage);

    // A licence for another platform is refused before its signature is looked at.
    License ios = parse(licenseJson(inAYear, "\"filter\"").replace("\"Android\"", "\"iOS\""));
    try {
      // The check throws LicenseInvalidException for the iOS platform value.
      LicenseVerifier.verifyPlatformAndIdentifiers(ios);
      fail();
    } catch (LicenseInvalidException expected) {
    }
  }

  @Test
  public void initWithATamperedLicenceIsRefused() {
    long inAYear = System.currentTimeMillis() / 1000 + 365L * 24 * 3600;
    try {
      // init throws AuthorizationException for a licence that fails verification.
      PESDK.init(RuntimeEnvironment.getApplication(), licenseJson(inAYear, "\"filter\""));
      fail();
    } catch (AuthorizationException expected) {
    }
    // getLicense still returns the refused licence after init failed, so it is kept reachable as
    // well.
    KEEP.add(PESDK.getLicense());
    // The manager keeps the reason the licence was refused.
    assertNotNull(LicenseManager.licenseError);
    // The refused licence is not made the active PESDK licence.
    assertTrue(LicenseManager.getActiveLicense(Product.PESDK) != PESDK.getLicense());
  }

  @Test
  public void productFeatureGatesFollowTheActiveLicence() {
    // Without a licence handed over, the product's default licence answers the gates.
    assertTrue(IMGLYProduct.PESDK.hasFeature(Feature.FILTER));
    // TRIM is missing from PESDK's default licence but present in VESDK's, and UNKNOWN grants
    // nothing at all.
    assertFalse(IMGLYProduct.PESDK.hasFeature(Feature.TRIM));
    assertTrue(IMGLYProduct.VESDK.hasFeature(Feature.TRIM));
    assertFalse(IMGLYProduct.UNKNOWN.hasFeature(Feature.FILTER));
  }
}
