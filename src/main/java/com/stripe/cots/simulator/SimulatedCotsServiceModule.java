/*
 * Dagger module that supplies a simulated request handler: it makes a random installation UUID and
 * passes it with an Android Context into a SimulatedCotsServiceRequestHandler, returned as the
 * CotsServiceRequestHandler interface.
 */
package com.stripe.cots.simulator;

import android.content.Context;

import com.stripe.cots.aidlservice.CotsServiceRequestHandler;
import com.stripe.jvmcore.dagger.InstallationUuid;

import dagger.Provides;

import java.util.UUID;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@dagger.Module
public final class SimulatedCotsServiceModule {
   @NotNull
   public static final SimulatedCotsServiceModule INSTANCE;

   @Provides
   @Singleton
   @InstallationUuid
   @NotNull
   public final String provideInstallationUuid() {
      // Each call makes a new random UUID; only the @Singleton scope lets one component reuse a
      // single value.
      return UUID.randomUUID().toString();
   }

   @Provides
   @NotNull
   public final CotsServiceRequestHandler provideCotsServiceRequestHandler(@NotNull Context context, @InstallationUuid @NotNull String installationUUID) {
      return (CotsServiceRequestHandler)(new SimulatedCotsServiceRequestHandler(context, installationUUID));
   }

   private SimulatedCotsServiceModule() {
   }

   static {
      SimulatedCotsServiceModule instance = new SimulatedCotsServiceModule();
      INSTANCE = instance;
   }
}
