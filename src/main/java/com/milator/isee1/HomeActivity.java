/*
 * Student home page: checks the login and sends each button tap to its page through jump, which
 * calls Funca.jump.
 */
package com.milator.isee1;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/** 学员首页 */
public class HomeActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 老师转到老师首页
		if (Funcs.getUsr(this)[1].equals("teacher")) {
			Funca.jump(HomeActivity.this, HomeTActivity.class);
		}
		// The role check on getUsr(this)[1] runs before super.onCreate, and the student layout is
		// still set after that jump call.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);

		Funcs.checkLogin(this);
	}

	// 头条点击
	public void headline(View view) {
		jump(HeadlineActivity.class);
	}

	public void homework(View view) {
		jump(HomeworkAfterclassActivity.class);
	}

	public void excellent(View view) {
		jump(HomeworkPastActivity.class);
	}

	public void wonderful(View view) {
		jump(WonderfulMomentActivity.class);
	}

	// 软件设置点击
	public void set(View view) {
		jump(SetActivity.class);
	}

	public void jump(Class newpage) {
		Funca.jump(HomeActivity.this, newpage);
	}

}
