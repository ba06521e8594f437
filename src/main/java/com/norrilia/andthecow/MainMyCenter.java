/*
 * Shows the logged-in user's avatar, nickname and telephone, and lets the user change each one or
 * log out. initView reads the saved "UserData" JSON, takes its first user, fills the labels and
 * starts the avatar download. An avatar change runs from the action sheet to the camera or the
 * album, then through crop, and onActivityResult shows, saves and uploads the cropped bitmap. The
 * nickname and phone editors are started for a result, and the text they return replaces the
 * matching label.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.url.DownImage;
import com.norrilia.andthecow.url.Mypath;
import com.norrilia.andthecow.util.BitmapUtil;
import com.norrilia.andthecow.util.FileUtil;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.view.ActionSheetDialog;
import com.norrilia.andthecow.view.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**** 
 * 
 * 1.用户配置信息界面
 * 
 * 
 ****/
public class MainMyCenter extends Activity implements View.OnClickListener {
	/**
	 * Holds this activity; preferences, intents, dialogs and toasts all use it.
	 */
	private Context context;
	private ImageView back_img;
	private RelativeLayout rl_head, rl_nikeName, rl_tel, rl_changepassword;
	private String userID;
	private CircleImageView iv_head;
	/**
	 * Shared by the click handlers, camera and album, and overwritten each time one of them builds
	 * a new request.
	 */
	private Intent intent;
	/**
	 * Set again on each camera result to the same path that camera() gave the camera app as its
	 * output.
	 */
	private File tempFile;
	private TextView tv_nikeName, tv_tel;
	private Button but_Loggedout;
	private UserBean.User user;
	private ContextThemeWrapper themedContext;
	/**
	 * Request codes that onActivityResult uses to tell the results apart, so each must be
	 * distinct.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_ALBUM = 2;// 相册
	private static final int PHOTO_REQUEST_CUT = 3;// 裁切
	private static final int RSELT_NIKE_ACTIVITY = 4;// 返回昵称
	private static final int RSELT_PHONE_ACTIVITY = 5;// 返回电话

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemStatus.setTranslucentStatus(MainMyCenter.this);
		setContentView(R.layout.activity_mycenter);
		context = this;
		initView();
	}

	private void initView() {
		// Expects a saved login: the stored JSON must parse to a bean whose data list holds at
		// least one user.
		String res = SharePrefUitl.getStringData(context, "UserData", "");
		UserBean beam = GsonUtil.jsonToBean(res, UserBean.class);
		user = beam.getData().get(0);
		userID = user.getUserid();
		back_img = (ImageView) findViewById(R.id.back);
		iv_head = (CircleImageView) findViewById(R.id.iv_head);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		rl_nikeName = (RelativeLayout) findViewById(R.id.rl_nikeName);
		rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
		tv_nikeName = (TextView) findViewById(R.id.tv_nikeName);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		rl_changepassword = (RelativeLayout) findViewById(R.id.rl_changepassword);
		but_Loggedout = (Button) findViewById(R.id.but_Loggedout);
		tv_nikeName.setText(user.getNickname());
		tv_tel.setText(user.getTelephone());
		back_img.setOnClickListener(this);
		rl_head.setOnClickListener(this);
		rl_nikeName.setOnClickListener(this);
		rl_tel.setOnClickListener(this);
		rl_changepassword.setOnClickListener(this);
		but_Loggedout.setOnClickListener(this);

		// Runs last because the avatar URL is built from userID, which is set above.
		initUserImg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rl_head:
			updateUserAvatar();
			break;
		case R.id.rl_nikeName:
			// Passes the current label text so the editor opens with the present value; the new
			// nickname comes back under request code 4.
			intent = new Intent(context, MainChangeNikeNameActivity.class);
			intent.putExtra("Nickname", tv_nikeName.getText().toString());
			intent.putExtra("userID", userID);
			startActivityForResult(intent, RSELT_NIKE_ACTIVITY);
			break;
		case R.id.rl_tel:
			intent = new Intent(context, MainChangeTelePhoneActivity.class);
			intent.putExtra("PhoneNumble", tv_tel.getText().toString());
			intent.putExtra("userID", userID);
			startActivityForResult(intent, RSELT_PHONE_ACTIVITY);
			break;
		case R.id.rl_changepassword:
			// Started without a result, so nothing on this screen changes after the password
			// editor closes.
			intent = new Intent(context, MainChangePassword.class);
			startActivity(intent);
			break;
		case R.id.but_Loggedout:
			View v1 = View.inflate(context, R.layout.dialog_textview_clean,
					null);
			TextView tv_dialog_message = (TextView) v1
					.findViewById(R.id.tv_dialog_message);
			try {
				tv_dialog_message.setText("是否要退出？");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dialog theme: Holo light dialog on API 11 and up, plain light no-title theme below
			// that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				themedContext = new ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			} else {
				themedContext = new ContextThemeWrapper(this,
						android.R.style.Theme_Light_NoTitleBar);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
			builder.setView(v1)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// Overwrites the saved login data, so screens that read
									// "UserData" no longer find this user.
									SharePrefUitl.saveStringData(context,
											"UserData", "");
									Intent intent = new Intent(context,
											MainActivity.class);
									Intent intent1 = new Intent(context,
											MainLoginActivity.class);
									// NEW_TASK with CLEAR_TASK empties the back stack, this screen
									// included, and makes MainActivity the root; the login
									// activity is started after it so it sits on top.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									startActivity(intent1);
								}
							}).setNegativeButton("取消", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		}
	}

	/****
	 * 
	 * 1.更换用户头像
	 * 
	 ****/
	public void updateUserAvatar() {
		// Two-option sheet; a cancel or a tap outside closes it without starting either path.
		new ActionSheetDialog(context).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照更换头像", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						camera();
					}
				}).addSheetItem("去相册更换头像", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						album();
					}
				}).setCanceledOnTouchOutside(true).show();

	}

	// 拍照
	private void camera() {
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to userID_header.png on external storage when available, else in the
		// app's private files dir; onActivityResult rebuilds the same path, so the two choices
		// must stay in step.
		if (FileUtil.isSDAvailable()) {

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), userID
							+ "_header.png")));
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					getFilesDir(), userID + "_header.png")));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	// 打开相册
	private void album() {
		// Lets the user pick any image; the chosen Uri comes back in the result's data and goes to
		// crop.
		intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any cancelled or failed result is ignored, whatever its request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_CAMERA:
				if (FileUtil.isSDAvailable()) {
					tempFile = new File(Environment.getExternalStorageDirectory(), userID + "_header.png");
				} else {
					tempFile = new File(getFilesDir(), userID + "_header.png");
				}
				crop(Uri.fromFile(tempFile));
				break;
			case PHOTO_REQUEST_ALBUM:
				if (intent != null) {
					Uri uri = intent.getData();
					crop(uri);
				}
				break;
			case PHOTO_REQUEST_CUT:
				// The cropped image arrives inline under "data" because crop asks for return-data.
				Bitmap bitmap = intent.getParcelableExtra("data");
				iv_head.setImageBitmap(bitmap);
				// Saved under the same name the avatar URL in initUserImg uses, then uploaded.
				File file = BitmapUtil.saveBitmap(bitmap, userID + "_header.png");
				// 更新服务器端的头像
				updateHeadPic(file);
				break;
			case RSELT_NIKE_ACTIVITY:
				// Reads the extra under which the nickname editor returns the edited text.
				String mNikeName = intent.getStringExtra("mNikeName");
				tv_nikeName.setText(mNikeName);
				break;
			case RSELT_PHONE_ACTIVITY:
				String mPhoneNumble = intent.getStringExtra("mPhoneNumble");
				tv_tel.setText(mPhoneNumble);
				break;
			}
		}
	}
	/**
	 * Posts the file as the multipart field "header"; only a response whose JSON code is 200 shows
	 * the success toast.
	 */
	private void updateHeadPic(File file) {
		String url = "http://203.0.113.1/task/home/header/saveimage.php";/* 上传地址 */
		RequestParams params = new RequestParams(); // Post 中的数据，必须使用 RequestParams
		params.addBodyParameter("header", file);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Mypath.at(url), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT)
								.show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						JSONObject root = null;
						try {
							root = new JSONObject(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Unparsable JSON leaves root null, so code falls back to 0 and no toast
						// appears.
						int code = root != null ? root.optInt("code") : 0;
						if (code == 200) {
							Toast.makeText(context, "更新成功",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 裁切图片
	private void crop(Uri uri) {
		// Aspect 7:9 and output 140×180 agree (140/7 = 20 = 180/9), so the crop box and output
		// size match without stretching.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 裁切
		intent.putExtra("crop", "true");
		// 比例
		intent.putExtra("aspectX", 7);
		intent.putExtra("aspectY", 9);
		// 输出尺寸
		intent.putExtra("outputX", 140);
		intent.putExtra("outputY", 180);
		// 图片的格式
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// 通过 data 返回图片
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private void initUserImg() {
		// The avatar is looked up by userID with the same file name used when saving and
		// uploading; the callback puts the loaded drawable into the round image view.
		String imguri = "http://203.0.113.1/task/home/header/" + userID
				+ "_header.png";
		DownImage downImage = new DownImage(imguri);
		downImage.loadImage(new DownImage.ImageCallBack() {
			@Override
			public void getDrawable(Drawable drawable) {
				iv_head.setImageDrawable(drawable);
			}
		});
	}
}
