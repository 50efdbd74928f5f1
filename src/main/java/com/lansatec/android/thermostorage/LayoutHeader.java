/*
 * Sizes a header bar from the width it is given, so that its height and everything inside it scale
 * with that width. onMeasure works out a single height, viewHeight, from the width and the screen
 * orientation. It then sets the layout params, text sizes and padding of a centred title group, a
 * left group and a right group. Each group is a text plus an image, found by id. Finally it
 * measures itself with viewHeight as its own height, so these child views must exist in the
 * inflated layout with the types the casts expect.
 */
package com.lansatec.android.thermostorage;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LayoutHeader extends FrameLayout {

	public LayoutHeader(Context context) {
		super(context);
	}

	public LayoutHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the width's size is read; the size in heightMeasureSpec is ignored.
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

		double dRatePortrait = 1;
		double dRateLandscape = 0.6;

		double dRate = 1;

		// An undefined orientation matches no case and keeps dRate at 1, the portrait rate.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			dRate = dRateLandscape;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			dRate = dRatePortrait;
			break;
		case Configuration.ORIENTATION_SQUARE:
			dRate = dRatePortrait;
			break;
		}
		// parentWidth * 104 / 720 is integer division, done before the rate is applied. For a
		// width of 1080 this gives 156 in portrait, and 156 * 0.6 = 93.6, truncated to 93, in
		// landscape.
		double dViewHeight = parentWidth * 104 / 720 * dRate;
		int viewHeight = (int) dViewHeight;

		{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight);
			layoutParams.gravity = Gravity.CENTER;
			((LinearLayout) findViewById(R.id.headerTitleLayout))
					.setLayoutParams(layoutParams);
		}

		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
			layoutParams.gravity = Gravity.CENTER;
			TextView title = ((TextView) findViewById(R.id.headerTitle));
			// The size is set in raw pixels, so it follows viewHeight rather than the user's font
			// scale: floor(156 / 2.5) = 62 px.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) Math.floor(viewHeight / 2.5));
			title.setGravity(Gravity.CENTER);
			title.setLayoutParams(layoutParams);
		}

		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, viewHeight / 2);
			layoutParams.gravity = Gravity.CENTER;
			((ImageView) findViewById(R.id.headerTitleImage))
					.setLayoutParams(layoutParams);
		}

		{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight);
			layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			LinearLayout left = (LinearLayout) findViewById(R.id.headerLeftLayout);
			left.setLayoutParams(layoutParams);
			// Integer division: 156 / 4 gives 39 px on each side and none above or below.
			int padding = viewHeight/4;
			left.setPadding(padding, 0, padding, 0);

		}

		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight);
			layoutParams.gravity = Gravity.CENTER;
			TextView left = ((TextView) findViewById(R.id.headerLeftText));
			// The side texts are smaller than the title: floor(156 / 3.5) = 44 px.
			left.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) Math.floor(viewHeight / 3.5));
			left.setGravity(Gravity.CENTER);
			left.setLayoutParams(layoutParams);
		}

		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight / 3);
			layoutParams.gravity = Gravity.CENTER;
			((ImageView) findViewById(R.id.headerLeftImage))
					.setLayoutParams(layoutParams);
		}

		{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight);
			layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			LinearLayout right = (LinearLayout) findViewById(R.id.headerRightLayout);
			right.setLayoutParams(layoutParams);
			int padding = viewHeight/4;
			right.setPadding(padding, 0, padding, 0);
		}

		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight);
			layoutParams.gravity = Gravity.CENTER;
			TextView left = ((TextView) findViewById(R.id.headerRightText));
			left.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) Math.floor(viewHeight / 3.5));
			left.setGravity(Gravity.CENTER);
			left.setLayoutParams(layoutParams);
		}

		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, (int)(viewHeight / 1.25));
			layoutParams.gravity = Gravity.CENTER;
			((ImageView) findViewById(R.id.headerRightImage))
					.setLayoutParams(layoutParams);
		}

		// The incoming height mode is kept but its size is replaced with viewHeight, so the
		// header's own height is the computed one.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				viewHeight, MeasureSpec.getMode(heightMeasureSpec)));
	}

}
