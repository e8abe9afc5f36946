/*
 * Shows short toasts in two ways: from a string resource, using the context stored by init, or
 * from text, using a context the caller gives.
 */
package com.evdazo.f3.android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时间的Toast提示
 * */
public class EasyToast {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * init must run first, or the stored context is still null.
     */
    public static void showShort(int resId) {
        Toast.makeText(sContext, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
