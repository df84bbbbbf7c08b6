/*
 * Assembles the terminal SDK's object graph. The Builder collects module instances and supplies
 * defaults for the optional ones. The constructor passes them to initialize, which links one
 * Provider per binding to the Providers it depends on. The getters hand out the results. Almost
 * every Provider is wrapped in DoubleCheck, so each object is built on first request and then
 * shared. For example, one TerminalStatusManager reaches every reader adapter, the request factory
 * and the session. Because Providers are linked by reference, initialize must create each one
 * before any Provider that takes it as an argument.
 */
package com.stripe.stripeterminal.dagger;

import android.content.Context;

import com.stripe.bbpos.bbdevice.BBDeviceController;
import com.stripe.bbpos.bbdevice.ota.BBDeviceOTAController;
import com.stripe.okhttp3.OkHttpClient;
import com.stripe.stripeterminal.ConnectionTokenManager;
import com.stripe.stripeterminal.ConnectionTokenManager_Factory;
import com.stripe.stripeterminal.HttpModule;
import com.stripe.stripeterminal.HttpModule_ProvideOkHttpClientFactory;
import com.stripe.stripeterminal.LocationHandler;
import com.stripe.stripeterminal.LocationHandler_Factory;
import com.stripe.stripeterminal.LocationServicesValidator;
import com.stripe.stripeterminal.SessionTokenManager;
import com.stripe.stripeterminal.SessionTokenManager_Factory;
import com.stripe.stripeterminal.Terminal;
import com.stripe.stripeterminal.TerminalListenerProxy;
import com.stripe.stripeterminal.TerminalSession;
import com.stripe.stripeterminal.TerminalSession_Factory;
import com.stripe.stripeterminal.TerminalStatusManager;
import com.stripe.stripeterminal.TerminalStatusManager_Factory;
import com.stripe.stripeterminal.Terminal_Factory;
import com.stripe.stripeterminal.adapter.Adapter;
import com.stripe.stripeterminal.adapter.BbposBluetoothAdapter;
import com.stripe.stripeterminal.adapter.CotsProxyAdapter;
import com.stripe.stripeterminal.adapter.IpReaderAdapter;
import com.stripe.stripeterminal.adapter.SimulatedBbposAdapter;
import com.stripe.stripeterminal.adapter.SimulatedBbposAdapter_Factory;
import com.stripe.stripeterminal.api.ApiClient;
import com.stripe.stripeterminal.api.ApiClient_Factory;
import com.stripe.stripeterminal.api.ApiRequestFactory;
import com.stripe.stripeterminal.api.ApiRequestFactory_Factory;
import com.stripe.stripeterminal.bbpos.BbposDeviceController;
import com.stripe.stripeterminal.bbpos.BbposDeviceControllerListener;
import com.stripe.stripeterminal.bbpos.BbposDeviceControllerListener_Factory;
import com.stripe.stripeterminal.bbpos.BbposDeviceOtaControllerListener;
import com.stripe.stripeterminal.bbpos.BbposDeviceOtaControllerListener_Factory;
import com.stripe.stripeterminal.callable.ConnectionTokenProvider;
import com.stripe.stripeterminal.callable.TerminalListener;
import com.stripe.stripeterminal.ipreader.IpReaderController;
import com.stripe.stripeterminal.log.EventFactory;
import com.stripe.stripeterminal.log.EventFactory_Factory;
import com.stripe.stripeterminal.log.LogFlusher;
import com.stripe.stripeterminal.log.LogFlusher_Factory;
import com.stripe.stripeterminal.log.TraceFactory;
import com.stripe.stripeterminal.log.TraceFactory_Factory;
import com.stripe.stripeterminal.model.internal.ApplicationInformation;
import com.stripe.stripeterminal.model.internal.Base64Encoder;
import com.stripe.stripeterminal.model.internal.Clock;
import com.stripe.stripeterminal.rpc.RpcService;
import com.stripe.stripeterminal.rpc.RpcService_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * One component holds one graph, so two components built separately share no cached objects.
 */
public final class DaggerTerminalComponent implements TerminalComponent {
  /**
   * Each Provider field is assigned once in initialize and never reassigned afterwards.
   */
  private Provider<Clock> provideClockProvider;

  private Provider<EventFactory> eventFactoryProvider;

  private Provider<LocationServicesValidator> provideLocationServicesValidatorProvider;

  private Provider<TerminalListenerProxy> provideTerminalListenerProxyProvider;

