/*
 * Checks a parsed License in two steps: SDK version and signature first, then platform and app
 * identifier. verify runs both and turns the first LicenseInvalidException into a
 * VerificationResult that carries its message. The signature step checks signedPayload against the
 * Base64 signature using SHA256withRSA and an embedded RSA public key. Licenses with
 * licenseExpired set skip the signature and identifier checks, but the minimum version and
 * platform checks still apply.
 */
package ly.img.android;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;

public final class LicenseVerifier {

  public static final class VerificationResult {
    /**
     * verify always sets this: true with a null message, or false with one.
     */
    public final Boolean valid;
    public final String errorMessage;

    public VerificationResult(String errorMessage, Boolean valid) {
      this.valid = valid;
      this.errorMessage = errorMessage;
    }
  }

  /**
   * Verifies the given Licence signature and App Identifier
   *
   * @param license given License
   * @return the validity of the license and, if invalid, the error message
   */
  public static VerificationResult verify(License license){
    try {
      verifySdkVersionAndSignature(license);
      verifyPlatformAndIdentifiers(license);
      return new VerificationResult(null, true);
    } catch (LicenseInvalidException e) {
      return new VerificationResult(e.getMessage(), false);
    } catch (SignatureException e) {
      return new VerificationResult("Signature of given license was invalid.", false);
    }
  }

  public static void verifyPlatformAndIdentifiers(License license) throws LicenseInvalidException {
    // The platform match ignores case.
    if (!license.platform.equalsIgnoreCase("android")) {
      throw new LicenseInvalidException("The license that you specified is for another platform. Please download your license for the Android platform from your customer dashboard at https://www.vendor.example/login.");
    }

    String appIdentifier = SdkUtils.getContext().getPackageName();

    if (!license.licenseExpired) {
      boolean bundleIdentifierMatches = false;
      for (int i = 0; i < license.appIdentifiers.length; i++) {
        // An entry also matches the package name with .test added: entry com.app accepts com.app
        // and com.app.test, ignoring case.
        if (license.appIdentifiers[i].equalsIgnoreCase(appIdentifier) || (license.appIdentifiers[i] + ".test").equalsIgnoreCase(appIdentifier)) {
          bundleIdentifierMatches = true;
          break;
        }
      }

      if (!bundleIdentifierMatches) {
        throw new LicenseInvalidException("The bundle identifiers that you specified in your license file do not match the app's bundle identifier. Please update and redownload your license from your customer dashboard at https://www.vendor.example/login.");
      }
    }
  }

  public static void verifySdkVersionAndSignature(License license) throws SignatureException, LicenseInvalidException {

    // Without a minimum version there is no version check.
    if(license.minimumSdkVersion != null) {
      try {
        License.SemVersion sdkVersion = License.SemVersion.parse(SdkUtils.getSdkVersion());
        // Example: SDK 7.1.0 against minimum 7.2 compares -1 and rejects the license.
        if(sdkVersion.compareVersion(License.SemVersion.parse(license.minimumSdkVersion)) < 0) {
          throw new LicenseInvalidException("This license is designed for a newer version of the SDK");
        }
      } catch (ParseException e) {
        // A version string that cannot be parsed skips the check instead of failing it.
        e.printStackTrace();
      }
    }


    if (!license.licenseExpired) {
      PublicKey publicKey = null;
      try {
        byte[] publicKeyBytes = Base64.decode("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEApyrjkkhdA7Si3lEBqQLD\n" +
            "8akWnd7jMCy7PQ5oKky4VDjHMFDR9cISLloI+X1bh/MJp71mdMWpYUfGl3A/Y3Og\n" +
            "03iKJMlrtcchDaSBI7oB7Dmr9sFfRdCKL4CbVPFQuGy4qj37dpESg61TCr7Poj50\n" +
            "Ff7b2idrnqB6uq5K4OrPYJyxa2QgI6VmSBJmp34xOC6YvTNK4iu2OsWsMtW2GkaR\n" +
            "0qD9Ge74ya4O354peaZGdaVvh01wJ7lT0eL0a6I8G5JzsfGRIZuavmzWb+fArGTW\n" +
            "0rONuD8jnXRwfsgmWAKIQgQgAeiIF9Y09H/zSSf5eb/NMKctOXcQ6qTUTBqW111x\n" +
            "Brhl5Ztmxs0SMNgMqxVP+9+tzsdomx4HucvF6GEwhtbmAB8hboWs/OjmmpvHnTUs\n" +
            "LkMcu37eCXidh0A+zEVIotmuO/LQS2rUz/1FbvWj5BFdn2Bp2QU2gCmoV+rak/sx\n" +
            "DFmc1jZTLsyD1foBAZ6uI7KIvaZ1NRx2cYYzzpUxH1fvk2bb4mnrZWcU0fALRJYP\n" +
            "1OLkVMMmsb0SOkNHUkwUzWMzhGpnkX8E4qvSMnqQCuluqQ3e5+f+xp4gf58EhvV0\n" +
            "2nqyQ+aSzxZsWDGlkUZG9GxRBAYPDkqQ7JGU/vWdjXu+FzsK3GbgjZTgKWSKvU3g\n" +
            "OIpYWB/GJLdzcHYyuOGxGF8CAwEAAQ==", Base64.DEFAULT);
        // The decoded bytes are read as an X.509 SubjectPublicKeyInfo block for an RSA key; errors
        // here are printed and leave publicKey null.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        publicKey = kf.generatePublic(spec);
      } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
        e.printStackTrace();
      }
      byte[] signatureBinary = Base64.decode(license.signature, Base64.DEFAULT);
      // getBytes uses the platform default charset, so these bytes must equal the ones that were
      // signed.
      byte[] data = license.signedPayload.getBytes();

      // Stays false on any caught key or algorithm error, which then rejects the license just like
      // a mismatch.
      boolean signatureMatches = false;
      try {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey);
        signature.update(data);
        signatureMatches = signature.verify(signatureBinary);
      } catch (NoSuchAlgorithmException | InvalidKeyException e) {
        e.printStackTrace();
      }
      if (!signatureMatches) {
        throw new LicenseInvalidException("The signature of your license is not valid. Please try to redownload your license from your customer dashboard at https://www.vendor.example/login.");
      }
    }
  }
}
