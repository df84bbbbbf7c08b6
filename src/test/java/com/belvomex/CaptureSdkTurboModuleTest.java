package com.belvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvomex.capture.socketcam.client.CaptureExtension;
import com.belvomex.capture.socketcam.engine.C820Engine;
import com.belvomex.companion.CaptureService;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        CaptureExtension.instance = null;
        service = CaptureService.start(CaptureService.DEFAULT_PORT, APP_ID, DEVELOPER_ID, APP_KEY);
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        List<NativeModule> modules = new CaptureSdkTurboReactPackage().createNativeModules(context);
        module = (CaptureSdkTurboModule) modules.get(0);
    }

    @After
    public void tearDown() {
        module.stopCaptureExtension(new PromiseImpl(null, null));
        service.stop();
    }

    private static JavaOnlyMap appInfo(String appKey) {
        return JavaOnlyMap.of("appId", APP_ID, "developerId", DEVELOPER_ID, "appKey", appKey);
    }

    private static Object await(BlockingQueue<Object> queue) throws InterruptedException {
        Object value = queue.poll(10, TimeUnit.SECONDS);
        if (value == null) {
            throw new AssertionError("no answer");
        }
        return value;
    }

    private static PromiseImpl promise(BlockingQueue<Object> queue) {
        return new PromiseImpl(args -> queue.add(args[0]), args -> queue.add("rejected " + args[0]));
    }

    private String awaitJsCall(String... parts) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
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
        throw new AssertionError("no JS event with " + String.join(", ", parts) + " in " + calls);
    }

    private int openClientAndStart() throws InterruptedException {
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
        module.openClient(appInfo(APP_KEY), promise(answers));
        int clientHandle = (Integer) await(answers);
        module.startCaptureExtension(appInfo(APP_KEY), clientHandle, promise(answers));
        assertEquals(true, await(answers));
        return clientHandle;
    }

    @Test
    public void extensionConnectsEnablesC820AndDeliversDecodeToJs() throws Exception {
        int clientHandle = openClientAndStart();
        awaitJsCall("onCaptureExtensionEvent", "stateChange", "4");

        // Capture sets SocketCam's status to enabled: the extension opens the C820 device
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
        module.setProperty(clientHandle, JavaOnlyMap.of("id", -2147352569, "type", 2, "value", 0), promise(answers));
        assertTrue(await(answers) instanceof JavaOnlyMap);
        String arrival = awaitJsCall("onCaptureEvent", "SocketCam C820");
        assertTrue(service.getMethods().contains("troyopendevice"));
        int deviceHandle = service.getDevices().keySet().iterator().next();
        assertTrue(arrival, arrival.contains(String.valueOf(deviceHandle)));

        C820Engine.instance.onBarcodeScanned(deviceHandle, "4006381333931".getBytes(), BarcodeFormat.EAN_13);
        awaitJsCall("onCaptureEvent", "EAN 13", "52,48,48,54");

        // Disabling SocketCam closes the device again
        module.setProperty(clientHandle, JavaOnlyMap.of("id", -2147352569, "type", 2, "value", 1), promise(answers));
        await(answers);
        awaitJsCall("onCaptureEvent", "\"id\":2");
    }

    @Test
    public void wrongAppKeyIsRefusedAndStopReportsDisconnected() throws Exception {
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
        module.openClient(appInfo("other-key"), promise(answers));
        assertTrue(String.valueOf(await(answers)).contains("\"code\":\"-93\""));

        openClientAndStart();
        awaitJsCall("stateChange", "4");
        module.stopCaptureExtension(promise(answers));
        await(answers);
        awaitJsCall("stateChange", "\"state\":0");
    }
}