  private Provider<BBDeviceController> provideBBDeviceControllerProvider;

  private Provider<BbposDeviceControllerListener> bbposDeviceControllerListenerProvider;

  private Provider<BbposDeviceController> provideBbposDeviceControllerProvider;

  private Provider<BBDeviceOTAController> provideBBDeviceOTAControllerProvider;

  private Provider<BbposDeviceOtaControllerListener> bbposDeviceOtaControllerListenerProvider;

  private Provider<TerminalListener> provideTerminalListenerProvider;

  private Provider<TerminalStatusManager> terminalStatusManagerProvider;

  private Provider<BbposBluetoothAdapter> provideBbposBluetoothAdapterProvider;

  private Provider<Context> provideApplicationContextProvider;

  private Provider<SessionTokenManager> sessionTokenManagerProvider;

  /**
   * This binding is typed as Object, so the component treats the COTS adapter as an opaque value
   * that it passes on to the COTS proxy adapter factory.
   */
  private Provider<Object> provideCotsAdapterProvider;

  private Provider<CotsProxyAdapter> provideCotsProxyAdapterProvider;

  /**
   * Unlike most fields, this Provider and provideFlushDelayProvider are not wrapped in
   * DoubleCheck, so the module method runs again on every get.
   */
  private Provider<String> provideApiUrlProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<ApiClient> apiClientProvider;

  private Provider<ApplicationInformation> provideApplicationInformationProvider;

  private Provider<LocationHandler> locationHandlerProvider;

  private Provider<ApiRequestFactory> apiRequestFactoryProvider;

  private Provider<IpReaderController> provideIpReaderControllerProvider;

  private Provider<ConnectionTokenProvider> provideConnectionTokenProvider;

  private Provider<ConnectionTokenManager> connectionTokenManagerProvider;

  private Provider<IpReaderAdapter> provideIpReaderAdapterProvider;

  private Provider<SimulatedBbposAdapter> simulatedBbposAdapterProvider;

  private Provider<Adapter> provideMasterAdapterProvider;

  private Provider<TerminalSession> terminalSessionProvider;

  private Provider<Terminal> terminalProvider;

  private Provider<TraceFactory> traceFactoryProvider;

  private Provider<Base64Encoder> provideBase64EncoderProvider;

  private Provider<RpcService> rpcServiceProvider;

  private Provider<Long> provideFlushDelayProvider;

  private Provider<LogFlusher> logFlusherProvider;

  /**
   * The constructor is private, so the only way in is Builder.build, which has already replaced or
   * rejected every null module.
   */
  private DaggerTerminalComponent(
      ApiUrlModule apiUrlModuleParam,
      ApplicationInfoModule applicationInfoModuleParam,
      BbposModule bbposModuleParam,
      CotsModule cotsModuleParam,
      EncoderModule encoderModuleParam,
      IpReaderModule ipReaderModuleParam,
      LocationServicesModule locationServicesModuleParam,
      TerminalModule terminalModuleParam,
      HttpModule httpModuleParam) {

    initialize(
        apiUrlModuleParam,
        applicationInfoModuleParam,
        bbposModuleParam,
        cotsModuleParam,
        encoderModuleParam,
        ipReaderModuleParam,
        locationServicesModuleParam,
        terminalModuleParam,
        httpModuleParam);
  }

