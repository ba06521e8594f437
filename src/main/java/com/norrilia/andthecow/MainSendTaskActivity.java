/*
 * Hosts a TaskFragment in R.id.container under a window with no title bar and a translucent status
 * bar. A back button closes the screen.
 */
package com.norrilia.andthecow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.norrilia.andthecow.fragment.TaskFragment;
import com.norrilia.andthecow.systemstatus.SystemStatus;

/**
 * 首页“发任务”：与任务页相同的发布表单。
 */
public class MainSendTaskActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_sendtask_main);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Adds the fragment only on a fresh start. After recreation the fragment manager restores
		// it, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new TaskFragment()).commit();
		}
	}
}
