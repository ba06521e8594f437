/*
 * Phone number editor: MainChangeUserActivity configured to read the "PhoneNumble" extra, post it
 * as "telephone" and return it as "mPhoneNumble".
 */
package com.norrilia.andthecow;

import com.norrilia.andthecow.url.Mypath;

/**
 * 修改手机号：新号码放在 "mPhoneNumble" 里返回。
 */
public class MainChangeTelePhoneActivity extends MainChangeUserActivity {

	public MainChangeTelePhoneActivity() {
		super(R.layout.activity_change_tel, R.id.et_phone, "PhoneNumble", "telephone",
				Mypath.updateUserphone_url, "mPhoneNumble", "手机号不能为空");
	}
}
