/*
 * Shows one device's transfer destination as a three-row single-choice list and saves the choice.
 * ready() reads the device address from the launching Intent, looks up the device name in
 * TableDevice and the saved choice in TableTransfer, and then fills the SettingList adapter with
 * three rows whose checked flags mirror that choice. Tapping a row checks it and unchecks the
 * others. The header's right button passes the checked row's 1-based index as a string to
 * setting(), which writes it for the address and closes the screen after a confirmation dialog.
 * Header and footer views share onTouch for a pressed highlight.
 */
package com.lansatec.android.thermostorage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 転送 画面(デバイス単体)
 */
public class ActivityTransferSingle extends Activity implements View.OnTouchListener {
    /** ヘッダ部分　タイトル */
    private TextView headerTitle;
    /** ヘッダ部分　タイトル　イメージ */
    private ImageView headerTitleImage;
    /** ヘッダ部分　左　レイアウト */
    private LinearLayout headerLeft;
    /** ヘッダ部分　左　テキスト */
    private TextView headerLeftText;
    /** ヘッダ部分　左　イメージ */
    private ImageView headerLeftImage;
    /** ヘッダ部分　右　レイアウト */
    private LinearLayout headerRight;
    /** ヘッダ部分　右　テキスト */
    private TextView headerRightText;
    /** ヘッダ部分　右　イメージ */
    private ImageView headerRightImage;
    /** 名称 */
    private TextView deviceName;
    /** 設定用リスト */
    private SettingList settingList;
    /** リスト */
    private ListView listView = null;

    /** DB テーブルTransfer */
    private TableTransfer databaseTransfer;
    /** DB テーブルTableDevice */
    private TableDevice databaseDevice;
    /** フッターのマイデロゴボタン */
    private ImageView footerHome;
    /** フッターの履歴ボタン */
    private ImageView footerHistory;
    /** フッターの設定ボタン */
    private ImageView footerSetting;

