/*
 * A loading dialog using style Dialog and layout loading; a touch outside it does not dismiss it.
 */
package com.norrilia.andthecow.view;

import android.app.Dialog;
import android.content.Context;

import com.norrilia.andthecow.R;

/**
 * 加载中的对话框(布局loading)
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.loading);
		// 返回键可以关闭,点外面不关闭
		setCanceledOnTouchOutside(false);
	}
}
