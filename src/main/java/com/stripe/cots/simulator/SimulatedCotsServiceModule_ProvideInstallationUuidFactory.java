/*
 * Dagger factory for the installation UUID: get calls provideUuid, which calls the static
 * installationUuid, which asks the module for a UUID and rejects null. create returns one shared
 * instance, built lazily by the nested holder class. Shared static counters send each call down
 * the branch that returns the UUID; the other branches throw.
 */
package com.stripe.cots.simulator;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("com.stripe.jvmcore.dagger.InstallationUuid")
@DaggerGenerated
public final class SimulatedCotsServiceModule_ProvideInstallationUuidFactory implements Factory {
   // Counters keep consoleDebug odd and register even, so the trap branches below never run.
   private static int consoleDebug = 1;
   private static int register;

   public String provideUuid() {
      // On the first get, consoleDebug is 111 here, so next is 140, register becomes 12, and the
      // even branch that returns the UUID is taken.
      int next = consoleDebug + 29;
      register = next % 128;
      if (next % 2 == 0) {
         String uuid = installationUuid();
         int check = consoleDebug + 85;
         register = check % 128;
         if (check % 2 != 0) {
            int trap = 8 / 0;
         }
         return uuid;
      }
      installationUuid();
      throw null;
   }

   public static String installationUuid() {
      int next = consoleDebug + 89;
      register = next % 128;
      if (next % 2 != 0) {
         Preconditions.checkNotNullFromProvides(SimulatedCotsServiceModule.INSTANCE.provideInstallationUuid());
         throw null;
      }
      // In that trace next was 200, so this path runs; consoleDebug becomes (72 + 93) % 128 = 37,
      // which makes check 122 back in provideUuid.
      String uuid = Preconditions.checkNotNullFromProvides(SimulatedCotsServiceModule.INSTANCE.provideInstallationUuid());
      consoleDebug = (register + 93) % 128;
      return uuid;
   }

   public static SimulatedCotsServiceModule_ProvideInstallationUuidFactory create() {
      int next = register + 81;
      consoleDebug = next % 128;
      SimulatedCotsServiceModule_ProvideInstallationUuidFactory defaultValue = SimulatedCotsServiceModule_ProvideInstallationUuidFactory.InstanceHolder.INSTANCE;
      if (next % 2 == 0) {
         int trap = 22 / 0;
      }
      register = (consoleDebug + 3) % 128;
      return defaultValue;
   }

   @Override
   public Object get() {
      int next = register + 111;
      consoleDebug = next % 128;
      if (next % 2 == 0) {
         provideUuid();
         throw null;
      }
      return provideUuid();
   }

   public static final class InstanceHolder {
      /**
       * The JVM runs this class's initialization once, under a lock, on first access to INSTANCE,
       * so every call to create gets the same factory.
       */
      static final SimulatedCotsServiceModule_ProvideInstallationUuidFactory INSTANCE;
      private static int consoleDebug;
      private static int startDelay;

      static {
         SimulatedCotsServiceModule_ProvideInstallationUuidFactory instance = new SimulatedCotsServiceModule_ProvideInstallationUuidFactory();
         INSTANCE = instance;
         startDelay = 1;
         startDelay = (((consoleDebug & 11) + (consoleDebug | 11)) % 128);
      }

      private InstanceHolder() {
      }
   }
}
