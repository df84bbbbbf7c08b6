// Stand-in for the otaliastudios Transcoder's DefaultAudioResampler (shrunk to resample.b).
package com.otaliastudios.transcoder.resample;

public class b {
}
