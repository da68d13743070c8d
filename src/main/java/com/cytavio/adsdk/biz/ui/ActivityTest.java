/*
 * Ties PushApi to this activity's lifetime: start is called in onCreate, and stop is called in
 * onDestroy before the superclass teardown.
 */
package com.cytavio.adsdk.biz.ui;

import android.app.Activity;
import android.os.Bundle;

import com.cytavio.adsdk.api.PushApi;

public class ActivityTest extends Activity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushApi.getInstance(this).start(this);
    }

    @Override
    protected void onDestroy() {
        PushApi.getInstance(this).stop(this);
        super.onDestroy();
    }
}
