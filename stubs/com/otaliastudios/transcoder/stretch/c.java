// Stand-in for the otaliastudios Transcoder's DefaultAudioStretcher (shrunk to stretch.c).
package com.otaliastudios.transcoder.stretch;

public class c {
}
