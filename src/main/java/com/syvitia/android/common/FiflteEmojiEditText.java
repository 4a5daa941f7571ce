/*
 * Strips emoji code points from text as it enters the field by adding one shared static filter
 * after the filters the view already has. The filter walks the inserted range by code point, not
 * by char, so a surrogate pair is kept or dropped whole.
 */
package com.syvitia.android.common;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * EditText that drops emoji from whatever is typed or pasted (the server cannot store them).
 * Filters set in the layout, such as a maximum length, still apply.
 */
public class FiflteEmojiEditText extends EditText {

	private static final InputFilter EMOJI_FILTER = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Stays null until the first emoji is met, so input with none is passed through
			// without being copied.
			StringBuilder kept = null;
			int i = start;
			while (i < end) {
				int codePoint = Character.codePointAt(source, i);
				int count = Character.charCount(codePoint);
				if (isEmoji(codePoint)) {
					if (kept == null) {
						// On the first emoji, everything before it is copied in; from then on only
						// non-emoji code points are appended. Example: a, b, an emoji, c gives
						// "ab" here and then "abc".
						kept = new StringBuilder(source.subSequence(start, i));
					}
				} else if (kept != null) {
					kept.appendCodePoint(codePoint);
				}
				i += count;
			}
			// null keeps the input as it is.
			return kept;
		}
	};

	public FiflteEmojiEditText(Context context) {
		super(context);
		init();
	}

	public FiflteEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		InputFilter[] filters = getFilters();
		// One slot longer than the current array, with the emoji filter put last, so filters from
		// the layout keep their places and run first.
		InputFilter[] all = Arrays.copyOf(filters, filters.length + 1);
		all[filters.length] = EMOJI_FILTER;
		setFilters(all);
	}

	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // pictographs, emoticons, flags
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)  // misc symbols, dingbats
				|| (codePoint >= 0x2300 && codePoint <= 0x23FF)  // technical (watch, hourglass)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)  // arrows, stars
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F)  // variation selectors
				|| codePoint == 0x200D                           // zero width joiner
				|| codePoint == 0x20E3;                          // keycap
	}
}
