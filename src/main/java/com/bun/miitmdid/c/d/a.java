/*
 * Implements InnerIdSupplier with every method body native, so the Java side only supplies state.
 * The constructor keeps the given Context in field a. The other fields start as a null listener, a
 * false flag and three empty strings.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

// Method bodies are implemented in native code, which also reads these fields by name.
public class a implements InnerIdSupplier {
    private SupplierListener f;
    private boolean e = false;
    private String b = "";
    private String c = "";
    private String d = "";
    private Context a;

    /**
     * Stores the Context as given, with no null check, for the native methods to use.
     */
    public a(Context context) {
        this.a = context;
    }

    static native Context access$1900(a supplier);

    static native String access$2200(a supplier, String value);

    private native void b();

    static native void access$4500(a supplier);

    @Override
    public native void a(SupplierListener listener);

    @Override
    public native boolean a();

    @Override
    public native String getAAID();

    @Override
    public native String getOAID();

    @Override
    public native String getUDID();

    @Override
    public native String getVAID();

    @Override
    public native boolean isSupported();

    @Override
    public native void shutDown();
}
