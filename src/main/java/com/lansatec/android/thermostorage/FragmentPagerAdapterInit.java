package com.lansatec.android.thermostorage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 初回起動時のFragmentPagerAdapter
 *
 */
public class FragmentPagerAdapterInit extends FragmentPagerAdapter {
	
	/** 初回起動時に表示する画面の数 */
	private int pageCount = 3;

	/**
	 * 初回起動画面のViewPagerアダプター
	 * このアダプターとViewPagerと連携し、初回画面を作成する。
	 * 初回画面３枚
	 *
	 * @param fm　フラグメントマネージャー
	 */
	public FragmentPagerAdapterInit(FragmentManager fm) {
		super(fm);
	}

	/**
	 * ViewPagerに出す画面を作成する。
	 * Fragmentを作成する。
	 *
	 * @return 初回画面(３枚)を作成したFragmentを返す。
	 */
	@Override
	public Fragment getItem(int position) {
		// ViewPager positions start at 0 and FragmentInit pages start at 1, so position 0 becomes
		// page 1.
		return FragmentInit.newInstance(position + 1);
	}

	/**
	 * 作成する画面の数を返す。
	 *
	 * @return ３枚
	 */
	@Override
	public int getCount() {
		// Must not be larger than the pages FragmentInit can inflate; page 4 would get a null
		// view.
		return pageCount;
	}

	/**
	 * ページタイトルを返す。
	 *
	 * @param position
	 * @return
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return String.valueOf(position + 1);
	}

}
