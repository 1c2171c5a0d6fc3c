// Stand-in for the ZXing scanner screen (the camera is a device, not served): hands back the text given in its own "result" extra.
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.belterix.clover.view.CaptureResultActivity;

/**
 * There is no camera to scan with. A launching Intent that carries the extra "result" (a test
 * or a try) stands for the scanned text: it comes back as RESULT_OK with the same extra, the
 * one callers read in onActivityResult; the asset scan (extra key_page_type 1) shows what the
 * code stands for instead. Without it the scan is cancelled.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is scanned here: the text comes from the launching Intent's result extra,
        // whereas ZXing's capture screen reads it through the camera.
        String text = getIntent().getStringExtra("result");
        if (text != null && getIntent().getIntExtra("key_page_type", 0) == 1) {
            startActivity(new Intent(this, CaptureResultActivity.class).putExtra("lsh", text));
        } else if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
