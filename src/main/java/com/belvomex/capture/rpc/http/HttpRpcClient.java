/*
 * Sends JSON-RPC requests as HTTP POSTs to a local endpoint using OkHttp. send enqueues each
 * request asynchronously, resends on transport failure, and passes a non-empty successful body to
 * a ResponseListener. A second client, with a single-thread dispatcher, backs EventStream.
 * PollRunnable uses that client to post a troywaitforrequest call for the waiting session's device
 * handle, runs it synchronously and hands the reply to EventStream.handleEvent. handleEvent
 * reports error replies to the session's result listener and routes troygetpropertyrequest and
 * troysetpropertyrequest requests to the session's SocketCam client.
 */
package com.belvomex.capture.rpc.http;

import com.fullstory.FS;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.jrpc.RpcMessage;
import com.belvomex.capture.rpc.ResponseListener;
import com.belvomex.capture.socketcam.client.CaptureExtension;
import com.belvomex.capture.socketcam.rpc.SocketCamSession;
import com.belvomex.utils.StringUtils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends JSON-RPC requests to the local Capture service over HTTP
 */
public final class HttpRpcClient {

    public static final Logger logger = Logger.getLogger(HttpRpcClient.class.getName());

    /**
     * Built once in the static block; a malformed literal would make class loading fail with a
     * RuntimeException.
     */
    public static final URL defaultEndpoint;

    static {
        try {
            defaultEndpoint = new URL("http://localhost:18481/capture/v1/api");
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid DEFAULT_API_ENDPOINT");
        }
    }

    /**
     * Content type for every POST body, both those sent by send and those sent by PollRunnable.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType
            .parse("application/json; charset=utf-8");

    public final URL endpoint;
    public final OkHttpClient httpClient;
    public final EventStream eventClient;

    /**
     * Shared by every send call on this instance. Each failure raises it by one, and it is reset
     * to 0 only after retries run out, because a successful response leaves it unchanged.
     */
    public int retryCount = 0;

