/*
 * Produces the BBPOS Bluetooth adapter. On each get, it resolves five dependency Providers and
 * passes the resulting instances to TerminalModule.provideBbposBluetoothAdapter. The dependencies
 * are the device controller, its listener, the OTA controller, the OTA listener and the status
 * manager. The factory holds Providers rather than instances, so nothing is resolved until get
 * runs. A null return from the module is turned into an exception.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.bbpos.bbdevice.ota.BBDeviceOTAController;
import com.stripe.stripeterminal.TerminalStatusManager;
import com.stripe.stripeterminal.adapter.BbposBluetoothAdapter;
import com.stripe.stripeterminal.bbpos.BbposDeviceController;
import com.stripe.stripeterminal.bbpos.BbposDeviceControllerListener;
import com.stripe.stripeterminal.bbpos.BbposDeviceOtaControllerListener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TerminalModule_ProvideBbposBluetoothAdapterFactory
    implements Provider<BbposBluetoothAdapter> {
  private final TerminalModule module;

  private final Provider<BbposDeviceController> bbDeviceControllerProvider;

  private final Provider<BbposDeviceControllerListener> bbPosListenerProvider;

  private final Provider<BBDeviceOTAController> bbDeviceOtaControllerProvider;
  
  private final Provider<BbposDeviceOtaControllerListener> otaListenerProvider;

  private final Provider<TerminalStatusManager> statusManagerProvider;

  public TerminalModule_ProvideBbposBluetoothAdapterFactory(
      TerminalModule module,
      Provider<BbposDeviceController> bbDeviceControllerProvider,
      Provider<BbposDeviceControllerListener> bbPosListenerProvider,
      Provider<BBDeviceOTAController> bbDeviceOtaControllerProvider,
      Provider<BbposDeviceOtaControllerListener> otaListenerProvider,
      Provider<TerminalStatusManager> statusManagerProvider) {
    this.module = module;
    this.bbDeviceControllerProvider = bbDeviceControllerProvider;
    this.bbPosListenerProvider = bbPosListenerProvider;
    this.bbDeviceOtaControllerProvider = bbDeviceOtaControllerProvider;
    this.otaListenerProvider = otaListenerProvider;
    this.statusManagerProvider = statusManagerProvider;
  }

  /**
   * The Providers are resolved in argument order. When they are cached, the adapter receives the
   * same controller and listener objects as every other consumer.
   */
  @Override
  public BbposBluetoothAdapter get() {
    return provideBbposBluetoothAdapter(
        module, 
        bbDeviceControllerProvider.get(), 
        bbPosListenerProvider.get(), 
        bbDeviceOtaControllerProvider.get(), 
        otaListenerProvider.get(), 
        statusManagerProvider.get());
  }

  /**
   * The create method simply forwards to the constructor. The component passes cached Providers
   * here, so repeated adapter gets reuse dependencies.
   */
  public static TerminalModule_ProvideBbposBluetoothAdapterFactory create(
      TerminalModule module,
      Provider<BbposDeviceController> bbDeviceControllerProvider,
      Provider<BbposDeviceControllerListener> bbPosListenerProvider,
      Provider<BBDeviceOTAController> bbDeviceOtaControllerProvider,
      Provider<BbposDeviceOtaControllerListener> otaListenerProvider,
      Provider<TerminalStatusManager> statusManagerProvider) {
    return new TerminalModule_ProvideBbposBluetoothAdapterFactory(
        module, 
        bbDeviceControllerProvider, 
        bbPosListenerProvider,
        bbDeviceOtaControllerProvider,
        otaListenerProvider,
        statusManagerProvider);
  }

  /**
   * This can be called directly with ready instances, bypassing the Providers. A null result from
   * the module raises a NullPointerException with the message below.
   */
  public static BbposBluetoothAdapter provideBbposBluetoothAdapter(
      TerminalModule instance,
      BbposDeviceController bbDeviceController,
      BbposDeviceControllerListener bbPosListener,
      BBDeviceOTAController bbDeviceOtaController, 
      BbposDeviceOtaControllerListener otaListener,
      TerminalStatusManager statusManager) {
    return Preconditions.checkNotNull(
        instance.provideBbposBluetoothAdapter(
            bbDeviceController, 
            bbPosListener,
            bbDeviceOtaController,
            otaListener,
            statusManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
