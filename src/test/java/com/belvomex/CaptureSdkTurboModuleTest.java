/*
 * Robolectric tests that drive the capture turbo module as JavaScript would, against a
 * CaptureService started in-process on its default port before each test and stopped after it.
 * Calls answer through promise(), which puts the resolved value or a rejection string into a queue
 * that await() drains, while events bound for JS are found by awaitJsCall matching the text of the
 * context's recorded calls. Most tests open a client and start the capture extension first, then
 * set properties by id on the client handle or on a device handle read from the service's device
 * table, and follow the resulting screens through Robolectric's record of started activities.
 */
package com.belvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvomex.capture.socketcam.client.CaptureExtension;
import com.belvomex.companion.CaptureService;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import android.app.Application;
import android.content.Intent;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.belvomex.capture.socketcam.view.SocketCamC820Activity;
import com.belvomex.capture.socketcam.view.SocketCamC860Activity;
import com.honeywell.barcode.BarcodeResult;
import com.honeywell.plugins.PluginManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import android.widget.PopupMenu;
import com.belvomex.capture.socketcam.view.SocketCamPermissionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureSdkTurboModuleTest {
    private static final String APP_ID = "android:com.alrolio.android";
    private static final String DEVELOPER_ID = "test-developer";
    private static final String APP_KEY = "test-app-key";

    private CaptureService service;
    private ReactApplicationContext context;
    private CaptureSdkTurboModule module;

    @Before
    public void setUp() throws Exception {
        // The extension singleton is reset so one test's instance does not carry into the next.
        CaptureExtension.instance = null;
        // The service is up before the module is created, with the same app id, developer id and
        // key that appInfo sends.
        service = CaptureService.start(CaptureService.DEFAULT_PORT, APP_ID, DEVELOPER_ID, APP_KEY);
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        List<NativeModule> modules = new CaptureSdkTurboReactPackage().createNativeModules(context);
        module = (CaptureSdkTurboModule) modules.get(0);
    }

    @After
    public void tearDown() {
        // The module is invalidated before its service stops.
        module.invalidate();
        service.stop();
    }

    private static JavaOnlyMap appInfo(String appKey) {
        return JavaOnlyMap.of("appId", APP_ID, "developerId", DEVELOPER_ID, "appKey", appKey);
    }

    private static Object await(BlockingQueue<Object> queue) throws InterruptedException {
        // Waits up to 10 s; a missing answer fails with no answer.
        Object value = queue.poll(10, TimeUnit.SECONDS);
        if (value == null) {
            throw new AssertionError("no answer");
        }
        return value;
    }

    private static PromiseImpl promise(BlockingQueue<Object> queue) {
        // A rejection is queued as text prefixed with rejected, so it still wakes await and tests
        // can match its content.
        return new PromiseImpl(args -> queue.add(args[0]), args -> queue.add("rejected " + args[0]));
    }

    private String awaitJsCall(String... parts) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Every part must occur in the text of a single call, in any order; calls from earlier
            // in the test match too.
            for (ReactContext.JsCall call : context.getJsCalls()) {
                String text = call.toString();
                boolean all = true;
                for (String part : parts) {
                    all &= text.contains(part);
                }
                if (all) {
                    return text;
                }
            }
            Thread.sleep(50);
        }
        List<String> calls = new ArrayList<>();
        for (ReactContext.JsCall call : context.getJsCalls()) {
            calls.add(call.toString());
        }
        // The failure lists every recorded call and the methods the service received.
        throw new AssertionError("no JS event with " + String.join(", ", parts) + " in " + calls + " service " + service.getMethods());
    }

    private int openClientAndStart() throws InterruptedException {
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
        module.openClient(appInfo(APP_KEY), promise(answers));
        // openClient resolves with the client handle, which startCaptureExtension needs, so the
        // two calls must come in this order.
        int clientHandle = (Integer) await(answers);
        module.startCaptureExtension(appInfo(APP_KEY), clientHandle, promise(answers));
        // The start resolves with Boolean true.
        assertEquals(true, await(answers));
        return clientHandle;
    }

    @Test
    public void statusPropertyOpensAndClosesTheC820Device() throws Exception {
        int clientHandle = openClientAndStart();
        // The test waits for the stateChange event carrying 4 before setting any property.
        awaitJsCall("onCaptureExtensionEvent", "stateChange", "4");

        // Capture sets SocketCam's status to enabled: the extension opens the C820 device
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
        // The property is sent with this id, type and value; the module answers with a map.
        module.setProperty(clientHandle, JavaOnlyMap.of("id", -2147352569, "type", 2, "value", 0), promise(answers));
        assertTrue(await(answers) instanceof JavaOnlyMap);
        String arrival = awaitJsCall("onCaptureEvent", "SocketCam C820");
        // The service records method names, so the device open shows up as troyopendevice.
        assertTrue(service.getMethods().contains("troyopendevice"));
        // Takes the first handle in the service's device table.
        int deviceHandle = service.getDevices().keySet().iterator().next();
        // The arrival event must carry that handle.
        assertTrue(arrival, arrival.contains(String.valueOf(deviceHandle)));

        // Disabling SocketCam closes the device again
        module.setProperty(clientHandle, JavaOnlyMap.of("id", -2147352569, "type", 2, "value", 1), promise(answers));
        await(answers);
        // Waits for a capture event whose text contains an id field of 2.
        awaitJsCall("onCaptureEvent", "\"id\":2");
    }

    @Test
    public void wrongAppKeyIsRefusedAndStopReportsDisconnected() throws Exception {
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
        module.openClient(appInfo("other-key"), promise(answers));
        // The wrong key is rejected, and the rejection text carries the code -93.
        assertTrue(String.valueOf(await(answers)).contains("\"code\":\"-93\""));

        // After the refusal the same module opens a client with the right key.
        openClientAndStart();
        awaitJsCall("stateChange", "4");
        module.stopCaptureExtension(promise(answers));
        await(answers);
        // Stopping ends in a stateChange with state 0.
        awaitJsCall("stateChange", "\"state\":0");
    }

    /** Live scheduled-pool threads, waiting for their next task, that are not in {@code known}. */
    private static long newScheduledThreads(Set<Thread> known) {
        // A frame in DelayedWorkQueue marks a scheduled-pool worker waiting for work; threads
        // already in known are not counted.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> !known.contains(e.getKey()) && Arrays
                .stream(e.getValue()).anyMatch(f -> f.getClassName().endsWith("ScheduledThreadPoolExecutor$DelayedWorkQueue"))).count();
    }

    @Test
    public void stopLeavesNoEventPollThreadBehind() throws Exception {
        // keySet of the returned map is a snapshot of the threads alive now.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        openClientAndStart();
        awaitJsCall("stateChange", "4");
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
        module.stopCaptureExtension(promise(answers));
        await(answers);
        awaitJsCall("stateChange", "\"state\":0");
        // The 2 s pause gives pool threads time to end before they are counted.
        Thread.sleep(2000);
        assertEquals(0, newScheduledThreads(before));
    }

    /**
     * Enables SocketCam and pulls the C820 device's trigger with {@code trigger}; returns the
     * camera screen's intent, started through the camera permission screen.
     */
    private Intent pullC820Trigger(int trigger) throws Exception {
        int clientHandle = openClientAndStart();
        awaitJsCall("onCaptureExtensionEvent", "stateChange", "4");
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
        module.setProperty(clientHandle, JavaOnlyMap.of("id", -2147352569, "type", 2, "value", 0), promise(answers));
        await(answers);
        awaitJsCall("onCaptureEvent", "SocketCam C820");
        int deviceHandle = service.getDevices().keySet().iterator().next();

        // JS pulls the trigger of the C820 device: the engine opens the camera permission screen
        module.setProperty(deviceHandle, JavaOnlyMap.of("id", 0x00200002, "type", 2, "value", trigger), promise(answers));
        await(answers);
        // A status of 1 is reported once the trigger is handled.
        awaitJsCall("onCaptureExtensionEvent", "\"status\":1");
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity takes the oldest activity the application started and removes it
        // from the list.
        Intent permission = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SocketCamPermissionActivity.class.getName(), permission.getComponent().getClassName());

        // CAMERA is granted before the gate is created, so it goes straight on to the camera
        // screen.
        Shadows.shadowOf(app).grantPermissions("android.permission.CAMERA");
        SocketCamPermissionActivity gate = Robolectric.buildActivity(SocketCamPermissionActivity.class, permission).create().get();
        Intent screen = Shadows.shadowOf(gate).getNextStartedActivity();
        assertEquals(SocketCamC820Activity.class.getName(), screen.getComponent().getClassName());
        // The device handle travels in EXTRA_DEVICE_HANDLE; 0 is what a missing extra would read
        // as.
        assertEquals(deviceHandle, screen.getIntExtra("EXTRA_DEVICE_HANDLE", 0));
        return screen;
    }

    @Test
    public void triggerOpensC820ScreenWhoseDecodeReachesJs() throws Exception {
        Intent screen = pullC820Trigger(1);
        int deviceHandle = screen.getIntExtra("EXTRA_DEVICE_HANDLE", 0);
        // the camera sees a QR code
        System.setProperty("socketcam.camera.barcode", "QR_CODE:SKU-42");
        SocketCamC820Activity activity;
        try {
            activity = Robolectric.buildActivity(SocketCamC820Activity.class, screen).setup().get();
            // Idling the main looper runs work the screen posted during setup.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        } finally {
            // Cleared in finally so later tests see no barcode, even when setup throws.
            System.clearProperty("socketcam.camera.barcode");
        }
        // A decode finishes the screen.
        assertTrue(activity.isFinishing());
        awaitJsCall("onCaptureEvent", "QR Code", "83,75,85,45,52,50", String.valueOf(deviceHandle));
        // The extension then reports status 0.
        awaitJsCall("onCaptureExtensionEvent", "\"status\":0");
    }

    @Test
    public void stopTriggerClosesTheContinuousScanScreen() throws Exception {
        Intent screen = pullC820Trigger(5);
        SocketCamC820Activity activity = Robolectric.buildActivity(SocketCamC820Activity.class, screen).setup().get();
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
        // Sending value 2 to the same property while the screen opened with 5 is up finishes the
        // screen.
        module.setProperty(screen.getIntExtra("EXTRA_DEVICE_HANDLE", 0), JavaOnlyMap.of("id", 0x00200002, "type", 2, "value", 2), promise(answers));
        await(answers);
        awaitJsCall("onCaptureExtensionEvent", "\"status\":0");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void c860ScreenStaysUnlicensedAndPassesPluginResultsToJs() throws Exception {
        // a Companion app recent enough for C860 is installed
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.belvomex.companion";
        // A companion package with this version code is installed in the shadow package manager.
        companion.versionCode = 3010033;
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = companion.packageName;
        Shadows.shadowOf(app.getPackageManager()).installPackage(companion);
        // The app's own meta-data is replaced by an empty Bundle.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();

        int clientHandle = openClientAndStart();
        awaitJsCall("onCaptureExtensionEvent", "stateChange", "4");
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
        module.setProperty(clientHandle, JavaOnlyMap.of("id", -2147352569, "type", 2, "value", 0), promise(answers));
        await(answers);
        awaitJsCall("onCaptureEvent", "SocketCam C860");
        int deviceHandle = 0;
        // Picks the device named SocketCam C860; the last match wins, and deviceHandle stays 0 if
        // none is found.
        for (java.util.Map.Entry<Integer, org.json.JSONObject> device : service.getDevices().entrySet()) {
            if (device.getValue().optString("name").equals("SocketCam C860")) {
                deviceHandle = device.getKey();
            }
        }
        module.setProperty(deviceHandle, JavaOnlyMap.of("id", 0x00200002, "type", 2, "value", 1), promise(answers));
        await(answers);
        // Granted after the trigger but before the gate is built, so the gate forwards at once.
        Shadows.shadowOf(app).grantPermissions("android.permission.CAMERA");
        Intent permission = Shadows.shadowOf(app).getNextStartedActivity();
        SocketCamPermissionActivity gate = Robolectric.buildActivity(SocketCamPermissionActivity.class, permission).create().get();
        Intent screen = Shadows.shadowOf(gate).getNextStartedActivity();
        assertEquals(SocketCamC860Activity.class.getName(), screen.getComponent().getClassName());
        SocketCamC860Activity activity = Robolectric.buildActivity(SocketCamC860Activity.class, screen).setup().get();

        // no activation id, and the licence server refuses: the activation error is shown
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is compared with the resource string, so it follows the app's locale
        // and text.
        assertEquals(app.getString(com.alrolio.android.R.string.error_activation_failed),
                Shadows.shadowOf(dialog).getMessage().toString());

        // a result the decoder hands to its plug-ins reaches JS through the screen's listener
        PluginManager.start();
        PluginManager.dispatchResults(new BarcodeResult[]{new BarcodeResult("A-1".getBytes(), "Code 128", 15)});
        // The decoded result arrives at JS with its symbology name, its data and the C860 device
        // handle.
        awaitJsCall("onCaptureEvent", "Code 128", "65,45,49", String.valueOf(deviceHandle));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeMenuHandsOverToCompanionAndSetsUpgradeTime() throws Exception {
        openClientAndStart();
        awaitJsCall("onCaptureExtensionEvent", "stateChange", "4");
        // The screen is built directly with handle 7; no device was opened for it.
        Intent screen = new Intent(RuntimeEnvironment.getApplication(), SocketCamC820Activity.class)
                .putExtra("EXTRA_DEVICE_HANDLE", 7);
        SocketCamC820Activity activity = Robolectric.buildActivity(SocketCamC820Activity.class, screen).setup().get();

        // The menu is opened by clicking its button, then the upgrade item is chosen through the
        // popup's own click listener.
        activity.findViewById(com.alrolio.android.R.id.btn_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener()
                .onMenuItemClick(menu.getMenu().findItem(com.alrolio.android.R.id.menu_upgrade));
        AlertDialog upgrade = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog and idling the main looper runs the hand-over the click posts.
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        String handOver = Shadows.shadowOf(activity).getNextStartedActivity().getDataString();
        // The started uri must carry the app id, a 36-character id of hex digits and dashes, an
        // empty sdkToken and the SDK version.
        assertTrue(handOver, handOver.matches("sktcompanion://entitlements/c860\\?appId=android:com\\.alrolio\\.android"
                + "&deviceProviderId=[0-9a-f-]{36}&sdkToken=&sdkVersion=1\\.8\\.57"));
        assertTrue(activity.isFinishing());
        long end = System.currentTimeMillis() + 10000;
        // The upgrade time reaches the service asynchronously, so the test polls every 50 ms for
        // up to 10 s for that property id.
        while (!service.getProperties().containsKey(-2141913085) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The property value starts with the licence prefix followed by upgrade_time.
        assertTrue(service.getProperties().get(-2141913085).getString("value").startsWith("SocketCamLicense=upgrade_time:"));
    }
}
