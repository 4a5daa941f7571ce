/*
 * Blurs a bitmap by copying its pixels into an int array, running three rounds of a horizontal and
 * then a vertical sliding-window box blur, and writing the result back. The first doBlur overload
 * does the work. The second shrinks the picture first and hands the small copy to the first. Each
 * pass reads one array and writes the other, so pix and tmp alternate, and pix holds the result
 * after every round.
 */
package com.syvitia.android.school.util;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java (three box-blur passes each way, close to a Gaussian blur).
 */
public class BlurUtil {

    /**
     * @param sentBitmap       the picture to blur
     * @param radius           blur radius in pixels; below 1 nothing is blurred
     * @param canReuseInBitmap whether the given bitmap may be changed in place (when mutable)
     * @return the blurred bitmap
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Each pass averages 2*passRadius+1 pixels. For example, radius 5 gives passRadius 2, so
        // each pass averages 5 pixels and three passes together reach 6 pixels on each side.
        int passRadius = Math.max(1, radius / 2);
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) {
                blurLine(pix, tmp, y * w, 1, w, passRadius);
            }
            for (int x = 0; x < w; x++) {
                blurLine(tmp, pix, x, w, h, passRadius);
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Shrinks the picture by scaleRatio first (cheaper, and blurrier), then blurs it.
     */
    public static Bitmap doBlur(Bitmap originBitmap, int scaleRatio, int blurRadius) {
        int ratio = Math.max(1, scaleRatio);
        Bitmap small = Bitmap.createScaledBitmap(originBitmap,
                Math.max(1, originBitmap.getWidth() / ratio),
                Math.max(1, originBitmap.getHeight() / ratio), false);
        // The blur changes the bitmap in place only when createScaledBitmap made a new one. If it
        // handed back originBitmap itself, the blur works on a copy.
        return doBlur(small, blurRadius, small != originBitmap);
    }

    /**
     * One box-blur pass over len pixels of in, starting at start and step apart, into out. Pixels
     * past the ends count as the end pixel.
     */
    private static void blurLine(int[] in, int[] out, int start, int step, int len, int r) {
        int div = 2 * r + 1;
        int sa = 0, sr = 0, sg = 0, sb = 0;
        // Seeds the window sums for pixel 0. With r of 1, the window reads clamp(-1)=0, then 0 and
        // 1, so the first pixel counts twice.
        for (int i = -r; i <= r; i++) {
            int p = in[start + clamp(i, len) * step];
            sa += p >>> 24;
            sr += (p >> 16) & 0xff;
            sg += (p >> 8) & 0xff;
            sb += p & 0xff;
        }
        for (int i = 0; i < len; i++) {
            // Each channel sum is at most div*255, so every quotient fits its 8 bits. The >>> on
            // alpha keeps that channel unsigned.
            out[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
            int pOut = in[start + clamp(i - r, len) * step];
            int pIn = in[start + clamp(i + r + 1, len) * step];
            sa += (pIn >>> 24) - (pOut >>> 24);
            sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
            sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
            sb += (pIn & 0xff) - (pOut & 0xff);
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
