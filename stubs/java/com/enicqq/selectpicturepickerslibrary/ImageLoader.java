// Stand-in for the enicqq picture picker's ImageLoader (not served by any registry): what the app gives the
// picker to show a picture (the app's GlideLoader).
package com.enicqq.selectpicturepickerslibrary;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);
}
