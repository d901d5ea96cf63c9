// Replacement of the maker's SDK (not served): the SDK's state; b keeps the server's mstatus flag.
package com.obraren.sceneadsdk.adcore.core;

public class c {
    private static final c INSTANCE = new c();
    private boolean mstatus;

    public static c a() {
        return INSTANCE;
    }

    public void b(boolean mstatus) {
        this.mstatus = mstatus;
    }
}
