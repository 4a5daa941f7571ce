/*
 * Callback that receives the list of image addresses once uploading is done.
 */
package com.syvitia.android.school.util;

import java.util.List;

/**
 * Hears the end of an image upload: the addresses of the images that were uploaded.
 */
public interface UpLoadCallBack {
    void callBack(List<String> datas);
}