  /**
   * This is the entry point for creating a component: set the required modules on the returned
   * Builder, then call build.
   */
  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(
      final ApiUrlModule apiUrlModuleParam,
      final ApplicationInfoModule applicationInfoModuleParam,
      final BbposModule bbposModuleParam,
      final CotsModule cotsModuleParam,
      final EncoderModule encoderModuleParam,
      final IpReaderModule ipReaderModuleParam,
      final LocationServicesModule locationServicesModuleParam,
      final TerminalModule terminalModuleParam,
      final HttpModule httpModuleParam) {
    // Building no objects here is intentional: DoubleCheck.provider wraps each factory so that the
    // first get creates the instance and later gets return that same object. The clock comes first
    // because the event factory, simulated adapter, trace factory and log flusher all take it.
    this.provideClockProvider =
        DoubleCheck.<Clock>provider(
            ApplicationInfoModule_ProvideClockFactory.create(applicationInfoModuleParam));
    this.eventFactoryProvider =
        DoubleCheck.<EventFactory>provider(EventFactory_Factory.create(provideClockProvider));
    this.provideLocationServicesValidatorProvider =
        DoubleCheck.<LocationServicesValidator>provider(
            LocationServicesModule_ProvideLocationServicesValidatorFactory.create(
                locationServicesModuleParam));
    this.provideTerminalListenerProxyProvider =
        DoubleCheck.<TerminalListenerProxy>provider(
            TerminalModule_ProvideTerminalListenerProxyFactory.create(terminalModuleParam));
    // The device-controller listener Provider is assigned inside this argument list, so the field
    // is set before it is read below. Moving that assignment later would hand null to the
    // BbposDeviceController and Bluetooth adapter factories.
    this.provideBBDeviceControllerProvider =
        DoubleCheck.<BBDeviceController>provider(
            BbposModule_ProvideBBDeviceControllerFactory.create(
                bbposModuleParam, bbposDeviceControllerListenerProvider = 
                        DoubleCheck.<BbposDeviceControllerListener>provider(
                            BbposDeviceControllerListener_Factory.create())));;
    // This receives the same cached BBDeviceController and listener as the Bluetooth adapter does,
    // so all of them observe one device connection.
    this.provideBbposDeviceControllerProvider = 
        DoubleCheck.<BbposDeviceController>provider(
            BbposModule_ProvideBbposDeviceControllerFactory.create(
                bbposModuleParam, 
                provideBBDeviceControllerProvider, 
                bbposDeviceControllerListenerProvider));
    // The OTA controller is built from the same BBDeviceController instance. Its listener Provider
    // is assigned inline for the same reason as the device-controller listener above.
    this.provideBBDeviceOTAControllerProvider =
        DoubleCheck.<BBDeviceOTAController>provider(
            BbposModule_ProvideBBDeviceOTAControllerFactory.create(
                bbposModuleParam,
                provideBBDeviceControllerProvider, 
                bbposDeviceOtaControllerListenerProvider = 
                    DoubleCheck.<BbposDeviceOtaControllerListener>provider(
                        BbposDeviceOtaControllerListener_Factory.create())));
    // This TerminalListener binding is separate from the TerminalListenerProxy binding. The proxy
    // goes to Terminal, while this listener feeds only the status manager.
    this.provideTerminalListenerProvider =
        DoubleCheck.<TerminalListener>provider(
            TerminalModule_ProvideTerminalListenerFactory.create(terminalModuleParam));
    // This status manager is the single shared instance. It is passed to the Bluetooth, COTS
    // proxy, IP reader and simulated adapters, as well as the request factory and the session.
    this.terminalStatusManagerProvider =
        DoubleCheck.<TerminalStatusManager>provider(
            TerminalStatusManager_Factory.create(provideTerminalListenerProvider));
    // The adapter gets the same listener Providers that the controllers were built with, so it
    // sees the same callback objects.
    this.provideBbposBluetoothAdapterProvider =
        DoubleCheck.<BbposBluetoothAdapter>provider(
            TerminalModule_ProvideBbposBluetoothAdapterFactory.create(
                terminalModuleParam,
                provideBbposDeviceControllerProvider,
                bbposDeviceControllerListenerProvider, 
                provideBBDeviceOTAControllerProvider,
                bbposDeviceOtaControllerListenerProvider, 
                terminalStatusManagerProvider));
    this.provideApplicationContextProvider =
        DoubleCheck.<Context>provider(
            ApplicationInfoModule_ProvideApplicationContextFactory.create(
                applicationInfoModuleParam));
    // A single session token manager is shared by the COTS adapter, the API request factory, the
    // terminal session and the log flusher.
    this.sessionTokenManagerProvider =
        DoubleCheck.<SessionTokenManager>provider(SessionTokenManager_Factory.create());
    this.provideCotsAdapterProvider =
        DoubleCheck.<Object>provider(
            CotsModule_ProvideCotsAdapterFactory.create(
                cotsModuleParam, provideApplicationContextProvider, sessionTokenManagerProvider));
    this.provideCotsProxyAdapterProvider =
        DoubleCheck.<CotsProxyAdapter>provider(
            CotsModule_ProvideCotsProxyAdapterFactory.create(
                cotsModuleParam, terminalStatusManagerProvider, provideCotsAdapterProvider));
    // Each get calls the module again. Its only consumer here, ApiClient, is cached, though.
    this.provideApiUrlProvider = ApiUrlModule_ProvideApiUrlFactory.create(apiUrlModuleParam);
    // One HTTP client is shared by the API client and the RPC service.
    this.provideOkHttpClientProvider =
        DoubleCheck.<OkHttpClient>provider(
            HttpModule_ProvideOkHttpClientFactory.create(httpModuleParam));
    this.apiClientProvider =
        DoubleCheck.<ApiClient>provider(
            ApiClient_Factory.create(provideApiUrlProvider, provideOkHttpClientProvider));
    this.provideApplicationInformationProvider =
        DoubleCheck.<ApplicationInformation>provider(
            ApplicationInfoModule_ProvideApplicationInformationFactory.create(
                applicationInfoModuleParam));
    this.locationHandlerProvider =
        DoubleCheck.<LocationHandler>provider(
            LocationHandler_Factory.create(provideApplicationContextProvider));
    this.apiRequestFactoryProvider =
        DoubleCheck.<ApiRequestFactory>provider(
            ApiRequestFactory_Factory.create(
                provideApplicationInformationProvider,
                locationHandlerProvider,
                sessionTokenManagerProvider,
                terminalStatusManagerProvider));
    this.provideIpReaderControllerProvider =
        DoubleCheck.<IpReaderController>provider(
            IpReaderModule_ProvideIpReaderControllerFactory.create(
                ipReaderModuleParam, apiClientProvider, apiRequestFactoryProvider));
    this.provideConnectionTokenProvider =
        DoubleCheck.<ConnectionTokenProvider>provider(
            TerminalModule_ProvideConnectionTokenProviderFactory.create(terminalModuleParam));
    this.connectionTokenManagerProvider =
        DoubleCheck.<ConnectionTokenManager>provider(
            ConnectionTokenManager_Factory.create(provideConnectionTokenProvider));
    this.provideIpReaderAdapterProvider =
        DoubleCheck.<IpReaderAdapter>provider(
            TerminalModule_ProvideIpReaderAdapterFactory.create(
                terminalModuleParam,
                terminalStatusManagerProvider,
                provideIpReaderControllerProvider,
                connectionTokenManagerProvider));
    this.simulatedBbposAdapterProvider =
        DoubleCheck.<SimulatedBbposAdapter>provider(
            SimulatedBbposAdapter_Factory.create(provideClockProvider, terminalStatusManagerProvider));
    // The master adapter's factory is handed the Providers of all four reader adapters, so the
    // TerminalModule decides which adapter backs the session.
    this.provideMasterAdapterProvider =
        DoubleCheck.<Adapter>provider(
            TerminalModule_ProvideMasterAdapterFactory.create(
                terminalModuleParam,
                provideBbposBluetoothAdapterProvider,
                provideCotsProxyAdapterProvider,
                provideIpReaderAdapterProvider,
                simulatedBbposAdapterProvider));
    // The session sits at the end of the main chain. Requesting it builds the adapters, API
    // client, request factory and the token and status managers it needs.
    this.terminalSessionProvider =
        DoubleCheck.<TerminalSession>provider(
            TerminalSession_Factory.create(
                provideMasterAdapterProvider,
                apiClientProvider,
                apiRequestFactoryProvider,
                provideLocationServicesValidatorProvider,
                terminalStatusManagerProvider,
                connectionTokenManagerProvider,
                sessionTokenManagerProvider));
    // Terminal shares its session and connection token manager with the rest of the graph, because
    // both Providers are cached.
    this.terminalProvider =
        DoubleCheck.<Terminal>provider(
            Terminal_Factory.create(
                provideTerminalListenerProxyProvider, 
                terminalSessionProvider,
                connectionTokenManagerProvider));
    // The trace factory receives the same TerminalSession Provider as Terminal, so traces refer to
    // the session that Terminal uses.
    this.traceFactoryProvider =
        DoubleCheck.<TraceFactory>provider(
            TraceFactory_Factory.create(provideClockProvider, terminalSessionProvider));
    this.provideBase64EncoderProvider =
        DoubleCheck.<Base64Encoder>provider(
            EncoderModule_ProvideBase64EncoderFactory.create(encoderModuleParam));
    this.rpcServiceProvider =
        DoubleCheck.<RpcService>provider(
            RpcService_Factory.create(provideOkHttpClientProvider, provideBase64EncoderProvider));
    // The flush delay is a boxed Long read from the TerminalModule, and it is not cached.
    this.provideFlushDelayProvider =
        TerminalModule_ProvideFlushDelayFactory.create(terminalModuleParam);
    // The log flusher reuses the shared application information, clock, RPC service and session
    // token manager. This means flushing uses the same session token as API requests.
    this.logFlusherProvider =
        DoubleCheck.<LogFlusher>provider(
            LogFlusher_Factory.create(
                provideApplicationInformationProvider,
                provideClockProvider,
                rpcServiceProvider,
                sessionTokenManagerProvider,
                provideFlushDelayProvider));
  }

