/*
 * Sizes a footer bar from its own width. The height is 115/720 of the width, scaled by 0.6 in
 * landscape. That height goes to the child image buttons and to the LinearLayout measure.
 */
package com.lansatec.android.thermostorage;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * マルチデバイス使用時のフッター部分のレイアウト
 */
public class LayoutFooter extends LinearLayout {

	/** コンストラクター */
	public LayoutFooter(Context context) {
		super(context);
	}

	/** コンストラクター */
	public LayoutFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** レイアウトの作成 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// ＭｏｄｅとSizeの取得
		int size;
		int modeOld = MeasureSpec.getMode(heightMeasureSpec);

		size = MeasureSpec.getSize(widthMeasureSpec);
		// Example: a width of 1080 gives 1080 * 115 / 720 = 172 with integer division. In
		// landscape 172 * 0.6 = 103.2, which the compound assignment truncates to 103.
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
		LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(0, size);
		// Zero width with equal weight splits the row's width evenly among the three buttons,
		// which share this one params object.
		lP.weight = 1.0f;

		// 各ボタンへパラメータをセット
		ImageView footerHome = (ImageView)findViewById(R.id.footerHome);
		footerHome.setPadding(0, size / 10, 0, size / 10);
		footerHome.setLayoutParams(lP);
		ImageView footerHistory = (ImageView)findViewById(R.id.footerHistory);
		footerHistory.setPadding(0, size / 10, 0, size / 10);
		footerHistory.setLayoutParams(lP);
		ImageView footerSetting = (ImageView)findViewById(R.id.footerSetting);
		footerSetting.setPadding(0, size / 10, 0, size / 10);
		footerSetting.setLayoutParams(lP);

		// パラメータセット
		LinearLayout.LayoutParams lPAlone = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);
		// The footerAutoThermo button spans the full width, left-aligned and vertically centred,
		// at the same height.
		lPAlone.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		ImageView footerAutoThermo = (ImageView)findViewById(R.id.footerAutoThermo);
		footerAutoThermo.setPadding(0, size / 10, 0, size / 10);
		footerAutoThermo.setLayoutParams(lPAlone);

		// The width spec passes through unchanged. Only the height spec is rebuilt, with the
		// computed size and the original mode.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, modeOld);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
