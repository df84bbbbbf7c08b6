// Stand-in for the otaliastudios Transcoder's DefaultTimeInterpolator (shrunk to time.a).
package com.otaliastudios.transcoder.time;

public class a {
}
