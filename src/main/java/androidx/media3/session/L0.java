/*
 * Groups two small static helpers with a text-size callback and a session callback.
 */
package androidx.media3.session;

import com.shazam.android.widget.text.reflow.TextSizeGetter;
import com.stripe.stripeterminal.io.sentry.ILogger;
import com.stripe.stripeterminal.io.sentry.ObjectWriter;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public final class L0 implements O0.a, TextSizeGetter {
    @Override
    public void b(E0 session) {
        if (((p) session).m()) {
            throw null;
        }
    }

    /**
     * Records index i for key in the table and returns result boxed, so a caller can fill a lookup
     * table and yield a character in one expression.
     */
    public static Character a(int i, Hashtable hashtable, Character key, char result) {
        hashtable.put(key, Integer.valueOf(i));
        return Character.valueOf(result);
    }

    /**
     * Writes the map's value for key as a property called name, using the writer's name then value
     * calls; IOException from the writer propagates.
     */
    public static void c(Map map, String key, ObjectWriter objectWriter, String name, ILogger logger) throws IOException {
        Object value = map.get(key);
        objectWriter.name(name);
        objectWriter.value(logger, value);
    }
}
