/*
 * Draws a count badge, a red rounded label with white bold text, over one corner of another view.
 * The constructor places it in a FrameLayout together with the target and keeps it hidden. show()
 * then applies the corner and margin chosen by the setters and makes it visible, and toggle()
 * switches between shown and hidden.
 */
package com.milator.isee1;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/** 角标：盖在目标控件一角的小圆底数字 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	/**
	 * One of the POSITION_ constants; show() draws any other value at the top right.
	 */
	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMargin = 5;
	private GradientDrawable badgeBg = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(12);
		setPadding(12, 2, 12, 2);
		badgeBg.setCornerRadius(30);
		badgeBg.setColor(Color.RED);
		setBackgroundDrawable(badgeBg);
		setVisibility(View.GONE);
		// 按钮自带抬高（按下时更高），角标抬得比它高才画在它上面
		ViewCompat.setElevation(this, 8 * getResources().getDisplayMetrics().density);

		// 目标放进一个FrameLayout，角标盖在它上面
		ViewGroup parent = (ViewGroup) target.getParent();
		// The target must already have a parent; when that parent is a FrameLayout, the badge is
		// simply added beside the target.
		if (parent instanceof FrameLayout) {
			// 目标已有的角标由这个新的代替（列表行重用时不叠加）
			for (int i = parent.getChildCount() - 1; i >= 0; i--) {
				if (parent.getChildAt(i) instanceof BadgeView) {
					parent.removeViewAt(i);
				}
			}
			parent.addView(this);
		} else {
			// Otherwise a new FrameLayout takes the target's place at the same index with the
			// target's layout params, and the target fills it.
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			container.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			container.addView(this);
			parent.addView(container, index, lp);
		}
	}

	/**
	 * The setters take effect on the next show(), which builds the layout params.
	 */
	public void setBadgePosition(int position) {
		badgePosition = position;
	}

	public void setBadgeMargin(int margin) {
		badgeMargin = margin;
	}

	public void setBadgeBackgroundColor(int color) {
		badgeBg.setColor(color);
	}

	public void show() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
		}
		// badgeMargin is in pixels, 5 by default, applied on all four sides.
		lp.setMargins(badgeMargin, badgeMargin, badgeMargin, badgeMargin);
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}

	public int increment(int offset) {
		// Adds offset to the number now shown, e.g. text "3" with offset 2 shows and returns 5; a
		// negative offset counts down.
		int n = Func.stringtoint(getText().toString()) + offset;
		setText(Integer.toString(n));
		return n;
	}

	/**
	 * Either animation may be null; hiding sets GONE right after starting animOut, and showing
	 * goes through show() so the position is applied first.
	 */
	public void toggle(Animation animIn, Animation animOut) {
		if (getVisibility() == View.VISIBLE) {
			if (animOut != null) {
				startAnimation(animOut);
			}
			setVisibility(View.GONE);
		} else {
			show();
			if (animIn != null) {
				startAnimation(animIn);
			}
		}
	}
}
