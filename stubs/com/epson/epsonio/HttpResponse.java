// Stand-in for the ePOS2 SDK's com.epson.epsonio.HttpResponse (not served): the finished HTTPS request and its ePOS I/O error code.
package com.epson.epsonio;

import javax.net.ssl.HttpsURLConnection;

public class HttpResponse {
    private HttpsURLConnection response;
    private int epsonIoError;

    public HttpsURLConnection getResponse() {
        return response;
    }

    public void setResponse(HttpsURLConnection response) {
        this.response = response;
    }

    public int getEpsonIoError() {
        return epsonIoError;
    }

    public void setEpsonIoError(int epsonIoError) {
        this.epsonIoError = epsonIoError;
    }
}
