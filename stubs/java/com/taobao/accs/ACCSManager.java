// Stand-in for Taobao ACCS's ACCSManager (not served by any registry): the app only keeps a Context in
// its static field.
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {

    public static Context mContext;
}
