/*
 * Sizes a footer whose two image buttons are pinned to the left and right edges. It uses the same
 * height rule as the other footer: 115/720 of the width, times 0.6 in landscape.
 */
package com.lansatec.android.thermostorage;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * マルチデバイス使用時デバイス単体時のフッター部分のレイアウト
 */
public class LayoutFooterSingle extends FrameLayout {

	/**　コンストラクター */
	public LayoutFooterSingle(Context context) {
		super(context);
	}

	/**　コンストラクター */
	public LayoutFooterSingle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** レイアウトの作成 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		//Modeとsizeの取得
		int size;
		int modeOld = MeasureSpec.getMode(heightMeasureSpec);

		size = MeasureSpec.getSize(widthMeasureSpec);
		size = size * 115 / 720;

		// ウィンドウサイズに対する割合
		double windowRate = 1.0;
		// 横向きの場合
		if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			windowRate = 0.6;
		}
		else{
			windowRate = 1.0;
		}
		size *= windowRate;

		// 各ボタンのパラメータ
		FrameLayout.LayoutParams lPLeft = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, size);
		// WRAP_CONTENT width with left gravity keeps this button at its natural width against the
		// left edge. The right button uses the same params with right gravity.
		lPLeft.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		// 各ボタンへパラメータをセット
		ImageView footerManualThermo = (ImageView)findViewById(R.id.footerManualThermo);
		// Horizontal padding is size / 6 and vertical padding is size / 10. For a 720-pixel-wide
		// portrait footer, size is 115, which gives 19 and 11.
		footerManualThermo.setPadding(size / 6, size / 10, size / 6, size / 10);
		footerManualThermo.setLayoutParams(lPLeft);

		// パラメータセット
		FrameLayout.LayoutParams lPRight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, size);
		lPRight.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

		// 各ボタンへパラメータをセット
		ImageView footerSetting = (ImageView)findViewById(R.id.footerSetting);
		footerSetting.setPadding(size / 6, size / 10, size / 6, size / 10);
		footerSetting.setLayoutParams(lPRight);

		//　sizeの大きさをセットする。
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, modeOld);

		// Only the height spec has been replaced; the width spec reaches FrameLayout's measure
		// unchanged.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
