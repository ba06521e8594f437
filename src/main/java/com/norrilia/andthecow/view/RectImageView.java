/*
 * An ImageView that is always square: after normal measuring, the height is set to the measured
 * width.
 */
package com.norrilia.andthecow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形的菜单图标:高度跟宽度一样
 */
public class RectImageView extends ImageView {

	public RectImageView(Context context) {
		super(context);
	}

	public RectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// The width wins over whatever height was offered: a 120×80 measure becomes 120×120.
		setMeasuredDimension(width, width);
	}
}