  /**
   * Each getter returns the cached instance. On the first call, it first builds that instance and
   * any dependencies not yet built.
   */
  @Override
  public Clock getClock() {
    return provideClockProvider.get();
  }

  @Override
  public EventFactory getEventFactory() {
    return eventFactoryProvider.get();
  }

  @Override
  public LocationServicesValidator getLocationValidator() {
    return provideLocationServicesValidatorProvider.get();
  }

  @Override
  public Terminal getTerminal() {
    return terminalProvider.get();
  }

  @Override
  public TraceFactory getTraceFactory() {
    return traceFactoryProvider.get();
  }

  /**
   * Despite its name, this getter returns the LogFlusher built in initialize.
   */
  @Override
  public LogFlusher getTraceFlusher() {
    return logFlusherProvider.get();
  }

  @Override
  public LocationHandler getLocationHandler() {
    return locationHandlerProvider.get();
  }

  /**
   * The Builder collects module instances. Modules left unset are either created with defaults or
   * rejected in build.
   */
  public static final class Builder {
    private ApiUrlModule apiUrlModule;

    private ApplicationInfoModule applicationInfoModule;

    private BbposModule bbposModule;

    private CotsModule cotsModule;

    private EncoderModule encoderModule;

    private IpReaderModule ipReaderModule;

