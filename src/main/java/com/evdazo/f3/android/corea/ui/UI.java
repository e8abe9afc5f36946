/*
 * Base activity that hands the application context to EasyToast on every creation and provides an
 * empty click handler for subclasses to override.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evdazo.f3.android.util.EasyToast;

/**
 * 界面的基类
 * */
public class UI extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept in a static field, so passing it instead of the activity
        // keeps no screen alive.
        EasyToast.init(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
    }
}