    /** アドレス */
    private String address;
    /** デバイス名称 */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ready(), because ready() looks up every view with
        // findViewById.
        setContentView(R.layout.activity_transfer_single);
        ready();
    }

    /**
     * データ送り
     * DBにデバイス更新をする。
     *
     * @param selectData 選択したデータ
     */
    private void setting(String selectData) {
        // DB　テーブルTransferに接続しデバイス情報更新
        String index[] = {address, selectData};
        // The array holds the address first and then the value. selectData is "1", "2" or "3", the
        // same strings ready() matches when it reads the setting back.
        databaseTransfer.updateWhereAddress(index);

        // 送信が完了したことを伝える
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.transfer_title))
                .setMessage(getString(R.string.transfer_message_success))
                .setCancelable(false) //キャンセル禁止にする
                .setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog cannot be dismissed with Back or an outside tap, so the
                        // screen closes only after the user presses OK.
                        dialog.cancel();
                        ActivityTransferSingle.this.finish();

                    }
                })
                .show();
    }

    /**
     * 起動時処理
     */
    private void ready() {
        // TableTransfer クラス
        databaseTransfer = new TableTransfer(this);
        // TableDevice クラス
        databaseDevice = new TableDevice(this);

        /** デバイスアドレス */
        address = (String)getIntent().getExtras().get("deviceAddress");		//選択したデバイスアドレスを受け取る

        //デバイスの情報を取得する
        String delDev[] = databaseDevice.selectWhereAddress(address);

        // Index 1 of the returned row holds the name shown on screen. finish() only asks the
        // system to close the activity, so the rest of ready() still runs after it.
        if(delDev != null) {
            // TableDevice にデータがある時
            name = delDev[1];
        } else {
            //戻す
            finish();
        }

        /** ヘッダ部分　タイトル */
        headerTitle = (TextView)findViewById(R.id.headerTitle);
        /** ヘッダ部分　タイトル イメージ */
        headerTitleImage = (ImageView)findViewById(R.id.headerTitleImage);
        /** ヘッダ部分　左　レイアウト */
        headerLeft = (LinearLayout)findViewById(R.id.headerLeftLayout);
        /** ヘッダ部分　左　テキスト */
        headerLeftText = (TextView)findViewById(R.id.headerLeftText);
        /** ヘッダ部分　左　イメージ */
        headerLeftImage = (ImageView)findViewById(R.id.headerLeftImage);
        /** ヘッダ部分　右　レイアウト */
        headerRight = (LinearLayout)findViewById(R.id.headerRightLayout);
        /** ヘッダ部分　右　テキスト */
        headerRightText = (TextView)findViewById(R.id.headerRightText);
        /** ヘッダ部分　右　イメージ */
        headerRightImage = (ImageView)findViewById(R.id.headerRightImage);
        /** デバイス名称 */
        deviceName = (TextView)findViewById(R.id.divName);
        /** ボタン マイデロゴボタン */
        footerHome = (ImageView)findViewById(R.id.footerHome);
        /** 履歴ボタン */
        footerHistory = (ImageView)findViewById(R.id.footerHistory);
        /** 設定ボタン */
        footerSetting = (ImageView)findViewById(R.id.footerSetting);
        //　設定ボタンの画像をセットする
        footerSetting.setImageResource(R.drawable.settei01);

        // デバイス名表示
        deviceName.setText(name);
        // ヘッダ部分　タイトル
        headerTitle.setText(R.string.transfer_title);
        // ヘッダ部分　アイコン 送信アイコン
        headerTitleImage.setVisibility(View.VISIBLE);
        headerTitleImage.setImageResource(R.drawable.h_sendbox);
        // ヘッダ部分　左　キャンセル
        headerLeftText.setText(R.string.text_cancel);
        // ヘッダ部分　右　完了
        headerRightText.setText(R.string.text_complete);
        //　左右の画像を見えなくする。
        headerLeftImage.setVisibility(View.GONE);
        headerRightImage.setVisibility(View.GONE);


        // ヘッダー　左右タッチで変化
        //　リスナーをセットする
        headerLeft.setOnTouchListener(this);
        // The same onTouch handler darkens each of these views while it is pressed. It returns
        // false, so the click listeners set below still receive the tap.
        headerRight.setOnTouchListener(this);
        footerHome.setOnTouchListener(this);

        footerHistory.setOnTouchListener(this);
        footerSetting.setOnTouchListener(this);

        // キャンセルが押される
        headerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 完了が押される
        headerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 選択されたデータを保存する。
                for(int i = 0; i < settingList.infoList.size(); i++) {
                    // The loop stops at the first checked row, so at most one value is saved. The
                    // row index plus one gives the stored value, so the second row gives "2". If
                    // no row is checked, nothing is written and the screen stays open.
                    if(settingList.infoList.get(i).getChecked()) {
                        // 選択されている送信先を保存し、設定完了する
                        setting(String.valueOf(i + 1));
                        break;
                    }
                }
            }
        });

        // フッター マイデロゴ
        footerHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTransferSingle.this, ActivityHome.class);
                startActivity(intent);							// 画面切り替え
            }
        });

        // 履歴
        footerHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTransferSingle.this, ActivityHistory.class);
                startActivity(intent);							// 画面切り替え
            }
        });

        // フッター設定
        footerSetting.setOnClickListener(new View.OnClickListener() {
            // Tapping the settings button does nothing on this screen. Above, only its icon is
            // set.
            @Override
            public void onClick(View v) {
            }
        });

        //　選択するデータリストを作成して設置する。
        listView = (ListView) findViewById(R.id.devlist);
        // The adapter is created here because the item click listener below refers to it. It is
        // attached to the ListView further down, after its rows are cleared.
        settingList = new SettingList(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This gives the list radio-button behaviour: after any tap, only the tapped
                // position is checked.
                for(int cnt = 0; cnt < settingList.infoList.size(); cnt++) {
                    if(position == cnt) {
                        // 選択されたポジションがtrueそれ以外はfalseにする。
                        settingList.infoList.get(cnt).setChecked(true);
                    }
                    else {
                        // 選択されていないデータ
                        settingList.infoList.get(cnt).setChecked(false);
                    }

                }
                // Without this call the ListView would keep drawing the old check images.
                settingList.notifyDataSetChanged();
            }
        });



        // データで設定データを受け取る
        boolean a = true;
        boolean b = false;
        boolean c = false;
        // With no stored row for this address, the defaults stay a = true and b = c = false, so
        // the first option starts checked. Otherwise index 1 of the row picks the option.
        String[] getSendSetting = databaseTransfer.selectWhereAddress(address);
        // a,b,cのいずれかを選択する。
        if(getSendSetting != null) {
            if(getSendSetting[1].equals("1")) {
                a = true;
                b = false;
                c = false;
            }
            else if(getSendSetting[1].equals("2")) {
                a = false;
                b = true;
                c = false;
            }
            else if(getSendSetting[1].equals("3")) {
                a = false;
                b = false;
                c = true;
            }
            else {
                // 該当なしの場合は何も選択しない
                a = false;
                b = false;
                c = false;
            }
        }
        // リストを消去する
        settingList.DeleteAllItem();
        // リストを有効化する
        listView.setAdapter(settingList);
        // リストにtrue,falseを登録する
        settingList.addSettingInfo(a, getString(R.string.transfer_name_a_) + getString(R.string.transfer_name_a));
        // Rows are added in a, b, c order, so positions 0, 1 and 2 match the stored values "1",
        // "2" and "3" used by the Complete handler. They are added after setAdapter, which is why
        // notifyDataSetChanged follows.
        settingList.addSettingInfo(b, getString(R.string.transfer_name_b_) + getString(R.string.transfer_name_b));
        settingList.addSettingInfo(c, getString(R.string.transfer_name_c_) + getString(R.string.transfer_name_c));
        // リストを表示
        settingList.notifyDataSetChanged();


        // フッター マイデロゴ
        footerHome.setOnClickListener(new View.OnClickListener() {
            // These listeners replace the footerHome and footerHistory listeners registered
            // earlier in ready(), because a view keeps only its last OnClickListener. They open
            // the same screens as before.
            @Override
            public void onClick(View v) {
                //マイデバイス画面へ
                Intent intent = new Intent(ActivityTransferSingle.this, ActivityHome.class);
                startActivity(intent);							// 画面切り替え
            }
        });

        // フッター 履歴
        footerHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //履歴画面へ
                Intent intent = new Intent(ActivityTransferSingle.this, ActivityHistory.class);
                startActivity(intent);							// 画面切り替え
            }
        });

    }

    /**
     * ヘッダータッチの変化
     */
    public boolean onTouch(View v, MotionEvent event) {
        // Masking with ACTION_MASK strips the pointer-index bits from the action code before it is
        // compared.
        Resources resources = getResources();
        //イベントを取得
        switch(event.getAction() & MotionEvent.ACTION_MASK){
            // 押下時
            case MotionEvent.ACTION_DOWN:			// 1点目が触れた
                v.setBackgroundColor(resources.getColor(R.color.alphaBlack));
                break;

            // 押し上げ
            case MotionEvent.ACTION_UP:			// 1点目が離れた
                v.setBackgroundColor(resources.getColor(R.color.alpha));
                break;
            case MotionEvent.ACTION_CANCEL:   // タッチは他のViewで処理された場合
                // CANCEL also restores the background, so a press that a parent takes over does
                // not leave the view dark.
                v.setBackgroundColor(resources.getColor(R.color.alpha));
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // and the OnClickListeners fire.
        return false;
    }

    /** リストADAPTER */
    private class SettingList extends BaseAdapter {

        /** 選択データのリスト */
        private List<SettingInfo> infoList;
        /** コンテキスト */
        private Context context;

        /**
         * コンストラクター
         *
         * @param context コンテキスト
         */
        private SettingList(Context context) {
            this.context = context;
            infoList = new ArrayList<SettingInfo>();
        }

        /**
         * 選択データを追加する。
         *
         * @param checked 選択
         * @param msg メッセージ
         */
        public void addSettingInfo(boolean checked, String msg)
        {
            // Rows are appended in call order, and that order is their list position.
            infoList.add(new SettingInfo(checked, msg));
        }
        /**
         * データ数を確認する。
         */
        @Override
        public int getCount() {
            return infoList.size();
        }
        /**
         * データのインスタンスを取得する。
         */
        @Override
        public Object getItem(int position) {
            return infoList.get(position);
        }
        /**
         * データのポジションからIDに置き換える。
         */
        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so the id passed to onItemClick equals position.
            return position;
        }
        /**
         * 該当のリストの各画面を作成する。
         * @param position データの参照する番号
         * @param convertView 該当のリストが入る。
         * @param parent 親のView
         * @return 作成した画面を返す。
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // row_transfer_singleのレイアウトを設定する。
            if(convertView == null){
                // A row is inflated only when the ListView passes no recycled view to reuse.
                LayoutInflater li = ( LayoutInflater )getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                convertView = li.inflate( R.layout.row_transfer_single,null );

            }
            // 該当のリストのデータの表示を作成する。
            SettingInfo dataList = infoList.get(position);
            // チェック画像を選択する。
            ImageView transferCheck = (ImageView)convertView.findViewById(R.id.transferCheck);
            // Both the check image and the text are set on every call, because a recycled
            // convertView still shows the previous row's state.
            if(dataList.getChecked())
                transferCheck.setImageResource(R.drawable.check_btn);
            else
                transferCheck.setImageResource(R.drawable.check_blanc_btn);
            // 選んでいるデータを表示
            TextView transferName = (TextView)convertView.findViewById(R.id.transferName);
            transferName.setText(dataList.getName());

            return convertView;
        }

        /**
         * リストを削除するする。
         */
        public void DeleteAllItem(){
            // This clears the rows without notifying the ListView. ready() attaches and fills the
            // adapter afterwards and then notifies.
            infoList.clear();
        }
        /** リストのデータ */
        private class SettingInfo
        {
            /** 選択したかどうか */
            private boolean checked;
            /** データ内容 */
            private final String name;

            /**
             * 選択データのクラス コンストラクター
             *
             * @param checked 選択
             * @param name データ内容
             */
            private SettingInfo(boolean checked, String name)
            {
                this.checked = checked;
                this.name = name;
            }

            /**
             * 選択データを参照する。
             */
            private boolean getChecked()
            {
                return checked;
            }

            /**
             * 選択データの設置をする。
             */
            private void setChecked(boolean checked)
            {
                // This only changes the flag. The caller must call notifyDataSetChanged for the
                // check image to update.
                this.checked = checked;
            }

            /**
             * 選択データの文字の取得する。
             */
            private String getName()
            {
                return name;
            }
        }

    }

}
