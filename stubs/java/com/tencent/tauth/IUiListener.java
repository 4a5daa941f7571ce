// Stand-in for the QQ SDK's IUiListener (not served by any registry): the app only passes one on.
package com.tencent.tauth;

/**
 * Empty here; the real listener declares onComplete, onError and onCancel.
 */
public interface IUiListener {
}
