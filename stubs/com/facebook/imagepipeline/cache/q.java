// Stand-in for the otaliastudios Transcoder's DefaultValidator, which the shrinker moved under this name.
package com.facebook.imagepipeline.cache;

public class q {
}
