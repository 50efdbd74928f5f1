/*
 * Builds one page of the first-launch pager, picking the layout from the page number that
 * newInstance stores in the fragment's arguments. The start button on page 3 records in the
 * default SharedPreferences that first launch is done. It then closes the hosting activity and
 * opens ActivityHome.
 */
package com.lansatec.android.thermostorage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * 初回起動時のViewPagerで使用するFragment
 *
 */
public class FragmentInit extends Fragment {

	// ページインデックスのキー
	private static final String ARG_PAGE = "pagePosition";

	/**
	 * インスタンス生成する。
	 * ArgumentsにページNoを追加する。
	 *
	 * @param page ページNo
	 * @return param1 ArgumentにページNoを追加。
	 */
	public static FragmentInit newInstance(int page) {
		FragmentInit fragment = new FragmentInit();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		// The page number must be supplied this way, because onCreateView reads it back from the
		// arguments.
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * コンストラクター
	 */
	public FragmentInit() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = null;

		// 各ページ
		if( getArguments().getInt(ARG_PAGE) == 1){
			// Page numbers other than 1, 2 or 3 leave view null, and null is returned.
			view = inflater.inflate(R.layout.fragment_first, null);					// 1ページ目のレイアウトをセット
		}else if( getArguments().getInt(ARG_PAGE) == 2) {
			view = inflater.inflate(R.layout.fragment_second, null);					// 2ページ目のレイアウトをセット
		}else if( getArguments().getInt(ARG_PAGE) == 3) {
			view = inflater.inflate(R.layout.fragment_third, null);					// 3ページ目のレイアウトをセット
			// 動作設定ボタン
			view.findViewById(R.id.initStart).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 初回起動処理完了
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = preferences.edit();
					// The string "1" under the key "initFlg" marks the first launch as completed.
					// apply() saves it asynchronously.
					editor.putString("initFlg", "1");		// 初回起動完了
					editor.apply();


					// メイン画面へ
					getActivity().finish();
					Intent intent = new Intent(getActivity(), ActivityHome.class);		// ActivityHome画面
					startActivity(intent);										// 画面切り替え
				}
			});
		}

		return view;
	}
}
