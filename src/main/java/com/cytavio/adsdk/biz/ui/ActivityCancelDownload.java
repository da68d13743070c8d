/*
 * A title-less confirmation activity for a running download. It reads the package name and version
 * code from its launch intent. The yes button cancels the matching ApkCache task, while no only
 * logs, and either button then closes the activity.
 */
package com.cytavio.adsdk.biz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cytavio.adsdk.biz.download.ApkCache;
import com.cytavio.adsdk.util.Log;
import com.brinorel.market.R;

public class ActivityCancelDownload extends Activity implements View.OnClickListener {
    private static final String TAG = "ActivityCancelDownload";

    private String mPkgName;
    private int mVerCode;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ps_dialog_cancel_download);

        Intent intent = getIntent();
        mPkgName = intent.getStringExtra("pkgName");
        // A missing extra gives version 0, later passed on as "0".
        mVerCode = intent.getIntExtra("verCode", 0);

        findViewById(R.id.ps_btn_yes).setOnClickListener(this);
        findViewById(R.id.ps_btn_no).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ps_btn_yes:
                Log.w(TAG, "pressed yes, mPkgName=" + mPkgName + ",mVerCode=" + mVerCode);
                // cancelTask takes the version as a string, so the int from the intent is
                // converted here.
                ApkCache.getInstance(this).cancelTask(mPkgName, String.valueOf(mVerCode));
                break;
            case R.id.ps_btn_no:
                Log.w(TAG, "pressed no");
                break;
        }

        // Runs after every click, so the dialog closes whichever button was pressed.
        finish();
    }

}
