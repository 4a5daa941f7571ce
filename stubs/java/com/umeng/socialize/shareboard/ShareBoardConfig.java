// Stand-in for UMeng share SDK's ShareBoardConfig (not served by any registry): the app only declares a field of it.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
}
