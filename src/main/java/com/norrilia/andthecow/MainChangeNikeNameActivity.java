/*
 * Nickname editor: MainChangeUserActivity configured to read the "Nickname" extra, post it as
 * "nickname" and return it as "mNikeName".
 */
package com.norrilia.andthecow;

import com.norrilia.andthecow.url.Mypath;

/**
 * 修改昵称：新昵称放在 "mNikeName" 里返回。
 */
public class MainChangeNikeNameActivity extends MainChangeUserActivity {

	public MainChangeNikeNameActivity() {
		super(R.layout.activity_change_nike_name, R.id.et, "Nickname", "nickname",
				Mypath.updateUserNikeName_url, "mNikeName", "昵称不能为空");
	}
}
