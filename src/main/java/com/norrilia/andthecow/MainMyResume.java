/*
 * Shows and edits the signed-in user's profile screen: it reads the cached user record from shared
 * preferences, then fills the form through three chained background GET requests (profile, skill
 * classes, rated tasks), each started from the UI-thread callback of the one before. The loading
 * dialog opened in onCreate is dismissed at the end of that chain or by whichever step hits a
 * network failure. Saving posts the form on a worker thread and writes the server's returned
 * fields back into the cached "UserData" JSON. Changing the avatar runs camera or gallery, then
 * the system cropper, then a multipart upload. A one-shot location fix stores the city code and
 * coordinates in preferences.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.norrilia.andthecow.adapter.MainPersonalResumeGridViewAdapter;
import com.norrilia.andthecow.adapter.MainPersonalResumeListViewAdapter;
import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.bean.UserClassBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.http.StreamTools;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.url.DownImage;
import com.norrilia.andthecow.url.Mypath;
import com.norrilia.andthecow.util.BitmapUtil;
import com.norrilia.andthecow.util.FileUtil;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.view.ActionSheetDialog;
import com.norrilia.andthecow.view.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view in initView and as the location listener for
 * mlocationClient, so both kinds of callback land in this one activity.
 */
public class MainMyResume extends Activity implements View.OnClickListener, AMapLocationListener {
	private ImageView back_img, img_head;
	private EditText et_userName, et_userPhone, et_userAge, et_userIDNumble;
	private ListView listView;
	private GridView gridView;
	private TextView tv_finish, tv_userAddress, bt_upDataSkill, tv_haoping,
			tv_chaping, tv_yiban;
	private RatingBar ratingBar1, ratingBar2, ratingBar3;
	private RadioGroup rg_button;
	private MainPersonalResumeListViewAdapter personalResumeListViewAdapter;
	private MainPersonalResumeGridViewAdapter mainPersonalResumeGridViewAdapter;
	private Context context;
	private LoadingDialog loading;
	private PoiItem item;
	/**
	 * Reused by every launcher (address, skill package, camera, gallery, crop), so it only ever
	 * holds the most recently started request.
	 */
	private Intent intent;
	private File tempFile;
	private String userID;
	/**
	 * Starts as the first radio option's value and is then kept in step with the radio group by
	 * initsetOnChecked; ChangeUserInfo sends whatever it holds at save time.
	 */
	private String sex;
	private UserBean userBean;
	private UserBean.User user;
	/**
	 * Rebuilt from zero on every run of requestUserCaseByuserID, so repeated loads never add to
	 * earlier totals.
	 */
	private int goodReviewCount = 0, badReviewCount = 0, averageReviewCount = 0;
	/**
	 * Request codes that route each returning activity to its branch in onActivityResult; they
	 * must stay distinct from one another.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_ALBUM = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final int RSELT_ADDRESS_ACTIVITY = 4;// 获取地址页
	private static final int RSELT_SKILL_ACTIVITY = 5;// 获取技能包页
	private AMapLocationClient mlocationClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 全透状态栏
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_myselfresume);
		context = this;
		loading = new LoadingDialog(context);
		// Stays visible through the whole three-request load chain and is cancelled only by its
		// final step or by a failure branch.
		loading.show();
		// Requires that a login has already stored the user JSON under "UserData" with at least
		// one element in data; get(0) throws on an empty list.
		String res = SharePrefUitl.getStringData(context, "UserData", "");
		userBean = GsonUtil.jsonToBean(res, UserBean.class);
		user = userBean.getData().get(0);
		userID = user.getUserid();
		initView();
		// Registering the radio listener here is early enough because the profile response is
		// posted with runOnUiThread and so runs only after onCreate returns; its rg_button.check
		// call then fires this listener and updates sex to match the server.
		initsetOnChecked();

	}

	private void initView() {

		rg_button = (RadioGroup) findViewById(R.id.rg_button);
		listView = (ListView) findViewById(R.id.list);
		gridView = (GridView) findViewById(R.id.grivte);
		et_userName = (EditText) findViewById(R.id.et_userName);
		et_userPhone = (EditText) findViewById(R.id.et_userPhone);
		et_userAge = (EditText) findViewById(R.id.et_userAge);
		et_userIDNumble = (EditText) findViewById(R.id.et_userIDNumble);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_userAddress = (TextView) findViewById(R.id.tv_userAddress);
		bt_upDataSkill = (TextView) findViewById(R.id.bt_upDataSkill);
		tv_haoping = (TextView) findViewById(R.id.tv_haoping);
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		tv_chaping = (TextView) findViewById(R.id.tv_chaping);
		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
		tv_yiban = (TextView) findViewById(R.id.tv_yiban);
		ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);
		back_img = (ImageView) findViewById(R.id.back);
		img_head = (ImageView) findViewById(R.id.img_head);

		back_img.setOnClickListener(this);
		img_head.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		tv_userAddress.setOnClickListener(this);
		bt_upDataSkill.setOnClickListener(this);

		// Set before the server reply arrives so that a save made before loading finishes still
		// sends a value.
		sex = "男";
		initUserImg();
		requestUserInfo();
		

		//声明AMapLocationClient类对象
		mlocationClient = new AMapLocationClient(context);
		//设置定位回调监听
		mlocationClient.setLocationListener(this);
		//声明AMapLocationClientOption对象
		AMapLocationClientOption mLocationOption = null;
		//初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置联网超时时间,单位毫秒
		mLocationOption.setHttpTimeOut(30000);
		// Asks for address details with the fix, stops after one result and waits for the latest
		// fix, so onLocationChanged normally runs only once per screen.
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(true);
		mLocationOption.setOnceLocationLatest(true);
		// A static setting, so it changes the protocol for every AMapLocationClientOption in the
		// process, not just this one.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		//给定位客户端对象设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		//启动定位
		mlocationClient.startLocation();

	}

	private void requestUserInfo() {
		// HttpService.get returning null is the only failure signal checked below; any non-null
		// body counts as a reply.
		String path = "http://203.0.113.10/task/index.php/home/User/requestUserInfo?userID=" + user.getUserid();
		new Thread() {
			@Override
			public void run() {
				final String result = HttpService.get(path);

				if (result != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							UserBean userBean = GsonUtil
									.jsonToBean(result, UserBean.class);
							// Fields are filled only on code 200, but the chain goes on to the
							// class request either way, so a rejected profile still loads skills
							// and tasks.
							if (userBean.getCode() == 200) {
								UserBean.User user = userBean.getData().get(0);
								et_userName.setText(user.getUsername());
								// An empty sex or the first option's value selects the first
								// button; any other value selects the second button.
								if (!user.getSex().equals("")
										&& !user.getSex().equals("男")) {
									rg_button.check(R.id.rabt_two);
								} else {
									rg_button.check(R.id.rabt_one);
								}

								et_userPhone.setText(user.getTelephone());
								// An age of "0" is left unset so the field shows its hint instead
								// of a zero.
								if (!user.getAge().equals("0")) {
									et_userAge.setText(user.getAge());
								}
								if (user.getAddress().equals("")) {
									tv_userAddress.setHint("手动定位");
								} else {
									tv_userAddress.setText(user.getAddress());
								}
								et_userIDNumble.setText(user.getId());
								// Puts the cursor after the loaded name so typing appends to it.
								et_userName.setSelection(et_userName.getText()
										.toString().length());
							}
							// Continues the chain; the loading dialog is still open at this point.
							requestClassByuserID();
						}

					});

				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loading.cancel();
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT)
									.show();
						}
					});

				}

			}

		}.start();
	}

	private void requestClassByuserID() {
		String url = "http://203.0.113.10/task/index.php/home/task/requestClassByuserID?userID=" + userID;
		new Thread() {
			@Override
			public void run() {
				final String result = HttpService.get(url);

				if (result != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A body that is not valid JSON leaves jsonObject null, which skips
							// the grid update but still lets the chain continue.
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (jsonObject != null && jsonObject.optInt("code") == 200) {
								UserClassBean userClassBean = GsonUtil
										.jsonToBean(result, UserClassBean.class);
								List<UserClassBean.UserClass> mList = userClassBean
										.getData();
								gridView.setVisibility(View.VISIBLE);
								mainPersonalResumeGridViewAdapter = new MainPersonalResumeGridViewAdapter(
										context, mList);
								gridView.setAdapter(mainPersonalResumeGridViewAdapter);
							} 
							// Also reached when returning from the skill package screen, so that
							// path reloads the task list and counters as well.
							requestUserCaseByuserID();
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loading.cancel();
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}.start();
	}

	private void requestUserCaseByuserID() {
		String url = "http://203.0.113.10/task/index.php/home/task/requestUserCaseByuserID?userID=" + userID;
		new Thread() {
			@Override
			public void run() {
				final String result = HttpService.get(url);

				if (result != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Last step of the load chain, so the dialog closes here whatever the
							// outcome.
							loading.cancel();
							// 重新加载时从零开始统计评价
							goodReviewCount = 0;
							badReviewCount = 0;
							averageReviewCount = 0;
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (jsonObject != null && jsonObject.optInt("code") == 200) {
								TaskBean taskBean = GsonUtil.jsonToBean(
										result, TaskBean.class);
								List<TaskBean.Task> tasks = taskBean.getData();
								// Each task adds to at most one counter: score "1" counts as good,
								// "2" as bad, "3" as average, and any other value is skipped. For
								// scores 1, 1, 3 and 5 the labels read good 2, bad 0, average 1.
								for (int i = 0; i < tasks.size(); i++) {
									if (tasks.get(i).getScore().equals("1")) {
										goodReviewCount++;
									} else if (tasks.get(i).getScore().equals("2")) {
										badReviewCount++;
									} else if (tasks.get(i).getScore().equals("3")) {
										averageReviewCount++;
									}
								}

								tv_haoping.setText("好评：" + goodReviewCount + "次");
								// The three bars get fixed ratings of 5, 0 and 2.5 as category
								// markers; they do not change with the counts.
								ratingBar1.setRating(5f);
								tv_chaping.setText("差评：" + badReviewCount + "次");
								ratingBar2.setRating(0);
								tv_yiban.setText("一般：" + averageReviewCount
										+ "次");
								ratingBar3.setRating(2.5f);
								listView.setVisibility(View.VISIBLE);
								personalResumeListViewAdapter = new MainPersonalResumeListViewAdapter(
										context, tasks);
								listView.setAdapter(personalResumeListViewAdapter);

							} else {
								// A non-200 or unparsable reply still sets the three labels, all
								// showing zero because of the reset above.
								tv_haoping.setText("好评：" + goodReviewCount + "次");
								tv_chaping.setText("差评：" + badReviewCount + "次");
								tv_yiban.setText("一般：" + averageReviewCount
										+ "次");
							}
						}

					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loading.cancel();
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}.start();
	}

	private void initsetOnChecked() {
		rg_button
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rabt_one:
							sex = "男";
							break;
						case R.id.rabt_two:
							sex = "女";
							break;

						default:
							break;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_finish:
			// Fields are checked in screen order and the first empty one stops the save with its
			// own message.
			if (et_userName.getText().toString().equals("")) {
				Toast.makeText(context, "请输入您的姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (et_userPhone.getText().toString().equals("")) {
				Toast.makeText(context, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
				return;
			}
			if (et_userAge.getText().toString().equals("")) {
				Toast.makeText(context, "请输入您的年龄", Toast.LENGTH_SHORT).show();
				return;
			}
			// This reads the text, not the hint, so a bare "手动定位" hint still counts as no address.
			if (tv_userAddress.getText().toString().equals("")) {
				Toast.makeText(context, "请选择您的地址", Toast.LENGTH_SHORT).show();
				return;
			}
			if (et_userIDNumble.getText().toString().equals("")) {
				Toast.makeText(context, "请输入您的身份证号", Toast.LENGTH_SHORT).show();
				return;
			}
			// The ID must be exactly 18 characters; 17 or 19 are rejected, and the content itself
			// is not checked.
			if (et_userIDNumble.getText().toString().length() != 18) {
				Toast.makeText(context, "您输入的身份证号有误", Toast.LENGTH_SHORT).show();
				return;
			}
			// Shown here and cancelled by each branch of ChangeUserInfo's callbacks.
			loading.show();
			ChangeUserInfo();
			break;
		case R.id.img_head:
			updateUserAvatar();
			break;
		case R.id.tv_userAddress:
			intent = new Intent(context, LocationTestActivity.class);
			startActivityForResult(this.intent, RSELT_ADDRESS_ACTIVITY);
			break;
		case R.id.bt_upDataSkill:
			intent = new Intent(context, MainMyKillpackage.class);
			intent.putExtra("activityID", "1");
			startActivityForResult(this.intent, RSELT_SKILL_ACTIVITY);
			break;
		default:
			break;
		}
	}



	/**
	 * Sends the form as a UTF-8 URL-encoded POST on a new thread, then applies the server's echoed
	 * values to the cached user on the UI thread.
	 */
	private void ChangeUserInfo() {
		new Thread() {
			@Override
			public void run() {

				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(Mypath.at("http://203.0.113.10/task/index.php/home/User/ChangeUserInfo"));
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("userID", userID));
					parameters.add(new BasicNameValuePair("userName",
							et_userName.getText().toString()));
					parameters.add(new BasicNameValuePair("telephone",
							et_userPhone.getText().toString()));
					parameters.add(new BasicNameValuePair("age", et_userAge
							.getText().toString()));
					parameters.add(new BasicNameValuePair("sex", sex));
					parameters.add(new BasicNameValuePair("address",
							tv_userAddress.getText().toString()));
					parameters.add(new BasicNameValuePair("ID",
							et_userIDNumble.getText().toString()));
					httppost.setEntity(new UrlEncodedFormEntity(parameters,
							"utf-8"));
					final HttpResponse resp = client.execute(httppost);
					// Any HTTP status other than 200 is turned into an IOException so it shares
					// the catch block's message and dialog cleanup.
					if (resp.getStatusLine().getStatusCode() == 200) {
						final String text = StreamTools.readInputStream(resp.getEntity().getContent());
						runOnUiThread(new Runnable() {
							public void run() {
								loading.cancel();
								JSONObject response = null;
								try {
									response = new JSONObject(text);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The toast text comes from ReplyCallBack.refusal, given the reply
								// (null when parsing failed) and a fallback message.
								if (response == null || response.optInt("code") != 200) {
									Toast.makeText(context, ReplyCallBack.refusal(response, "当前网络不稳定"), Toast.LENGTH_SHORT).show();
									return;
								}
								JSONObject object = response
										.optJSONObject("data");
								// The cached user takes the values the server sent back in data,
								// not the values typed in the form.
								user.setUsername(object.optString("userName"));
								user.setSex(object.optString("sex"));
								user.setTelephone(object.optString("telephone"));
								user.setAge(object.optString("age"));
								user.setAddress(object.optString("address"));
								user.setId(object.optString("ID"));

								// The stored record is rebuilt as a one-element list holding the
								// updated user, so the next onCreate reads the new values at index
								// 0.
								List<UserBean.User> list = new ArrayList<UserBean.User>();
								list.add(user);
								userBean.setData(list);
								String string = GsonUtil.beanToJson(userBean);
								Toast.makeText(context, "更新成功",
										Toast.LENGTH_SHORT).show();
								SharePrefUitl.saveStringData(context, "UserData", string);
							}
						});

					} else {
						throw new IOException(resp.getStatusLine().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 界面操作须在主线程执行
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.cancel();
							Toast.makeText(context, "当前网络不稳定",
									Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}.start();
	}
	
	

	/**
	 * 
	 * 对弹出按钮进行点击操作
	 */
	public void updateUserAvatar() {
		new ActionSheetDialog(this).builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)

				.addSheetItem("拍照更换头像", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								camera();
							}
						})
				.addSheetItem("去相册更换头像", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								album();
							}
						}).setCanceledOnTouchOutside(true).show();
	}

	/**
	 * 
	 * 调用相机照相
	 */
	private void camera() {
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		/*
		 * 判断sd卡是否挂载 getExternalStorageDirectory方法用于获取SD卡的目录
		 */
		if (FileUtil.isSDAvailable()) {
			// The output path uses the same storage test and file name as the PHOTO_REQUEST_CAMERA
			// branch of onActivityResult; both must choose the same location or the crop step
			// opens a file the camera never wrote.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), userID+"_header.png")));
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(getFilesDir(), userID+"_header.png")));
		}

		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/*
	 * 从相册获取
	 */
	private void album() {
		// The picked image URI comes back in the result intent and is handed straight to crop.
		intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child activity is ignored, so nothing on screen changes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_CAMERA:
				/*
				 * isSDAvailable()方法用于验证sd卡是否被挂载
				 */
				if (FileUtil.isSDAvailable()) {
					// Rebuilds the path the camera wrote to, because the capture result carries no
					// data of its own.
					tempFile = new File(Environment
							.getExternalStorageDirectory(), userID+"_header.png");

				} else {
					tempFile = new File(getFilesDir(), userID+"_header.png");
				}
				crop(Uri.fromFile(tempFile));
				break;
			case PHOTO_REQUEST_ALBUM:

				if (data != null) {

					Uri uri = data.getData();
					crop(uri);
				}
				break;
			case PHOTO_REQUEST_CUT:
				// The cropper returns the bitmap itself in the "data" extra because crop asks for
				// return-data.
				Bitmap bitmap = data.getParcelableExtra("data");
				img_head.setImageBitmap(bitmap);
				// The bitmap is saved under the user-keyed name, the same name initUserImg later
				// downloads from the server, and the resulting file is uploaded.
				File file = BitmapUtil.saveBitmap(bitmap, userID+"_header.png");
				updateHeadPic(file);
				break;
			case RSELT_ADDRESS_ACTIVITY:// 获取地址返回

				if (data != null) {

					// The address text joins province, city, district, snippet and the item's
					// toString, and this joined text is what the save sends as address.
					item = data.getParcelableExtra("PoiItem");
					tv_userAddress.setText(item.getProvinceName()
							+ item.getCityName() + item.getAdName()
							+ item.getSnippet() + item.toString());

				}
				break;
			case RSELT_SKILL_ACTIVITY:// 获取技能包返回
				// The skill package screen may have changed the user's classes, so the grid is
				// reloaded, which also reloads the task list.
				requestClassByuserID();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Uploads the file as the multipart body part "header" through xUtils; the reply is shown only
	 * as a toast, and nothing else on screen changes.
	 */
	private void updateHeadPic(File file) {
		String url = "http://203.0.113.10/task/home/header/saveimage.php";
		RequestParams params = new RequestParams();
		params.addBodyParameter("header", file);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Mypath.at(url), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context,"当前网络不稳定" , Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A reply that is not code 200 or is not valid JSON shows nothing, so only
						// network failures are reported.
						if (jsonObject != null && jsonObject.optInt("code") == 200) {
							Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT)
									.show();

						}
					}
				});
	}

	/**
	 * 
	 * 调用系统裁剪图片
	 */

	private void crop(Uri uri) {
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 7:9 aspect ratio and a 140 by 180 output match exactly, since 140/7 and 180/9 are both
		// 20, so the cropper does not stretch the selection.
		intent.putExtra("aspectX", 7);
		intent.putExtra("aspectY", 9);
		intent.putExtra("outputX", 140);
		intent.putExtra("outputY", 180);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);
		// The cropped bitmap comes back inside the result intent rather than as a file, which is
		// why the crop result branch reads it from the "data" extra.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}	
	
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Only an error code of 0 is stored; any other fix result is dropped without a
			// message.
			if (amapLocation.getErrorCode() == 0) {
				LatLonPoint startPoint = new LatLonPoint(amapLocation.getLatitude(),
						amapLocation.getLongitude());
                String Citycode = amapLocation.getCityCode();
                SharePrefUitl.saveStringData(context, "Citycode", Citycode);
                // Saves the point's toString form, so whatever reads "startPoint" must parse that
                // same text format.
                SharePrefUitl.saveStringData(context, "startPoint", startPoint.toString());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client, which was created in initView and lives for the whole
		// activity.
		mlocationClient.onDestroy();
	}

	private void initUserImg() {
		// Builds the avatar URL from userID and the same "_header.png" suffix used by the camera,
		// crop save and upload, so a fresh upload shows on the next visit.
		DownImage down = new DownImage("http://203.0.113.10/task/home/header/" + userID + "_header.png");
		down.loadImage(new DownImage.ImageCallBack() {

			@Override
			public void getDrawable(Drawable drawable) {
				img_head.setImageDrawable(drawable);
			}

		});

	}


}
