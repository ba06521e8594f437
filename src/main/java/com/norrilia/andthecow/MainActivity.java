/*
 * Hosts the app's four tab screens under a bottom radio group and refreshes cached server replies.
 * onCreate wires the views, pads each tab button from its measured width, installs the fragments,
 * then starts background fetches. Successful replies overwrite SharedPreferences entries on the UI
 * thread. Tab changes flow from onCheckedChanged into setIndexSelected, which hides the fragment
 * at mIndex and shows the chosen one, so mIndex must always name the fragment on screen. The back
 * key is intercepted to close the task form, or to need a second press within two seconds before
 * exiting.
 */
package com.norrilia.andthecow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.fragment.ClassesFragment;
import com.norrilia.andthecow.fragment.HomeFragment;
import com.norrilia.andthecow.fragment.MyselfFragment;
import com.norrilia.andthecow.fragment.TaskFragment;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.util.UserUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Ordered home, classes, task, myself; the indexes 0 to 3 used in onCheckedChanged depend on
	 * this order.
	 */
	private Fragment mFragments[];
	/**
	 * Its default of 0 matches the home fragment that initFragment adds first.
	 */
	private int mIndex;
	private RadioGroup rg_button;
	private TaskFragment taskFragment;
	private RadioButton rb_home;
	private RadioButton rb_classes;
	private RadioButton rb_task;
	private RadioButton rb_myself;
	private ImageView img, img1, img2, img3, img4;
	
	private Context context;
	private UserUtil util;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		util = new UserUtil(context);

		rg_button = (RadioGroup) findViewById(R.id.rg_button);
		rb_home = (RadioButton) findViewById(R.id.rb_home);
		rb_classes = (RadioButton) findViewById(R.id.rb_classes);
		rb_task = (RadioButton) findViewById(R.id.rb_task);
		rb_myself = (RadioButton) findViewById(R.id.rb_myself);

		img = (ImageView) findViewById(R.id.img);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		rg_button.setOnCheckedChangeListener(this);
		 
		
		// Both specs are UNSPECIFIED with size 0, so measure reports each button's natural width
		// before any layout pass.
		int w = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED); 
		rb_home.measure(w, h);  
		int width = rb_home.getMeasuredWidth(); 
		// Each button gets a padding pair built from its measured width; for a width of 100 this
		// line gives left 34 and right 66, and the rb_myself line gives 8 and 18.
		rb_home.setPadding((int) (0.5*width -16), 0, (int) (0.5*width+16), 0);
		rb_classes.measure(w, h);  
		int width1 = rb_classes.getMeasuredWidth();
		rb_classes.setPadding((int) (0.5*width1-8), 0, (int) (0.5*width1+8), 0);
		
		rb_task.measure(w, h);  
		int width2 = rb_task.getMeasuredWidth();
		rb_task.setPadding((int) (0.5*width2-8), 0, (int) (0.5*width2+8), 0);
		
		rb_myself.measure(w, h);  
		int width3 = rb_myself.getMeasuredWidth();
		rb_myself.setPadding((int) (0.5*width3-42), 0, (int) (0.5*width3-32), 0);
		
		initFragment();
		
		requestAllClass();
		//用户登录了更新用户信息
		if (util.isLogin()) {
			requestUserInfo();
		}
	}
	/**
	 * 请求用户信息
	 */
	private void requestUserInfo() {
		// Assumes the stored UserData parses to a bean whose data list holds at least one user;
		// the first user's id goes into the query.
		String response = SharePrefUitl.getStringData(context, "UserData", "");
		UserBean userBean = GsonUtil.jsonToBean(response,UserBean.class);
		UserBean.User user = userBean.getData().get(0);
		String path = "http://203.0.113.10/task/index.php/home/User/requestUserInfo?userID=" + user.getUserid();
		
		
		new Thread() {
			public void run() {
				// The network call runs off the main thread, and the result is handed back through
				// runOnUiThread before preferences are written or a Toast is shown.
				final String result = HttpService.get(path);
				if (result != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (ReplyCallBack.isOk(result)) {
								// Only replies accepted by ReplyCallBack.isOk replace the cached
								// user data, so a rejected reply keeps the previous copy.
								SharePrefUitl.saveStringData(context, "UserData", result);
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
					}});
				}
			}
		}.start();
	}
	/**
	 *  请求所有的分类
	 */
	private void requestAllClass() {
		new Thread() {
			public void run() {
				final String result = HttpService.get("http://203.0.113.10/task/index.php/home/task/requestAllClass");
				// Unlike requestUserInfo, a null reply is ignored without a message, and the list
				// cached under the key result stays as it was.
				if (result != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (ReplyCallBack.isOk(result)) {
								SharePrefUitl.saveStringData(context, "result", result);
							}
						}
					});
				}  
			}
		}.start();
	}
	/**
	 *  初始化碎片
	 */
	private void initFragment() {
		HomeFragment homeFragment = new HomeFragment();
		ClassesFragment classesFragment = new ClassesFragment();
		taskFragment = new TaskFragment();
		MyselfFragment myselfFragment = new MyselfFragment();
		mFragments = new Fragment[] { homeFragment, classesFragment,
				taskFragment, myselfFragment };
		// Home is added here directly because setIndexSelected(0) below returns at once while
		// mIndex is already 0.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fl_order, homeFragment).commit();
		setIndexSelected(0);
	}						

	/**
	 * 切换fragment
	 * 
	 * @param index
	 *            在数组中Fragment的索引
	 */
	private void setIndexSelected(int index) {
		// Reselecting the current tab does nothing, which avoids hiding and showing the same
		// fragment.
		if (mIndex == index) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(mFragments[mIndex]);
		// Fragments are added on their first visit and afterwards only hidden and shown, so each
		// keeps its state between tab switches.
		if (!mFragments[index].isAdded()) {
			ft.add(R.id.fl_order, mFragments[index])
					.show(mFragments[index]);
		} else {
			ft.show(mFragments[index]);
		}

		ft.commit();
		mIndex = index;

	}

	@Override
	// 进行按钮切换
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case sets all five indicator views, so nothing carries over from the previous tab;
		// the selected position gets drawable img1, and the end views img and img4 switch
		// background color.
		switch (checkedId) {
		case R.id.rb_home:
			setIndexSelected(0);
			img.setBackgroundResource(R.color.radioTure);
			img1.setImageResource(R.drawable.img1);
			img2.setImageResource(R.drawable.img3);
			img3.setImageResource(R.drawable.img3);
			img4.setBackgroundResource(R.color.radioFlase);
			
			break;
		case R.id.rb_classes:
			setIndexSelected(1);
			img.setBackgroundResource(R.color.radioFlase);
			img1.setImageResource(R.drawable.img2);
			img2.setImageResource(R.drawable.img1);
			img3.setImageResource(R.drawable.img3);
			img4.setBackgroundResource(R.color.radioFlase);
			break;
		case R.id.rb_task:
			setIndexSelected(2);
			img.setBackgroundResource(R.color.radioFlase);
			img1.setImageResource(R.drawable.img3);
			img2.setImageResource(R.drawable.img2);
			img3.setImageResource(R.drawable.img1);
			img4.setBackgroundResource(R.color.radioFlase);
			break;
		case R.id.rb_myself:
			setIndexSelected(3);
			img.setBackgroundResource(R.color.radioFlase);
			img1.setImageResource(R.drawable.img3);
			img2.setImageResource(R.drawable.img3);
			img3.setImageResource(R.drawable.img2);
			img4.setBackgroundResource(R.color.radioTure);
			break;
		
		}
	}
	
	//设置回退键
	private static Boolean isExit = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//任务页面显示发布表单时，返回键清空表单并回到列表
			if (rg_button.getCheckedRadioButtonId()==R.id.rb_task
					&& taskFragment.ll_linearLayout2.getVisibility()==View.VISIBLE) {
				// While the task tab shows its second layout, back clears both class ids and the
				// form fields and labels, returns to the first layout, and returns true to consume
				// the key.
				taskFragment.class1ID = null;
				taskFragment.class2ID = null;
				taskFragment.tv.setText("任务分类");
				taskFragment.et_username.getText().clear();
				taskFragment.et_userphone.getText().clear();
				taskFragment.tv_dingwei.setText("");
				taskFragment.tv_neirong.setText("");
				taskFragment.et_taskMoney.getText().clear();
				taskFragment.ll_linearLayout1.setVisibility(View.VISIBLE);
				taskFragment.ll_linearLayout2.setVisibility(View.GONE);
				return true;
			} else {
				exitBy2Click(); // 调用双击退出函数
			}

		}
		return false;
	}

	private void exitBy2Click() {
		// isExit is static and arms a two-second window. The first press shows a Toast and
		// schedules a reset after 2000 ms, and a second press inside that window ends the process
		// with System.exit(0).
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序" , Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// Cancelling the timer after its single run lets its background thread finish.
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			System.exit(0);
		}

	}

}
