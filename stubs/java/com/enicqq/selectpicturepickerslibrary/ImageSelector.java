// Stand-in for the enicqq picture picker's ImageSelector (not served by any registry): opens the stand-in
// picker screen, which answers the caller's onActivityResult with the picked paths in the extra
// "select_result" (an ArrayList<String>). Only a test chooses what is picked (setPickedPathsForTest);
// with nothing chosen the picker answers cancelled.
package com.enicqq.selectpicturepickerslibrary;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ImageSelector {

    static final String EXTRA_MAX_SIZE = "max_size";
    static final String EXTRA_RESULT = "select_result";

    private static ArrayList<String> sPickedPaths;

    /**
     * For tests: the paths the picker answers with; null makes it answer cancelled.
     */
    public static synchronized void setPickedPathsForTest(List<String> paths) {
        sPickedPaths = paths == null ? null : new ArrayList<String>(paths);
    }

    static synchronized ArrayList<String> pickedPaths() {
        return sPickedPaths == null ? null : new ArrayList<String>(sPickedPaths);
    }

    public static void open(Activity activity, ImageConfig config) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_SIZE, config.maxSize);
        activity.startActivityForResult(intent, config.requestCode);
    }
}