    /**
     * Builds two separate OkHttp clients with the same 600 ms connect timeout and 60 s read
     * timeout; the request client has its own connection-failure retries switched off, which
     * leaves resending to onFailure.
     */
    public HttpRpcClient(final URL endpoint) {
        super();
        this.endpoint = endpoint;
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Interceptors are added to each builder before build, so both built clients include them.
        FS.okhttp_addInterceptors(httpClient);
        this.httpClient = httpClient
                .connectTimeout(600, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .build();

        OkHttpClient.Builder eventHttpClient = new OkHttpClient.Builder();
        FS.okhttp_addInterceptors(eventHttpClient);
        // The single-thread executor limits the event client's dispatcher to one thread for
        // enqueued calls, while a synchronous execute in PollRunnable runs on the calling thread
        // instead.
        eventHttpClient
                .dispatcher(new Dispatcher(Executors.newSingleThreadExecutor()))
                .connectTimeout(600, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS);

        eventClient = new EventStream(endpoint, eventHttpClient.build());
    }

    /**
     * Send the request to the API over HTTP
     */
    public void send(final @Nonnull String json, final @Nonnull ResponseListener listener) {
        // The request is sent asynchronously, so the listener methods run on an OkHttp dispatcher
        // thread rather than the caller's.
        Locale locale = Locale.US;
        final String message = "\u25B6\uFE0E REQ:  " + json;
        logger.finer(message);
        Request request = new Request.Builder()
                .url(endpoint)
                .post(RequestBody.create(JSON_MEDIA_TYPE, json))
                .build();
        // Each call to enqueue gets a new Callback that captures json and listener, so a resend
        // reuses the same body and listener.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Locale locale = Locale.US;
                logger.finer("\u25C0\uFE0E RES: onFailure " + e.getMessage());
                // cleartext HTTP to localhost is refused by the platform
                String error = e.getMessage() != null ? e.getMessage() : "";
                // A cleartext refusal is reported instead of retried, because resending would fail
                // the same way every time.
                if (error.contains("CLEARTEXT")) {
                    logger.severe("Cleartext traffic to localhost is not enabled");
                    listener.onError();
                } else if (retryCount < 3) {
                    // Worked example: starting from 0, failures take the count to 1, 2 and 3 with
                    // a resend each time, and the fourth failure resets it and calls onError,
                    // giving four attempts in all.
                    retryCount += 1;
                    // A resend calls send again, which builds a new Request and logs the request
                    // line again.
                    send(json, listener);
                } else {
                    // Resetting gives the next request on this client a full set of three resends.
                    retryCount = 0;
                    listener.onError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx response calls neither listener method.
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    String res = "";
                    try {
                        // A failure reading the body leaves res empty, and the check below then
                        // skips the listener.
                        res = responseBody != null ? responseBody.string() : "";
                    } 
                    catch (IOException e) { }
                    Locale locale = Locale.US;
                    logger.finer("\u25C0\uFE0E RES: " + res);
                    if (!StringUtils.isEmpty(res)) {
                        listener.onResponse(res);
                    }
                }
            }
        });
    }

    /**
     * Receives the asynchronous requests sent by SocketCam and dispatches them to the client
     */
    public static final class EventStream {

        /**
         * The URL and client used by PollRunnable for its wait requests.
         */
        public final URL url;
        public final OkHttpClient client;

        /**
         * The session whose replies handleEvent dispatches; while it is null, handleEvent ignores
         * its input.
         */
        public SocketCamSession session;
        /**
         * The session PollRunnable builds its wait request for; while it is null, run sends
         * nothing.
         */
        public SocketCamSession waiting;
        public ScheduledFuture<?> pollTask;

        public EventStream(URL url, OkHttpClient client) {
            super();
            this.url = url;
            this.client = client;
        }

        /**
         * Dispatches one reply string. Errors other than code 1 go to the extension's result
         * listener as a CaptureError, and replies carrying params are routed by their "method"
         * value.
         */
        public void handleEvent(String res) {
            if (session != null) {
                Locale locale = Locale.US;
                logger.finer("\u25C0\uFE0E RES " + ": events : " + res);
                // The RpcMessage returned by jsonParser for this reply string; its error and
                // params decide which branch runs.
                RpcMessage msg = session.jsonParser.d(res);
                if (msg.error != null) {
                    int errorCode = msg.error.code;
                    // Code 1, listed as "Wait timeout" in RpcError's table, is skipped with no log
                    // and no listener call.
                    if (errorCode != 1) {
                        if (errorCode == -11) {
                            // Code -11 additionally closes the session's transport before the
                            // error is logged and reported.
                            session.onTransportClosed();
                        }
                        SentryLogcatAdapter.e("e", "SocketCam: \u2757\uFE0F ERR: " + errorCode);
                        CaptureError err = new CaptureError(errorCode, msg.error.message);
                        // The listener is optional, and when none is set the error is only logged.
                        CaptureExtension.ResultListener listener = session.socketCamClient.extension.listener;
                        if (listener != null)
                            listener.onError(err);
                    }
                } else if (msg.params != null) {
                    // params must hold a "method" string and a "params" object; a missing key
                    // throws JSONException, which is logged and the event dropped.
                    JSONObject params = msg.params;
                    try {
                        String method = params.getString("method");
                        JSONObject parameters = params.getJSONObject("params");
                        switch (method) {
                            case "troygetpropertyrequest":
                                session.socketCamClient.onGetPropertyRequest(parameters);
                                break;
                            case "troysetpropertyrequest":
                                session.socketCamClient.onPropertyRequest(parameters);
                                break;
                            // Unrecognized method names are only logged, and no reply is sent for
                            // them.
                            default:
                                FS.log_d("e", "SocketCam: Unkown method");
                                break;
                        }
                    } catch (JSONException e) {
                        SocketCamSession.logJsonException(e);
                    }
                }
            }
        }
    }

    /**
     * Waits for one asynchronous request with troywaitforrequest and hands the reply to the handler
     */
    public static final class PollRunnable implements Runnable {

        /**
         * handler receives the reply, while stream supplies the waiting session, URL and client;
         * note that the constructor takes stream first and handler second.
         */
        public final EventStream handler;
        public final EventStream stream;

        public PollRunnable(EventStream stream, EventStream handler) {
            this.handler = handler;
            this.stream = stream;
        }

        @Override
        public void run() {
            Call call = null;
            EventStream stream = this.stream;
            EventStream handler = this.handler;
            if (stream != null) {
                SocketCamSession session = stream.waiting;
                if (session != null) {
                    String requestString = null;
                    try {
                        // build waitforrequest request
                        Integer reqId = session.nextRequestId();
                        // The device handle is spliced into JSON text, and the outer catch logs a
                        // JSONException thrown while parsing that text.
                        JSONObject requestHandle = new JSONObject("{\"handle\":" + session.deviceHandle + "}");
                        try {
                            requestString = new JSONObject()
                                    .put("id", reqId)
                                    .put("jsonrpc", "2.0")
                                    .put("method", "troywaitforrequest")
                                    .put("params", requestHandle)
                                    .toString();
                        } catch (JSONException e) {
                            // If building the envelope fails, the stack trace is printed and
                            // requestString stays null, so no call is created.
                            e.printStackTrace();
                            requestString = null;
                        }
                    } catch (JSONException e) {
                        SocketCamSession.logJsonException(e);
                    }

                    // execute request
                    if (requestString != null) {
                        Request request = new Request.Builder()
                                .url(stream.url)
                                .post(RequestBody.create(JSON_MEDIA_TYPE, requestString))
                                .build();
                        call = stream.client.newCall(request);
                    }
                }

                // With no waiting session, or no request that could be built, nothing is sent.
                if (call == null) return;
                // get request body for logging
                RequestBody requestBody = null;
                // The body is copied into a Buffer only so it can be logged at finest level; if
                // the write fails, out stays empty.
                Buffer requestBuffer = new Buffer();
                String out = "";
                try {
                    requestBody = call.request().body();
                    if (requestBody != null) {
                        requestBody.writeTo(requestBuffer);
                        out = requestBuffer.readUtf8();
                    }
                } catch (IOException ignored) { }
                // log request
                Locale locale = Locale.US;
                logger.finest("\u25B8 REQ: " + out);
                // execute synchronous
                try {
                    // clone yields a new Call for the same request, and execute blocks this thread
                    // until a response arrives or the 60 s read timeout expires.
                    Response response = call.clone().execute();
                    // Each run makes at most one request, and unsuccessful responses and
                    // IOExceptions end it without notifying the handler.
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        String res = "";
                        try {
                            res = responseBody != null ? responseBody.string() : "";
                        } 
                        catch (IOException ignored) { }
                        // log response
                        logger.finest("\u25C2 RES: " + res);
                        // handle response
                        if (!StringUtils.isEmpty(res))
                            handler.handleEvent(res);
                    }
                } catch (IOException ignored) { }
            }
        }
    }
}
