/*
 * Dagger factory that builds the request handler from two providers. get calls provideHandler,
 * which takes a Context and the qualified UUID string and passes them to the static newHandler,
 * which calls the module and rejects a null result. Every call also updates the static counters by
 * adding a constant modulo 128. Because 128 is even, the modulo never changes a sum's parity, and
 * parity is what the guard branches test.
 */
package com.stripe.cots.simulator;

import android.content.Context;

import com.stripe.cots.aidlservice.CotsServiceRequestHandler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("com.stripe.jvmcore.dagger.InstallationUuid")
@DaggerGenerated
public final class SimulatedCotsServiceModule_ProvideCotsServiceRequestHandlerFactory implements Factory {
   private final Provider<Context> contextProvider;
   private final Provider<String> stringProvider;
   // Counters keep consoleDebug odd and register even, so the trap branches below never run.
   private static int consoleDebug = 1;
   private static int register;

   public CotsServiceRequestHandler provideHandler() {
      // With register at 0 this gives 31; next is then 46, register becomes 46, and 46 is even, so
      // the branch below is skipped.
      consoleDebug = (register + 31) % 128;
      CotsServiceRequestHandler handler = newHandler((Context)this.contextProvider.get(), (String)this.stringProvider.get());
      int next = consoleDebug + 15;
      register = next % 128;
      if (next % 2 != 0) {
         int trap = 37 / 0;
      }
      return handler;
   }

   public static SimulatedCotsServiceModule_ProvideCotsServiceRequestHandlerFactory create(Provider<Context> contextProvider, Provider<String> stringProvider) {
      SimulatedCotsServiceModule_ProvideCotsServiceRequestHandlerFactory provideCotsServiceRequestHandler = new SimulatedCotsServiceModule_ProvideCotsServiceRequestHandlerFactory(contextProvider, stringProvider);
      consoleDebug = (register + 69) % 128;
      return provideCotsServiceRequestHandler;
   }

   public static CotsServiceRequestHandler newHandler(Context context,
       String installationUuid) {
      register = (consoleDebug + 81) % 128;
      // checkNotNullFromProvides throws a NullPointerException when the module returns null, so a
      // null handler never reaches Dagger.
      CotsServiceRequestHandler provideCotsServiceRequestHandler = Preconditions.checkNotNullFromProvides(SimulatedCotsServiceModule.INSTANCE.provideCotsServiceRequestHandler(context, installationUuid));
      int next = register + 27;
      consoleDebug = next % 128;
      if (next % 2 == 0) {
         throw null;
      }
      return provideCotsServiceRequestHandler;
   }

   public SimulatedCotsServiceModule_ProvideCotsServiceRequestHandlerFactory(Provider<Context> contextProvider,
       Provider<String> stringProvider) {
      this.contextProvider = contextProvider;
      this.stringProvider = stringProvider;
   }

   @Override
   public Object get() {
      register = (consoleDebug + 5) % 128;
      CotsServiceRequestHandler returnValue = provideHandler();
      register = (consoleDebug + 95) % 128;
      return returnValue;
   }
}
