/*
 * Shows the support screen: the app's version name, a header with the back area hidden, a footer
 * tab bar with the settings tab marked current, and four underlined links that each open a URL
 * taken from string resources. onCreate sets the layout first and then calls ready, because ready
 * finds every view with findViewById. Each tappable view gets this activity as its touch listener,
 * which only tints the background while pressed, and also its own click listener, which does the
 * work. The home and log tabs start their activities on top of this one, and the settings tab does
 * nothing.
 */
package com.lansatec.android.thermostorage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivitySupport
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
    private LinearLayout headerLeftLayout;

    /**
     * ヘッダー部分戻るテキスト
     */
    private TextView headerLeftText;

    /**
     * ヘッダー部分進むレイアウト
     */
    private LinearLayout headerRightLayout;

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

    private TextView link1;

    private TextView link2;

    private TextView link3;

    private TextView link4;

    private TextView link5;

    private TextView link6;

    /**
     * バージョン
     */
    private TextView versionName;

    /**
     * onCreate
     * @param savedInstanceState (refer to android developer page)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // readyメソッドを呼び出す
        ready();
    }

    /**
     * ready
     */
    public void ready()
    {
        // BuildConfig.VERSION_NAME is the versionName the build was configured with, and it is
        // shown as is.
        versionName = (TextView)findViewById(R.id.versionName);
        versionName.setText(BuildConfig.VERSION_NAME);

        // ＩＤ接続
        headerTitle = (TextView)findViewById(R.id.headerTitle);
        headerLeftLayout = (LinearLayout)findViewById(R.id.headerLeftLayout);
        headerLeftText = (TextView)findViewById(R.id.headerLeftText);
        headerRightLayout = (LinearLayout)findViewById(R.id.headerRightLayout);
        footerHome = (ImageView)findViewById(R.id.footerHome);
        // Home and log get the tabDisable background as their resting colour, and onTouch restores
        // exactly this colour for these two views on release, so both places must use the same
        // colour.
        footerHome.setBackgroundColor(
            getResources().getColor(R.color.tabDisable));
        footerHistory = (ImageView)findViewById(R.id.footerHistory);
        footerHistory.setBackgroundColor(
            getResources().getColor(R.color.tabDisable));
        footerSetting = (ImageView)findViewById(R.id.footerSetting);
        // The settings tab is marked as the current one by swapping its image, not its background.
        footerSetting.setImageResource(R.drawable.support01);

        // ヘッダー部分処理
        headerTitle.setText(R.string.support_title);
        headerLeftText.setText(R.string.text_return);
        // GONE removes the forward area from the layout, while INVISIBLE below keeps the back
        // area's space; a hidden view takes no taps, so the back listeners act only if it is made
        // visible.
        headerRightLayout.setVisibility(View.GONE);
        headerLeftLayout.setOnTouchListener(this);
        headerLeftLayout.setVisibility(View.INVISIBLE);
        footerHome.setOnTouchListener(this);
        footerHistory.setOnTouchListener(this);
        footerSetting.setOnTouchListener(this);

        // 戻る
        headerLeftLayout.setOnClickListener(new View.OnClickListener()
        {
            // Closes this screen and returns to the one that started it.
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
                // Starts home on top of this screen without finishing it, so Back from home
                // returns here.
                Intent intent = new Intent(ActivitySupport.this, ActivityHome.class);

                startActivity(intent);

                return;
            };
        });
        // 選定中
        footerSetting.setOnClickListener(new View.OnClickListener()
        {
            // Tapping the current tab does nothing beyond the touch tint.
            public void onClick(View view)
            {
                return;
            };
        });
        // ログ
        footerHistory.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(ActivitySupport.this, ActivityHistory.class);
                startActivity(intent);
                return;
            };
        });

        link1 = (TextView)findViewById(R.id.link1);
        link4 = (TextView)findViewById(R.id.link4);
        link5 = (TextView)findViewById(R.id.link5);
        link6 = (TextView)findViewById(R.id.link6);

        // アンダーライン
        link1.setPaintFlags(link1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link1.setText(getString(R.string.suuport_link_text_1));
        link4.setPaintFlags(link4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link4.setText(getString(R.string.suuport_link_text_4));
        link5.setPaintFlags(link5.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link5.setText(getString(R.string.suuport_link_text_5));
        link6.setPaintFlags(link6.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link6.setText(getString(R.string.suuport_link_text_6));

        // OnTouch
        link1.setOnTouchListener(this);
        link4.setOnTouchListener(this);
        link5.setOnTouchListener(this);
        link6.setOnTouchListener(this);

        link1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The URL is read from a string resource at click time and passed in an
                // ACTION_VIEW intent, so the system chooses the app that opens it.
                Uri uri = Uri.parse(
                    getString(R.string.suuport_link_url_1));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            };
        });
        link4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Uri uri = Uri.parse(
                    getString(R.string.suuport_link_url_4));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            };
        });
        link5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Uri uri = Uri.parse(
                    getString(R.string.suuport_link_url_5));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            };
        });
        link6.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Uri uri = Uri.parse(
                    getString(R.string.suuport_link_url_6));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            };
        });
    }

    /**
     * 画面押下処理
     * @param eview (refer to android developer page)
     * @param event (refer to android developer page)
     */
    public boolean onTouch(View eview, MotionEvent event)
    {
        Resources resources = getResources();

        // Masking with ACTION_MASK leaves only the action code, without the pointer index bits;
        // pointer and move actions match no case and leave the colour unchanged.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            // DOWN darkens whichever view was pressed, since one listener serves the header, the
            // footer tabs and the links.
            case MotionEvent.ACTION_DOWN:
                eview.setBackgroundColor(resources.getColor(
                    R.color.alphaBlack));
                break;

            // UP and CANCEL give the home and log tabs back their inactive colour and every other
            // view alpha. CANCEL is needed so a press that slides away or is taken by a parent
            // does not leave the dark highlight.
            case MotionEvent.ACTION_UP:
                eview.setBackgroundColor(resources.getColor(
                    eview == footerHome || eview == footerHistory ? R.color.tabDisable : R.color.alpha));
                break;
            case MotionEvent.ACTION_CANCEL:
                eview.setBackgroundColor(resources.getColor(
                    eview == footerHome || eview == footerHistory ? R.color.tabDisable : R.color.alpha));
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // and turns the press into a click.
        return false;
    }
}
