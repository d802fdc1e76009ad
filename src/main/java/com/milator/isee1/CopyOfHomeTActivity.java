/*
 * Home page whose buttons each open another screen through Funca.jump, with two BadgeView counters
 * on the "my" and "excellent" images. onCreate sends users whose getUsr entry at index 1 is
 * "student" to HomeActivity, then still builds this page.
 */
package com.milator.isee1;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class CopyOfHomeTActivity extends ActionBarActivity {
	BadgeView badge;
	BadgeView badge1;
	ImageView homemy;
	ImageView homeexcellent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This check runs before super.onCreate and does not return, so the layout below is set
		// even after the jump.
		if (Funcs.getUsr(this)[1].equals("student")) {
			Funca.jump(this, HomeActivity.class);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_t);
		Funcs.checkLogin(this);

		homemy=(ImageView) findViewById(R.id.homemy);
		homeexcellent=(ImageView) findViewById(R.id.homeexcellent);
		
		// Created with "0" but stays hidden until the first my() tap.
		badge = new BadgeView(this, homemy);
		badge.setText("0");
		
		// Shown at once in the top-left corner with a margin of 15 and a green background.
		badge1 = new BadgeView(this, homeexcellent);
		badge1.setText("123");
		badge1.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
		badge1.setBadgeMargin(15);
		badge1.setBadgeBackgroundColor(Color.parseColor("#A4C639"));
		badge1.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void headline(View arg0) {
		jump(HeadlineActivity.class);
	}

	public void my(View arg0) {
		// The first tap only shows the badge; later taps call increment(1) before jumping.
		if (badge.isShown()) {
			badge.increment(1);
		} else
			badge.show();

		jump(PxspActivity.class);
	}

	public void excellent(View arg0) {
		// A 1000 ms bounce slide from 100 px to the left, passed to the badge's toggle.
		TranslateAnimation anim = new TranslateAnimation(-100, 0, 0, 0);
		anim.setInterpolator(new BounceInterpolator());
		anim.setDuration(1000);
		badge1.toggle(anim, null);

		jump(HomeworkTAfterclassActivity.class);
	}

	public void homework(View arg0) {
		jump(GAppoin12.class);
	}

	public void wonderful(View arg0) {
		jump(WonderfulMomentActivity.class);
	}

	public void set(View arg0) {
		jump(SetActivity.class);
	}

	public void test(View arg0) {
		jump(Appoin11.class);
	}

	public void jcspsx(View arg0) {
		jump(JcspsxActivity.class);
	}
	/**
	 * Opens BofangActivity with a fixed video under "pic", the same extra key BofangYulanActivity
	 * reads as its path.
	 */
	public void test1(View arg0) {
		Intent intent = new Intent(this, BofangActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("pic",
				"http://203.0.113.1:80/isee/admin/fileadmin/upfile/1432786279336.mp4");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}
	

	/**
	 * Every button handler goes through here, passing this activity to Funca.jump.
	 */
	public void jump(Class newpage) {
		Funca.jump(this, newpage);
	}

}
