/*
 * Entry screen of seven buttons, each opening Appoin12 with its own fixed label in the "xingqi"
 * extra, so Appoin12 knows which of the seven entries was chosen. The seven buttons keep this
 * screen open beneath Appoin12. The back and set handlers instead leave for HomeTActivity or
 * SetActivity and finish this screen. Funcs.checkLogin runs on every creation, after the layout is
 * set.
 */
package com.milator.isee1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class Appoin11 extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoin11);
		Funcs.checkLogin(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Consumes the settings item without any action; every other item falls through to the
			// default handling.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void back(View view) {
		Intent intent = null;
		intent = new Intent(this, HomeTActivity.class);
		startActivity(intent);
		// Finishing after the start removes this screen from the back stack, so pressing back in
		// HomeTActivity does not come here again.
		finish();
	}

	public void set(View view) {
		Intent intent = null;
		intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The btnNClk handlers differ only in the label they send; all seven use request code 1, so a
	 * result alone would not tell the buttons apart.
	 */
	public void btn1Clk(View view) {
		Intent intent = new Intent(this, Appoin12.class);
		Bundle bundle = new Bundle();
		bundle.putString("xingqi", "星期一");
		intent.putExtras(bundle);
		// With FLAG_ACTIVITY_CLEAR_TOP, if an Appoin12 is already in the task, the screens above
		// it are closed. With the standard launch mode that instance is also recreated, so it
		// reads the new label.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	public void btn2Clk(View view) {
		Intent intent = new Intent(this, Appoin12.class);
		Bundle bundle = new Bundle();
		bundle.putString("xingqi", "星期二");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	public void btn3Clk(View view) {
		Intent intent = new Intent(this, Appoin12.class);
		Bundle bundle = new Bundle();
		bundle.putString("xingqi", "星期三");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	public void btn4Clk(View view) {
		Intent intent = new Intent(this, Appoin12.class);
		Bundle bundle = new Bundle();
		bundle.putString("xingqi", "星期四");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	public void btn5Clk(View view) {
		Intent intent = new Intent(this, Appoin12.class);
		Bundle bundle = new Bundle();
		bundle.putString("xingqi", "星期五");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	public void btn6Clk(View view) {
		Intent intent = new Intent(this, Appoin12.class);
		Bundle bundle = new Bundle();
		bundle.putString("xingqi", "星期六");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	public void btn7Clk(View view) {
		Intent intent = new Intent(this, Appoin12.class);
		Bundle bundle = new Bundle();
		bundle.putString("xingqi", "星期日");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}
}
