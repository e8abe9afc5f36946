/*
 * Opens a URL through an ACTION_VIEW intent, wrapped in a system chooser that shows the given
 * title.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 页面跳转
 * */
public class Engine {

    /**
     * 通过系统打开网页
     */
    public static void viewUrl(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(Intent.createChooser(intent, title));
    }
}
