// Stand-in for the RTMP client's connection callbacks (pedroSG94 rtmp-rtsp-stream-client 1.x, net.ossrs.rtmp.ConnectCheckerRtmp).
package net.ossrs.rtmp;

public interface ConnectCheckerRtmp {
    void onConnectionSuccessRtmp();

    void onConnectionFailedRtmp(String reason);

    void onDisconnectRtmp();

    void onAuthErrorRtmp();

    void onAuthSuccessRtmp();
}
