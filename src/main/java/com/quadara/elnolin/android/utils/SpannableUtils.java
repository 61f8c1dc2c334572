/*
 * Returns the text as a SpannableString with the first case-insensitive match of a keyword
 * coloured from a colour resource.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class SpannableUtils {
	public static SpannableString genSpannableLow(Context context, String text, String keyWord, int colorRid){
		int color = ContextCompat.getColor(context,colorRid);
		ForegroundColorSpan style = new ForegroundColorSpan(color);
		// Matching runs on lowercase copies while the span is applied to the original text;
		// keyWord must occur in text, since a miss makes indexOf return -1 and gives setSpan a
		// negative start.
		String upText = text.toLowerCase();
		String lowKeyWord = keyWord.toLowerCase();
		SpannableString spannable = SpannableString.valueOf(text);
		spannable.setSpan(style, upText.indexOf(lowKeyWord), upText.indexOf(lowKeyWord) + keyWord.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
		);
		return spannable;
	}
}
