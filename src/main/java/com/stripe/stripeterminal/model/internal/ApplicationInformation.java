/*
 * Holds app, client and device identity strings. Each string is passed through Log's escape helper
 * once, in the constructor. If that helper returns null, an empty string is stored instead, so
 * every field is non-null. The getters return the stored, already escaped values, and nothing
 * changes after construction.
 */
package com.stripe.stripeterminal.model.internal;

import com.stripe.stripeterminal.log.Log;

public final class ApplicationInformation {
   private final String appId;

   private final String appVersion;

   private final String clientType;

   private final String clientVersion;

   private final String deviceOsVersion;

   private final String deviceModel;

   private final String deviceName;

   private final String deviceUuid;

   private final String userDefinedName;

   /**
    * The arguments arrive in a different order from the fields: clientType is first and appId is
    * seventh. Callers passing values by position must follow this order, or values land in the
    * wrong fields without any error.
    */
   public ApplicationInformation(
            String clientType,
            String clientVersion,
            String deviceOsVersion,
            String deviceModel,
            String deviceName,
            String deviceUuid,
            String appId,
            String appVersion,
            String userDefinedName
      ) {
      // The null test is on the escaped result, not on the raw argument. An empty string is
      // therefore stored whenever escape returns null, whatever the input was.
      String escapedAppId = Log.Companion.escape$terminalsdk_release(appId);
      this.appId = escapedAppId == null ? "" : escapedAppId;

      String escapedAppVersion = Log.Companion.escape$terminalsdk_release(appVersion);
      this.appVersion = escapedAppVersion == null ? "" : escapedAppVersion;

      String escapedClientType = Log.Companion.escape$terminalsdk_release(clientType);
      this.clientType = escapedClientType == null ? "" : escapedClientType;

      String escapedClientVersion = Log.Companion.escape$terminalsdk_release(clientVersion);
      this.clientVersion = escapedClientVersion == null ? "" : escapedClientVersion;

      String escapedDeviceOsVersion = Log.Companion.escape$terminalsdk_release(deviceOsVersion);
      this.deviceOsVersion = escapedDeviceOsVersion == null ? "" : escapedDeviceOsVersion;

      String escapedDeviceModel = Log.Companion.escape$terminalsdk_release(deviceModel);
      this.deviceModel = escapedDeviceModel == null ? "" : escapedDeviceModel;

      String escapedDeviceName = Log.Companion.escape$terminalsdk_release(deviceName);
      this.deviceName = escapedDeviceName == null ? "" : escapedDeviceName;

      String escapedDeviceUuid = Log.Companion.escape$terminalsdk_release(deviceUuid);
      this.deviceUuid = escapedDeviceUuid == null ? "" : escapedDeviceUuid;

      String escapedUserDefinedName = Log.Companion.escape$terminalsdk_release(userDefinedName);
      // This is the same escape-then-default step as above, for the last field. After it, every
      // field holds a non-null string.
      this.userDefinedName = escapedUserDefinedName == null ? "" : escapedUserDefinedName;
   }

   /**
    * Returns the value escaped at construction; no escaping is redone on read.
    */
   public final String getAppId() {
      return appId;
   }

   public final String getAppVersion() {
      return appVersion;
   }

   public final String getClientType() {
      return clientType;
   }

   public final String getClientVersion() {
      return clientVersion;
   }

   public final String getDeviceOsVersion() {
      return deviceOsVersion;
   }

   public final String getDeviceModel() {
      return deviceModel;
   }

   public final String getDeviceName() {
      return deviceName;
   }

   public final String getDeviceUuid() {
      return deviceUuid;
   }

}
