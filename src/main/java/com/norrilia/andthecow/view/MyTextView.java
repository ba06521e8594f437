/*
 * A TextView that shows a text with every occurrence of one substring drawn in a given colour.
 */
package com.norrilia.andthecow.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可以给一段文字中的指定文字上色的TextView
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示text,其中每一处part用color显示
	 */
	public void setSpecifiedTextsColor(String text, String part, int color) {
		if (text == null) {
			text = "";
		}
		SpannableString span = new SpannableString(text);
		// An empty part would match at the same index forever, so a null or empty part leaves the
		// text uncoloured.
		if (part != null && part.length() > 0) {
			int start = text.indexOf(part);
			while (start >= 0) {
				span.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after the match, so matches never overlap: in "aaa" with part
				// "aa", only the first two characters are coloured.
				start = text.indexOf(part, start + part.length());
			}
		}
		setText(span);
	}
}
