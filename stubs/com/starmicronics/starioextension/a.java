// Stand-in for StarIO Extension's StarIoExtManagerListener (Star printer SDK, not served), shrunk to a; its one callback tells of a printer status change.
package com.starmicronics.starioextension;

public abstract class a {
    public void a() {
    }
}
