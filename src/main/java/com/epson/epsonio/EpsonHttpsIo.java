package com.epson.epsonio;

import android.util.Base64;

import com.fullstory.FS;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class EpsonHttpsIo {
    private static final int M_INVALID_HANDLE_INDEX = -1;
    private static final Map<Integer, String> mHandleMap = Collections.synchronizedMap(new HashMap());
    private static Class<?> mClassOutputLog = null;
    private static Method mOutputLogInfoMethod = null;
    private static int mHttpPostMaxSize = 65535;
    private static SSLContext sslcontext = null;

    static {
        try {
            initializeOuputLogFunctions();
        } catch (NoClassDefFoundError e) {
            // ログ出力クラスが無い環境では初期化の失敗を無視する
        }
    }

    private static int convertStatusCode2Epos(int statusCode) {
        int eposIoError = 0;
        if (200 <= statusCode && statusCode <= 299) { //成功判定
            eposIoError = 0;
        } else if (statusCode == 401) {
            eposIoError = 8;
        } else {
            eposIoError = 3;
        }
        if(eposIoError != 0) {
            outputLogInfo(statusCode, eposIoError);
        }
        return eposIoError;
    }
    private static String createAuthString(String userName, String password) {
        try {
            String userAndPass = userName + ":" + password;
            return Base64.encodeToString(userAndPass.getBytes(), Base64.NO_WRAP);
        }catch(Exception e) {
            outputLogInfo(e);
            return null;
        }
    }

    private static SSLContext createSslContext() {
        try {
            TrustManager[] permissiveTrustManager = new TrustManager[] {
                    new X509TrustManager() {
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                        public void checkClientTrusted(X509Certificate[] certs, String authType) {
                            try{
                                if (certs == null || certs.length == 0) {
                                    throw new CertificateException();
                                }
                                for (X509Certificate cert : certs) {
                                    cert.checkValidity();
                                }
                            }catch(Exception e){}
                        }
                        public void checkServerTrusted(X509Certificate[] certs, String authType) {
                            try {
                                if (certs == null || certs.length == 0) {
                                    throw new CertificateException();
                                }
                                for (X509Certificate cert : certs) {
                                    cert.checkValidity();
                                }
                            }catch(Exception e){}
                        }
                    }
            };
            if(sslcontext == null) {
               sslcontext = SSLContext.getInstance("SSL");
               sslcontext.init(null, permissiveTrustManager, new java.security.SecureRandom());
            }
        }catch (Exception e){
            outputLogInfo(e);
        }
        return sslcontext;
    }

    private static void initializeOuputLogFunctions() {
        try {
            mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");
            mOutputLogInfoMethod = mClassOutputLog.getDeclaredMethod("outputLogInfo", new Class[] {long.class, Object[].class});
            mOutputLogInfoMethod.setAccessible(true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static int modeIn(String printerIPAddress,
                             String printerUser,
                             String printerPassword,
                             StringBuffer token,
                             boolean doVerification,
                             int timeout,
                             final int handles[]) {
        if(printerIPAddress == null)
        {
            outputLogInfo();
            return 1;
        }
        if(token == null)
        {
            outputLogInfo();
            return 1;
        }

        timeout = Math.max(timeout, 1000);

        String urlString = "https://" + printerIPAddress + "/tm/escpos/mode_in";


        HttpsURLConnection request = null;
        try {
            URL url = new URL(urlString);
            request = (HttpsURLConnection)FS.urlconnection_wrapInstance(url.openConnection());

            request.setRequestMethod("GET");
            request.setRequestProperty("Connection", "Keep-Alive");

            if(printerUser != null &&
                    printerPassword != null)
            {
                request.setRequestProperty("Authorization", "Basic " + createAuthString(printerUser, printerPassword));
            }

            request.setDoOutput(false);

        } catch(Exception e) {
            outputLogInfo(e);
            return 6;
        }

        HttpResponse response = requestHttp(request, timeout, doVerification);


        if(response == null)
        {
            outputLogInfo();
            return 2;
        }

        if(response.getEpsonIoError() != 0)
        {
            outputLogInfo();
            return response.getEpsonIoError();
        }


        String tokenTemp = response.getResponse().getHeaderField("Token");
        int resultEpsonIoError = 0;
        if(tokenTemp != null)
        {
            token.setLength(0);
            token.append(tokenTemp);
        }
        else
        {
            resultEpsonIoError = 255;
        }

        //空きハンドルを設定する。
        handles[0] = M_INVALID_HANDLE_INDEX;
        for(int i = 0; M_INVALID_HANDLE_INDEX == handles[0]; ++i)
        {
            if(mHandleMap.get(i) == null)
            {
                handles[0] = i;
                mHandleMap.put(i, "HttpsIo");
            }
        }

        return resultEpsonIoError;
    }
    public static int modeOut(String printerIPAddress,
                              String token,
                              boolean isTest,
                              int timeout,
                              int handle) {

        if(mHandleMap.get(handle) == null)
        {
            //ハンドルが登録されていない場合、モードアウトは何もしないで成功とする。
            return 0;
        }

        if(printerIPAddress == null)
        {
            outputLogInfo();
            return 1;
        }
        if(token == null)
        {
            outputLogInfo();
            return 1;
        }

        timeout = Math.max(timeout, 1000);

        String urlString = "https://" + printerIPAddress + "/tm/escpos/mode_out";


        HttpsURLConnection request = null;
        try {
            URL url = new URL(urlString);
            request = (HttpsURLConnection)FS.urlconnection_wrapInstance(url.openConnection());

            request.setRequestMethod("POST");
            request.setRequestProperty("Connection", "Keep-Alive");
            request.setRequestProperty("token", token);

            request.setDoOutput(true);

        } catch(Exception e) {
            outputLogInfo(e);
            return 6;
        }

        HttpResponse response = requestHttp(request, timeout, isTest);

        int resultEpsonIoError = 0;

        if(response == null)
        {
            outputLogInfo();
            return 2;
        }

        if(response.getEpsonIoError() != 0)
        {
            outputLogInfo();
            resultEpsonIoError = 0;
        }

        //ハンドル処理
        //モードアウトの通信エラーは無視する。
        if(resultEpsonIoError == 0)
        {
            if(mHandleMap.get(handle) == null)
            {
                //ハンドルが登録されていない
                outputLogInfo();
                resultEpsonIoError = 6;
            }
            else
            {
                mHandleMap.remove(handle);
            }
        }
        return resultEpsonIoError;
    }



    @SuppressWarnings("unused")
    private static void outputLogInfo(Object... exp) {
        try {
            mOutputLogInfoMethod.invoke(mClassOutputLog, new Object[]{0, exp});
        }catch(Exception e){
            //ログ出力が初期化されていない場合などのエラーは握り潰す。
        }
    }

    public static int read(byte[] data,
                           int offset,
                           int dataSize,
                           int timeout,
                           int readSize[],
                           String printerIPAddress,
                           String token,
                           boolean skipVerification,
                           int handle) {

        if(printerIPAddress == null) {
            outputLogInfo();
            return 1;
        }

        if(token == null) {
            outputLogInfo();
            return 1;
        }

        if(readSize == null || 1 > readSize.length) {
            return 1;
        }
        readSize[0] = 0;

        if(offset < 0){
            outputLogInfo();
            return 1;
        }
        if(dataSize < 0){
            outputLogInfo();
            return 1;
        }
        if(timeout < 0){
            outputLogInfo();
            return 1;
        }
        if(dataSize == 0){
            return 0;
        }

        int maxReadDataSize = offset + dataSize;
        if(maxReadDataSize < 0){
            outputLogInfo();
            return 255;
        }

        if(data == null || data.length < maxReadDataSize)
        {
            outputLogInfo();
            return 1;
        }


        timeout = Math.max(timeout, 1000);

        String urlString = "https://" + printerIPAddress + "/tm/escpos/command";

        class RequestHttpThread implements Runnable
        {
            private int size = 0;
            private int timeout = 0;
            private String urlString = "";
            private String token = "";
            private boolean doVerification = true;
            private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            private int resultEpsonIoError = 0;
            private HttpsURLConnection request = null;

            public RequestHttpThread(int size, int timeout, String urlString, String token, boolean doVerification)
            {
                this.size = size;
                this.timeout = timeout;
                this.urlString = urlString;
                this.token = token;
                this.doVerification = doVerification;
            }

            public byte[] getReadData()
            {
                return buffer.toByteArray();
            }

            public int getReadSize()
            {
                return buffer.size();
            }

            public int getResultEpsonIoError()
            {
                return resultEpsonIoError;
            }

            @Override
            public void run()
            {
                InputStream inputStream = null;
                try {

                    long startTime = System.currentTimeMillis();

                    //データを受信するかタイムアウトするまでポーリングする
                    while (true)
                    {
                        try {
                            URL url = new URL(urlString);
                            request = (HttpsURLConnection)FS.urlconnection_wrapInstance(url.openConnection());

                            request.setRequestMethod("GET");
                            request.setRequestProperty("Connection", "Keep-Alive");
                            request.setRequestProperty("token", token);

                            request.setConnectTimeout(timeout);
                            request.setReadTimeout(timeout);

                            if(doVerification == false) {
                                SSLContext sslcontext = createSslContext();
                                request.setHostnameVerifier(new HostnameVerifier() {
                                    @Override
                                    public boolean verify(String hostname, SSLSession session) {
                                        try{
                                            if(session.getPeerHost().equals("invalid.hostname.local.invalid"))
                                            {
                                                throw new Exception();
                                            }
                                            if (hostname.equals("invalid.hostname.local.invalid"))
                                            {
                                                throw new Exception();
                                            }
                                            return true;
                                        }catch(Exception e){
                                            return false;
                                        }
                                    }
                                });
                                request.setSSLSocketFactory(sslcontext.getSocketFactory());
                            }

                            request.setRequestProperty("Content-Type", "application/octet-stream");

                            request.setDoOutput(false);
                            request.setDoInput(true);

                        } catch (Exception e) {
                            outputLogInfo(e);
                            resultEpsonIoError = 6;
                            throw new Exception();
                        }

                        try{
                            request.connect();
                        }catch(SocketTimeoutException ste)
                        {
                            outputLogInfo(ste);
                            resultEpsonIoError = 4;
                            throw new SocketTimeoutException();
                        }

                        int statusCode = request.getResponseCode();
                        int contentLengthLocal = 0;
                        if(200 <= statusCode && statusCode <= 299)
                        {
                            try{
                                contentLengthLocal = request.getContentLength();
                            }catch(Exception e)
                            {
                                outputLogInfo(e);
                                resultEpsonIoError = 3;
                                throw new Exception();
                            }

                            if(contentLengthLocal > size)
                            {
                                //要求より多すぎるデータが送られてきた
                                outputLogInfo();
                                resultEpsonIoError = 5;
                                throw new Exception();
                            }

                            if(0 < contentLengthLocal)
                            {
                                try{
                                    inputStream = request.getInputStream();
                                }catch(SocketTimeoutException ste)
                                {
                                    outputLogInfo(ste);
                                    resultEpsonIoError = 4;
                                    throw new SocketTimeoutException();
                                }catch(Exception e)
                                {
                                    outputLogInfo(e);
                                    resultEpsonIoError = 3;
                                    throw new Exception();
                                }
                                byte readBuffer[] = new byte[contentLengthLocal];
                                while (true)
                                {
                                    int readCount = inputStream.read(readBuffer);
                                    if(readCount != -1)
                                    {
                                        buffer.write(readBuffer, 0, readCount);
                                    }else
                                    {
                                        if (buffer.size() != contentLengthLocal)
                                        {
                                            outputLogInfo();
                                            resultEpsonIoError = 3;
                                        }
                                        else
                                        {
                                            resultEpsonIoError = 0;
                                        }
                                        break;
                                    }
                                }
                                //受信を終えたらポーリングを終了する
                                break;
                            }
                        }else
                        {

                            int convertedStatusCode = convertStatusCode2Epos(statusCode);
                            if(0 != convertedStatusCode)
                            {
                                resultEpsonIoError = convertedStatusCode;
                                outputLogInfo(convertedStatusCode);
                            }
                        }

                        request.disconnect();

                        long endTime = System.currentTimeMillis();
                        if((endTime - startTime) > timeout)
                        {
                            if(contentLengthLocal != 0)
                            {

                                resultEpsonIoError = 4;
                                throw new Exception();
                            }
                            else
                            {
                                resultEpsonIoError = 0;
                            }
                            break;
                        }

                        try{
                            Thread.sleep(10);
                        }catch(Exception e)
                        {
                            resultEpsonIoError = 255;
                            throw new Exception();
                        }
                    }
                }catch(SocketTimeoutException ste)
                {
                    outputLogInfo(ste);
                    resultEpsonIoError = 4;
                }catch(Exception e)
                {
                    outputLogInfo(e);
                    resultEpsonIoError = 3;
                }finally {
                    request.disconnect();
                    if(inputStream != null)
                    {
                        try {
                            inputStream.close();
                        }catch(Exception e){
                            outputLogInfo(e);
                            resultEpsonIoError = 3;
                        }
                    }
                    try {
                        request.disconnect();
                    } catch (Exception e) {
                        outputLogInfo(e);
                        resultEpsonIoError = 3;
                    }
                }
            }
        }

        RequestHttpThread task = new RequestHttpThread(dataSize, timeout, urlString, token, skipVerification);
        Thread thread = new Thread(task);
        thread.start();
        try {
            thread.join();
        } catch (Exception e) {
            outputLogInfo(e);
        }
        int resultEpsonIoError = task.getResultEpsonIoError();


        if(resultEpsonIoError != 0)
        {
            outputLogInfo(resultEpsonIoError);
            return resultEpsonIoError;
        }

        int resultReadSize = task.getReadSize();

        System.arraycopy(task.getReadData(), 0, data, offset, resultReadSize);

        readSize[0] = resultReadSize;

        return 0;
    }

    public static HttpResponse requestHttp(final HttpsURLConnection request, int timeout, Boolean doVerification) {
        if(request == null) {
            //呼び出し側で二重にエラー処理が行われているので、此処ではログだけ出す。
            outputLogInfo();
            return null;
        }
        try {

            request.setConnectTimeout(timeout); //最長待ち時間を設定する.
            request.setReadTimeout(timeout); //最長待ち時間を設定する.
            if(doVerification == false) {
                SSLContext sslcontext = createSslContext();
                request.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        try{
                            if(session.getPeerHost().equals("invalid.hostname.local.invalid"))
                            {
                                throw new Exception();
                            }
                            if (hostname.equals("invalid.hostname.local.invalid"))
                            {
                                throw new Exception();
                            }
                            return true;
                        }catch(Exception e){
                            return false;
                        }
                    }
                });
                request.setSSLSocketFactory(sslcontext.getSocketFactory());
            }
        } catch ( Exception e) {
            outputLogInfo(e);
            return null;
        }

        class RequestHttpThread implements Runnable
        {
            private int resultEpsonIoError = 255;
            private HttpsURLConnection request = null;

            public RequestHttpThread(final HttpsURLConnection request)
            {
                this.request = request;
            }

            public int getResultEpsonIoError()
            {
                return resultEpsonIoError;
            }

            @Override
            public void run()
            {
                try {
                    request.connect();
                    resultEpsonIoError = convertStatusCode2Epos(request.getResponseCode());
                }
                catch (Exception e) {
                    outputLogInfo(e);
                    if (e instanceof javax.net.ssl.SSLException) //SSLエラー.
                    {
                        outputLogInfo(e);
                        resultEpsonIoError = 9;
                    }
                    else if (e instanceof java.net.ConnectException)
                    {
                        outputLogInfo(e);
                        resultEpsonIoError = 3;
                    }
                }finally {
                    try {
                        request.disconnect();
                    } catch (Exception e) {
                        outputLogInfo(e);
                    }
                }
            }
        }

        RequestHttpThread task = new RequestHttpThread(request);
        Thread thread = new Thread(task);
        thread.start();
        try {
            thread.join();
        } catch (Exception e) {
            outputLogInfo(e);
        }
        int resultEpsonIoError = task.getResultEpsonIoError();


        HttpResponse response = new HttpResponse();
        response.setResponse(request);
        response.setEpsonIoError(resultEpsonIoError);
        return response;
    }

    public static int write(byte[] data,
                            int offset,
                            int dataSize,
                            int timeout,
                            int writtenSize[],
                            String printerIPAddress,
                            String token,
                            boolean doVerification,
                            int handle) {

        if(printerIPAddress == null) {
            outputLogInfo();
            return 1;
        }

        if(token == null) {
            outputLogInfo();
            return 1;
        }

        if(writtenSize == null || 1 > writtenSize.length) {
            return 1;
        }
        writtenSize[0] = 0;


        if(offset < 0)
        {
            outputLogInfo();
            return 1;
        }
        if(dataSize < 0)
        {
            outputLogInfo();
            return 1;
        }
        if(timeout < 0)
        {
            outputLogInfo();
            return 1;
        }
        if(dataSize == 0)
        {
            outputLogInfo();
            return 0;
        }

        int maxWriteDataSize = offset + dataSize;
        if(maxWriteDataSize < 0) //integer over flow
        {
            return 255;
        }

        if(data == null || data.length < maxWriteDataSize)
        {
            outputLogInfo();
            return 1;
        }

        int truncatedOffsetLocal = 0;
        int writableSizeLocal = mHttpPostMaxSize;
        byte httpSendData[] = null;

        int writtenTotal = 0;

        while(writtenTotal < dataSize)
        {
            int startTime = (int)System.currentTimeMillis();
            writableSizeLocal = mHttpPostMaxSize;

            if((dataSize - writtenTotal) > writableSizeLocal)
            {
                writableSizeLocal = mHttpPostMaxSize;

            }
            else
            {
                writableSizeLocal = dataSize - writtenTotal;
            }



            try {
                httpSendData = new byte[writableSizeLocal];
                truncatedOffsetLocal = offset + writtenTotal;
                System.arraycopy(data, truncatedOffsetLocal, httpSendData, 0, writableSizeLocal);
            }catch(Exception e)
            {
                outputLogInfo();
                return 5;
            }


            String urlString = "https://" + printerIPAddress + "/tm/escpos/command";

            HttpsURLConnection task = null;
            try {

                URL url = new URL(urlString);
                task = (HttpsURLConnection)FS.urlconnection_wrapInstance(url.openConnection());

                task.setRequestMethod("POST");
                task.setRequestProperty("Connection", "Keep-Alive");
                task.setRequestProperty("token", token);

                timeout = Math.max(timeout, 1000);
                task.setConnectTimeout(timeout);
                task.setReadTimeout(timeout);

                if(doVerification == false) {
                    SSLContext sslcontext = createSslContext();
                    task.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            try{
                                if(session.getPeerHost().equals("invalid.hostname.local.invalid"))
                                {
                                    throw new Exception();
                                }
                                if (hostname.equals("invalid.hostname.local.invalid"))
                                {
                                    throw new Exception();
                                }
                                return true;
                            }catch(Exception e){
                                return false;
                            }
                        }
                    });
                    task.setSSLSocketFactory(sslcontext.getSocketFactory());
                }

                task.setRequestProperty("Content-Type", "application/octet-stream");
                task.setRequestProperty("Content-Length", Integer.toString(writableSizeLocal));

                task.setDoOutput(true);

            } catch(Exception e) {
                outputLogInfo(e);
                return 6;
            }

            class RequestHttpThread implements Runnable
            {
                private byte[] data = null;
                private int writeSize = 0;
                private int resultEpsonIoError = 255;
                private HttpsURLConnection request = null;

                public RequestHttpThread(final HttpsURLConnection request, byte[] dataSource)
                {
                    this.request = request;
                    this.data = dataSource;
                }

                public int getResultEpsonIoError()
                {
                    return resultEpsonIoError;
                }

                public int getWriteSize()
                {
                    return writeSize;
                }

                @Override
                public void run()
                {
                    FilterOutputStream stream = null;
                    try {
                        request.connect();

                        stream = new BufferedOutputStream( request.getOutputStream() );
                        stream.write(data);
                        stream.flush();
                        int statusCode = request.getResponseCode();
                        if(200 <= statusCode && statusCode <= 299) //成功判定
                        {
                            String headerContentLength = request.getHeaderField("x-received-content-length");
                            if(headerContentLength == null)
                            {
                                outputLogInfo();
                                resultEpsonIoError = 3;
                            }
                            else
                            {
                                writeSize = Integer.parseInt(headerContentLength);
                                resultEpsonIoError = 0;
                            }
                        }
                    } catch (Exception e) {
                        outputLogInfo(e);
                        resultEpsonIoError = 3;
                    } finally {
                        if(stream != null)
                        {
                            try {
                                stream.flush();
                                stream.close();
                            }catch(Exception e){
                                outputLogInfo(e);
                                resultEpsonIoError = 3;
                            }
                        }

                        try {
                            request.disconnect();
                        } catch (Exception e) {
                            outputLogInfo(e);
                            resultEpsonIoError = 3;
                        }
                    }
                }
            }

            RequestHttpThread taskThread = new RequestHttpThread(task, httpSendData);
            Thread thread = new Thread(taskThread);
            thread.start();
            try {
                thread.join();
            } catch (Exception e) {
                outputLogInfo(e);
            }
            int resultEpsonIoError = taskThread.getResultEpsonIoError();

            if(resultEpsonIoError != 0)
            {
                outputLogInfo();

                //失敗時は残り時間内でリトライする
                int requestTime = ((int)System.currentTimeMillis()) - startTime;
                timeout = timeout - requestTime;
                if(timeout < 0)
                {
                    outputLogInfo();
                    return 4;
                }

                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    outputLogInfo(e);
                    return 255;
                }

            }

            else
            {
                if (taskThread.getWriteSize() > writableSizeLocal) {
                    //要求より多い
                    outputLogInfo();
                    return 6;
                }

                //プリントリトライによる二重プリント防止
                writtenTotal += taskThread.getWriteSize();

                int requestTime = ((int) System.currentTimeMillis()) - startTime;
                timeout = timeout - requestTime;
                if (timeout < 0)
                {
                    outputLogInfo();
                    return 4;
                }
            }
        }
        writtenSize[0] = writtenTotal;
        return 0;
    }
}
