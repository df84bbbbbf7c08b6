package com.epson.epsonio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpsonHttpsIoTest {
    private MockWebServer printer;
    private String address;

    @Before
    public void setUp() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        printer = new MockWebServer();
        printer.useHttps(server.sslSocketFactory(), false);
        printer.start(InetAddress.getLoopbackAddress(), 0);
        address = "localhost:" + printer.getPort();
    }

    @After
    public void tearDown() throws Exception {
        printer.shutdown();
    }

    @Test
    public void modeInWriteReadModeOutRoundTrip() throws Exception {
        printer.enqueue(new MockResponse().setHeader("Token", "tok-1"));
        printer.enqueue(new MockResponse().setHeader("x-received-content-length", "3"));
        printer.enqueue(new MockResponse().setBody("\u0014\u0000"));
        printer.enqueue(new MockResponse());

        StringBuffer token = new StringBuffer();
        int[] handles = new int[1];
        assertEquals(0, EpsonHttpsIo.modeIn(address, "epson", "pw", token, false, 3000, handles));
        assertEquals("tok-1", token.toString());
        RecordedRequest modeIn = printer.takeRequest();
        assertEquals("/tm/escpos/mode_in", modeIn.getPath());
        assertEquals("Basic ZXBzb246cHc=", modeIn.getHeader("Authorization"));

        byte[] command = {0x1b, 0x40, 0x0a};
        int[] written = new int[1];
        assertEquals(0, EpsonHttpsIo.write(command, 0, 3, 3000, written, address, "tok-1", false, handles[0]));
        assertEquals(3, written[0]);
        RecordedRequest write = printer.takeRequest();
        assertEquals("/tm/escpos/command", write.getPath());
        assertEquals("tok-1", write.getHeader("token"));
        assertArrayEquals(command, write.getBody().readByteArray());

        byte[] status = new byte[8];
        int[] read = new int[1];
        assertEquals(0, EpsonHttpsIo.read(status, 0, 8, 3000, read, address, "tok-1", false, handles[0]));
        assertEquals(2, read[0]);
        assertEquals(0x14, status[0]);
        assertEquals("GET", printer.takeRequest().getMethod());

        assertEquals(0, EpsonHttpsIo.modeOut(address, "tok-1", false, 3000, handles[0]));
        assertEquals("/tm/escpos/mode_out", printer.takeRequest().getPath());
    }

    @Test
    public void refusedLoginAndUntrustedCertificateAreReported() {
        printer.enqueue(new MockResponse().setResponseCode(401));
        int[] handles = new int[1];
        assertEquals(8, EpsonHttpsIo.modeIn(address, "epson", "wrong", new StringBuffer(), false, 3000, handles));
        // with verification on, the printer's self-signed certificate fails the TLS handshake
        assertEquals(9, EpsonHttpsIo.modeIn(address, "epson", "pw", new StringBuffer(), true, 3000, handles));
    }
}
