package ly.img.android.pesdk.backend.text;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects input that contains surrogate or other-symbol characters, such as emoji.
 */
public final class b implements InputFilter {

  /**
   * Any one surrogate or OTHER_SYMBOL char rejects the whole insertion by returning the empty
   * string.
   */
  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    for (int i = start; i < end; i++) {
      switch (Character.getType(source.charAt(i))) {
        case Character.SURROGATE:
        case Character.OTHER_SYMBOL:
          return "";
      }
    }
    // Null keeps the source unchanged, as InputFilter defines.
    return null;
  }
}