    private LocationServicesModule locationServicesModule;

    private TerminalModule terminalModule;

    private HttpModule httpModule;

    /**
     * The Builder constructor is private, so callers obtain a Builder only through
     * DaggerTerminalComponent.builder().
     */
    private Builder() {}

    /**
     * Passing null throws from Preconditions.checkNotNull immediately, rather than being deferred
     * to build.
     */
    public Builder applicationInfoModule(final ApplicationInfoModule applicationInfoModuleParam) {
      this.applicationInfoModule = Preconditions.checkNotNull(applicationInfoModuleParam);
      return this;
    }

    public Builder bbposModule(final BbposModule bbposModuleParam) {
      this.bbposModule = Preconditions.checkNotNull(bbposModuleParam);
      return this;
    }

    public Builder encoderModule(final EncoderModule encoderModuleParam) {
      this.encoderModule = Preconditions.checkNotNull(encoderModuleParam);
      return this;
    }

    public Builder locationServicesModule(
        final LocationServicesModule locationServicesModuleParam) {
      this.locationServicesModule = Preconditions.checkNotNull(locationServicesModuleParam);
      return this;
    }

    public Builder terminalModule(final TerminalModule terminalModuleParam) {
      this.terminalModule = Preconditions.checkNotNull(terminalModuleParam);
      return this;
    }

    /**
     * Every field is checked in declaration order. The first required module found missing
     * (application info, BBPOS, location services, terminal) raises IllegalStateException.
     * Optional ones get a fresh instance.
     */
    public TerminalComponent build() {
      // No Builder method assigns apiUrlModule, cotsModule, ipReaderModule or httpModule, so build
      // always creates default instances for them.
      if (apiUrlModule == null) {
        this.apiUrlModule = new ApiUrlModule();
      }
      if (applicationInfoModule == null) {
        throw new IllegalStateException(
            ApplicationInfoModule.class.getCanonicalName() + " must be set");
      }
      if (bbposModule == null) {
        throw new IllegalStateException(BbposModule.class.getCanonicalName() + " must be set");
      }
      if (cotsModule == null) {
        this.cotsModule = new CotsModule();
      }
      if (encoderModule == null) {
        this.encoderModule = new EncoderModule();
      }
      if (ipReaderModule == null) {
        this.ipReaderModule = new IpReaderModule();
      }
      if (locationServicesModule == null) {
        throw new IllegalStateException(
            LocationServicesModule.class.getCanonicalName() + " must be set");
      }
      if (terminalModule == null) {
        throw new IllegalStateException(TerminalModule.class.getCanonicalName() + " must be set");
      }
      if (httpModule == null) {
        this.httpModule = new HttpModule();
      }
      return new DaggerTerminalComponent(
          apiUrlModule,
          applicationInfoModule,
          bbposModule,
          cotsModule,
          encoderModule,
          ipReaderModule,
          locationServicesModule,
          terminalModule,
          httpModule);
    }
  }
}
