/*
 * Extends a with an empty override of a(), so that callback does nothing.
 */
package galvovia;

import com.starmicronics.starioextension.a;

public final class NoOpIoExtensionListener extends a {
    @Override // com.starmicronics.starioextension.a
    public final void a() {
    }
}
