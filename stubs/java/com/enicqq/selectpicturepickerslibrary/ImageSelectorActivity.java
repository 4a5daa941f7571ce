// Stand-in for the enicqq picture picker's picking screen (not served by any registry): answers at once with
// the paths a test chose (at most the configured number) as "select_result", or cancelled.
package com.enicqq.selectpicturepickerslibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is shown to pick from, unlike the real picker screen, which lists the device's
        // pictures.
        ArrayList<String> picked = ImageSelector.pickedPaths();
        if (picked == null) {
            setResult(RESULT_CANCELED);
        } else {
            int max = getIntent().getIntExtra(ImageSelector.EXTRA_MAX_SIZE, 1);
            ArrayList<String> result = new ArrayList<String>(picked.subList(0, Math.min(max, picked.size())));
            Intent data = new Intent();
            data.putStringArrayListExtra(ImageSelector.EXTRA_RESULT, result);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
