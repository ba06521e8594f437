/*
 * Settings screen that shows the app's cache size from DataCleanManager and clears it after the
 * user confirms. onCreate reads the size once for the label and routes the back and clear clicks
 * to onClick. cleanCache builds a confirmation dialog whose positive button clears the cache and
 * resets the label.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.util.DataCleanManager;

public class MainSettingActivity extends Activity implements View.OnClickListener{

	private ImageView back_img;
	private RelativeLayout ll_clear;
	private TextView tv_cache;
	private Context context;
	private ContextThemeWrapper themedContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_clearcache);
		context=this;
		back_img=(ImageView) findViewById(R.id.back);
		ll_clear=(RelativeLayout) findViewById(R.id.ll_clear);
		tv_cache=(TextView) findViewById(R.id.tv_cache);
		// A failing size lookup only leaves the label as laid out, and the screen still opens.
		try {
			tv_cache.setText(DataCleanManager.getTotalCacheSize(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		back_img.setOnClickListener(this);
		ll_clear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ll_clear:
			cleanCache();
			break;

		default:
			break;
		}
	}

	private void cleanCache() {
		
		View view =View.inflate(context,R.layout.dialog_textview_clean , null);
		TextView tv_dialog_message = (TextView) view.findViewById(R.id.tv_dialog_message);
		try {
			// The size is read again here, so the dialog shows the current value rather than the
			// one shown when the screen opened.
			tv_dialog_message.setText(DataCleanManager.getTotalCacheSize(context)+"缓存是否要清除？");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Holo dialog themes exist from API 11 on; older devices get the plain light no-title
		// theme.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);		
		}else{
			themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		builder.setView(view).setPositiveButton("清除",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataCleanManager.clearAllCache(context);
				// The label is set to a fixed zero value instead of measuring the cache again
				// after clearing.
				tv_cache.setText("0 K");
				Toast.makeText(context, "缓存已清理", Toast.LENGTH_SHORT).show();
			}
		}).setNegativeButton("取消", null);
		AlertDialog dialog2 = builder.create();
		dialog2.show();
	}
	
}
