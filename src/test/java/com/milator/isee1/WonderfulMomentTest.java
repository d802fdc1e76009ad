/*
 * Walks the album pages: the top album list, a sub-album list shown two per row, and a photo grid.
 * It checks the labels each row shows and the extras each tap passes on. rows() waits until the
 * list has children and the first row's listimg1 has a drawable; the local tap() clicks a given
 * view and returns the screen it started.
 */
package com.milator.isee1;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class WonderfulMomentTest extends AppTestBase {

	/** Waits until the list shows rows with their first image, then lays it out. */
	private static ListView rows(Activity page) {
		ListView list = (ListView) page.findViewById(R.id.homeworkafterclass_listView);
		waitUntil(() -> list.getChildCount() > 0
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.listimg1)).getDrawable() != null);
		return list;
	}

	private static Intent tap(Activity page, View view) {
		view.performClick();
		return nextPage(page);
	}

	@Test
	public void albumsOpenSubAlbumsTwoPerRowOrPhotosAndBackClimbs() {
		loggedIn("13800000001", "student", "dev-s1");
		WonderfulMomentActivity top = open(WonderfulMomentActivity.class);
		ListView list = rows(top);
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("2015汇报演出", text(first, R.id.listtext1));
		assertEquals("7次", text(first, R.id.listtext3));
		assertEquals("1次", text(first, R.id.listtext4));
		// Album 501 has sub-albums and opens WonderfulMomentContent1Activity, while album 502
		// opens the photo grid directly and passes its name.
		list.performItemClick(first, 0, 0);
		Intent sub = nextPage(top);
		assertEquals("WonderfulMomentContent1Activity", pageOf(sub));
		assertEquals("501", sub.getStringExtra("idx"));
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent photos = nextPage(top);
		assertEquals("WonderfulMomentContentActivity", pageOf(photos));
		assertEquals("502", photos.getStringExtra("idx"));
		assertEquals("春季郊游", photos.getStringExtra("namex"));

		WonderfulMomentContent1Activity albums = open(WonderfulMomentContent1Activity.class, "idx", "501", "namex",
				"2015汇报演出");
		View row = rows(albums).getChildAt(0);
		// Two sub-albums share one row, and the second one's image, listimg2, opens album 512.
		assertEquals(1, rows(albums).getChildCount());
		assertEquals("第一场", text(row, R.id.selimg1));
		assertEquals("第二场", text(row, R.id.selimg2));
		Intent second = tap(albums, row.findViewById(R.id.listimg2));
		assertEquals("WonderfulMomentContentActivity", pageOf(second));
		assertEquals("512", second.getStringExtra("idx"));
		tap(albums, "返回");
		assertEquals("WonderfulMomentActivity", pageOf(nextPage(albums)));

		WonderfulMomentContentActivity grid = open(WonderfulMomentContentActivity.class, "idx", "511", "namex", "第一场");
		row = rows(grid).getChildAt(0);
		assertEquals("开场舞", text(row, R.id.selimg1));
		assertEquals("独舞", text(row, R.id.selimg2));
		Intent photo = tap(grid, row.findViewById(R.id.listimg2));
		assertEquals("WonderfulMomentContent2Activity", pageOf(photo));
		assertEquals("602", photo.getStringExtra("idx"));
		// The single-photo screen receives the photo idx, the album idx1 and the album name, the
		// same values its back button later sends.
		assertEquals("511", photo.getStringExtra("idx1"));
		assertEquals("第一场", photo.getStringExtra("namex"));
	}
}
