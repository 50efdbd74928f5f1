/*
 * Lists the transfer destinations and opens the detail screen for the one tapped. ready builds a
 * SettingList adapter, binds it to the ListView and fills it from string resources according to
 * the phase resource. A tap reads the entry at that position and passes its code to
 * ActivityTransferAllDetail as the "code" extra. The header back area closes the screen, the home
 * and log tabs open their activities on top of it, and the settings tab is marked current and does
 * nothing. onTouch only tints pressed views and lets the click go through.
 */
package com.lansatec.android.thermostorage;

import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 転送先一覧
 */
public class ActivityTransferAll
    extends Activity
    implements View.OnTouchListener
{
    /**
     * ヘッダー部分タイトルテキスト
     */
    private TextView headerTitle;

    /**
     * ヘッダー部分タイトル画像
     */
    private ImageView headerTitleImage;

    /**
     * ヘッダー部分戻るレイアウト
     */
    private LinearLayout headerLeft;

    /**
     * ヘッダー部分の戻るメッセージ
     */
    private TextView headerLeftText;

    /**
     * ヘッダー部分進むレイアウト
     */
    private LinearLayout headerRight;

    /**
     * フッダーメニュー（ホーム）画像
     */
    private ImageView footerHome;

    /**
     * フッダーメニュー（ログ）画像
     */
    private ImageView footerHistory;

    /**
     *フッダーメニュー（設定）画像
     */
    private ImageView footerSetting;

    /**
     * リスト本体
     */
    private ListView listView = null;

    /**
     * 交信情報
     */
    private SettingList settingList;

    /**
     * onCreate
     * @param savedInstanceState (refer to android developer page)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_all);
        //readyメソッドを呼び出す
        ready();
    }

    /**
     * ready
     */
    private void ready()
    {
        // ＩＤ接続
        headerTitle = (TextView)findViewById(R.id.headerTitle);
        headerTitleImage = (ImageView)findViewById(R.id.headerTitleImage);
        headerLeft = (LinearLayout)findViewById(R.id.headerLeftLayout);
        headerLeftText = (TextView)findViewById(R.id.headerLeftText);
        headerRight = (LinearLayout)findViewById(R.id.headerRightLayout);
        footerHome = (ImageView)findViewById(R.id.footerHome);
        footerHistory = (ImageView)findViewById(R.id.footerHistory);
        footerSetting = (ImageView)findViewById(R.id.footerSetting);
        // The settings tab is shown as the current one by its image.
        footerSetting.setImageResource(R.drawable.settei01);

        // ヘッダー部分処理
        headerTitle.setText(R.string.transfer_title);
        headerTitleImage.setVisibility(View.VISIBLE);
        headerTitleImage.setImageResource(R.drawable.h_sendbox);
        headerLeftText.setText(R.string.text_return);
        // The forward area has no use here, and GONE removes its space from the header.
        headerRight.setVisibility(View.GONE);
        headerLeft.setOnTouchListener(this);
        footerHome.setOnTouchListener(this);
        footerHistory.setOnTouchListener(this);
        footerSetting.setOnTouchListener(this);

        // 戻る
        headerLeft.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // 戻る処理
                finish();
            };
        });

        // ホーム
        footerHome.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(
                    ActivityTransferAll.this, ActivityHome.class);
                startActivity(intent);
            };
        });
        // ログ
        footerHistory.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(
                    ActivityTransferAll.this, ActivityHistory.class);
                startActivity(intent);
            };
        });
        // 選定中
        footerSetting.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                return;
            };
        });

        //リスト
        listView = (ListView)findViewById(R.id.devlist);
        // The adapter starts empty; the item listener below reads its list at tap time, not when
        // it is registered.
        settingList = new SettingList(this);

        // アイテム選択時
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // position indexes infoList directly, which works because getView draws infoList in
            // the same order. Example: when phase is not "1", tapping the second row sends
            // transfer_code_b.
            @Override
            public void onItemClick(
                AdapterView<?> adapterView,
                View view,
                int position,
                long id)
            {
                //選択されたアイテムのコード
                SettingList.SettingInfo selinfo =
                    settingList.infoList.get(position);

                String selitem = selinfo.getCode();

                Intent intent = new Intent(
                    ActivityTransferAll.this, ActivityTransferAllDetail.class);

                // The detail screen reads this "code" extra to choose its fields and preference
                // keys, and it needs the extra to be present.
                intent.putExtra("code", selitem);

                startActivity(intent);
            }
        });

        settingList.DeleteAllItem();
        // リストビューにセット
        listView.setAdapter(settingList);
        // Only a phase value of exactly "1" gives a single row: the b destination, labelled with
        // the a_ prefix. Any other value gives three rows, a, b and c, each labelled with its
        // prefix plus its name.
        if (getString(R.string.phase).equals("1")) {
            settingList.addSettingInfo(
                getString(R.string.transfer_name_a_) +
                getString(R.string.transfer_name_b),
                getString(R.string.transfer_code_b));
        } else {
            settingList.addSettingInfo(
                getString(R.string.transfer_name_a_) +
                getString(R.string.transfer_name_a),
                getString(R.string.transfer_code_a));
            settingList.addSettingInfo(
                getString(R.string.transfer_name_b_) +
                getString(R.string.transfer_name_b),
                getString(R.string.transfer_code_b));
            settingList.addSettingInfo(
                getString(R.string.transfer_name_c_) +
                getString(R.string.transfer_name_c),
                getString(R.string.transfer_code_c));
        }
        // Entries were added after setAdapter, so the bound ListView is told to read getCount
        // again; the adapter reads infoList live.
        settingList.notifyDataSetChanged();

        // ホーム
        footerHome.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(
                    ActivityTransferAll.this, ActivityHome.class);

                startActivity(intent);

                return;
            };
        });
        // ログ
        footerHistory.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(
                    ActivityTransferAll.this, ActivityHistory.class);
                startActivity(intent);
                return;
            };
        });
    }

    /**
     * 画面押下処理
     * @param eview view
     * @param event event
     */
    public boolean onTouch(View eview, MotionEvent event)
    {
        Resources resources = getResources();

        // Only DOWN, UP and CANCEL change the colour; masking drops the pointer index bits first.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                eview.setBackgroundColor(resources.getColor(
                    R.color.alphaBlack));
                break;

            // UP and CANCEL both restore alpha on every view, footer tabs included; CANCEL covers
            // a press that slides off or is taken by a parent such as the list.
            case MotionEvent.ACTION_UP:
                eview.setBackgroundColor(resources.getColor(
                    R.color.alpha));
                break;
            case MotionEvent.ACTION_CANCEL:
                eview.setBackgroundColor(resources.getColor(
                    R.color.alpha));
                break;
        }
        // false keeps the event going to the view, so its click listener still fires.
        return false;
    }

    /**
     * SettingList
     */
    private class SettingList
        extends BaseAdapter
    {
        /**
         * Context
         */
        private Context context;

        /**
         * SettingInfoのリスト
         */
        private List<SettingInfo> infoList;
        /**
         * コンストラクタ
         */
        private SettingList(Context context)
        {
            this.context = context;
            // An ArrayList keeps insertion order, which is both the row order and the position the
            // item listener uses.
            infoList = new ArrayList<SettingInfo>();
        }

        /**
         * SettingInfoを追加
         * (name 名前)
         */
        public void addSettingInfo(String name, String code)
        {
            // Only appends, and keeps duplicates; a bound list shows the new entry only after
            // notifyDataSetChanged is called.
            infoList.add(new SettingInfo(name, code));
        }

        public int getCount()
        {
            // The ListView takes its row count from here, so an empty list shows no rows.
            return infoList.size();
        }

        public Object getItem(int position)
        {
            return infoList.get(position);
        }

        public long getItemId(int position)
        {
            // The row id is just the position, so an id follows its row only while the list stays
            // unchanged.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // convertView is a recycled row that is reused when it is not null, so only the rows
            // first on screen are inflated; the name is set on every call because a recycled row
            // still shows an old name.
            View view = convertView;
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater)getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the inflater does not apply layout params
                // from the row's root element.
                view = inflater.inflate(R.layout.row_transfer_all, null);
            }
            SettingInfo info = infoList.get(position);
            TextView transferName = (TextView)view.findViewById(
                R.id.transferName);
            String content = info.getName();
            transferName.setText(content);
            return view;
        }

        /**
         * 全てのアイテムを削除します
         */
        public void DeleteAllItem()
        {
            // Clears the entries without notifying the list, so the caller must call
            // notifyDataSetChanged.
            infoList.clear();
        }

        /**
         * One row: the name getView displays and the code the item listener sends. code is fixed
         * at construction, while name has a setter.
         */
        private class SettingInfo
        {
            /**
             * name(表示名)
             */
            private String name;

            /**
             * コード
             */
            private final String code;

            /**
             * コンストラクタ
             * @param name name(表示名)
             * @param code コード
             */
            private SettingInfo(String name, String code)
            {
                this.name = name;
                this.code = code;
            }

            /**
             * getter name
             * @return name(表示名)
             */
            private String getName()
            {
                return this.name;
            }

            /**
             * getter code
             * @return コード
             */
            private String getCode()
            {
                return this.code;
            }

            /**
             * setter name
             * @param name name(表示名)
             */
            private void setName(String name)
            {
                this.name = name;
            }
        }
    }
}
