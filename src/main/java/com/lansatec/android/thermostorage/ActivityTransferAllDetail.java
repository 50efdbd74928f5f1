/*
 * Edits one transfer destination, chosen by the "code" extra the list screen sends, and stores its
 * settings in the default SharedPreferences. ready reads the code, finds the views, loads the
 * saved values for that code and hides the inputs it does not use. It also turns the exclusive
 * switch on when the stored transferAllCode equals this code. The right header button runs
 * validation, which saves at once when the switch is off and asks for confirmation first when it
 * is on. The left header button leaves without saving, the footer tabs navigate, and onTouch only
 * tints pressed views.
 */
package com.lansatec.android.thermostorage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * 転送先詳細
 */
public class ActivityTransferAllDetail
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
     * ヘッダー部分戻る画像
     */
    private ImageView headerLeftImage;

    /**
     * ヘッダー部分の戻るメッセージ
     */
    private TextView headerLeftText;

    /**
     * ヘッダー部分進むレイアウト
     */
    private LinearLayout headerRight;

    /**
     * ヘッダー部分の進む画像
     */
    private ImageView headerRightImage;

    /**
     * ヘッダー部分の進むメッセージ
     */
    private TextView headerRightText;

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
     * タイトル
     */
    private TextView transferName;

    /**
     * 連動／排他制御選択
     */
    private Switch transferSwitch;

    private LinearLayout userEditLayout;
    private EditText userEdit;

    private LinearLayout passwordEditLayout;
    private EditText passwordEdit;

    private LinearLayout hostEditLayout;
    private EditText hostEdit;

    /**
     * コード
     */
    private String code = null;

    /**
     * onCreate
     * @param savedInstanceState (refer to android developer page)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_all_detail);
        //readyメソッドを呼び出す
        ready();
    }

    /**
     * validation
     */
    private void validation()
    {
        // Switch on means this destination becomes the exclusive one, which the user must confirm;
        // with the switch off the screen saves and closes without asking.
        if (transferSwitch.isChecked()) {
            //　確認表示
            AlertDialog.Builder dlgAppExit = new AlertDialog.Builder(this);
            dlgAppExit.setTitle(headerTitle.getText());
            dlgAppExit.setMessage(getString(R.string.transfer_confirm));
            // Because the dialog is not cancelable, Back or a tap outside cannot dismiss it, and
            // the user must choose OK or Cancel.
            dlgAppExit.setCancelable(false);
            dlgAppExit.setPositiveButton(getString(R.string.text_ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // On OK the dialog is closed, the settings are saved with exclude set,
                        // deleteDB is called on a new TableTransfer bound to this activity, and
                        // only then does the screen close.
                        dialog.cancel();
                        // 排他実行
                        saveTransfer(true);
                        TableTransfer tableTransfer = new TableTransfer(ActivityTransferAllDetail.this);
                        tableTransfer.deleteDB();
                        finish();
                    }
                });
            dlgAppExit.setNegativeButton(getString(R.string.text_cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int arg)
                    {
                        // Cancel only closes the dialog: nothing is saved, and the screen stays
                        // open with the edits still in place.
                        dialog.cancel();
                    }
                });
            // show returns at once, so validation ends before the user chooses, and the button
            // handlers do the work later.
            dlgAppExit.show();
        } else {
            // 排他未実行
            saveTransfer(false);
            finish();
        }
    }

    /**
     * Stores the fields of the matching destination: host for a and c, user and password for b. A
     * code matching none writes no field. transferAllCode is written when exclude is set, and
     * removed when this destination was the exclusive one and is saved with the switch off.
     */
    private void saveTransfer(boolean exclude)
    {
        // One editor collects all the changes so that the single apply at the end writes them
        // together.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Codes are compared with the string resources at run time, and equals is called on code,
        // so code must be set by ready first.
        if (code.equals(getString(R.string.transfer_code_a))) {
            editor.putString("aHost", hostEdit.getText().toString());
        } else if (code.equals(getString(R.string.transfer_code_b))) {
            editor.putString("bUser", userEdit.getText().toString());
            editor.putString("bPassword", passwordEdit.getText().toString());
        } else if (code.equals(getString(R.string.transfer_code_c))) {
            editor.putString("cHost", hostEdit.getText().toString());
        }
        if (exclude) {
            editor.putString("transferAllCode", code);
        } else if (code.equals(PreferenceManager.getDefaultSharedPreferences(this).getString("transferAllCode", ""))) {
            editor.remove("transferAllCode");
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so later reads in this process see the new values straight away.
        editor.apply();
    }

    /**
     * ready
     */
    private void ready()
    {
        // getExtras returns null when the intent has no extras, so this screen must be started
        // with the "code" extra, as the list screen does.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        code = (String)bundle.get("code");

        // ＩＤ接続
        headerTitle = (TextView)findViewById(R.id.headerTitle);
        headerTitleImage = (ImageView)findViewById(R.id.headerTitleImage);
        headerLeft = (LinearLayout)findViewById(R.id.headerLeftLayout);
        headerLeftText = (TextView)findViewById(R.id.headerLeftText);
        headerLeftImage = (ImageView)findViewById(R.id.headerLeftImage);
        headerRight = (LinearLayout)findViewById(R.id.headerRightLayout);
        headerRightText = (TextView)findViewById(R.id.headerRightText);
        headerRightImage = (ImageView)findViewById(R.id.headerRightImage);
        footerHome = (ImageView)findViewById(R.id.footerHome);
        footerHistory = (ImageView)findViewById(R.id.footerHistory);
        footerSetting = (ImageView)findViewById(R.id.footerSetting);
        footerSetting.setImageResource(R.drawable.settei01);
        transferName = (TextView)findViewById(R.id.transferName);
        transferSwitch = (Switch)findViewById(R.id.transferSwitch);
        userEditLayout = (LinearLayout)findViewById(R.id.userEditLayout);
        userEdit = (EditText)findViewById(R.id.userEdit);
        passwordEditLayout = (LinearLayout)findViewById(R.id.passwordEditLayout);
        passwordEdit = (EditText)findViewById(R.id.passwordEdit);
        hostEditLayout = (LinearLayout)findViewById(R.id.hostEditLayout);
        hostEdit = (EditText)findViewById(R.id.hostEdit);

        // ヘッダー部分処理
        headerTitle.setText(R.string.transfer_title);
        headerTitleImage.setVisibility(View.VISIBLE);
        headerTitleImage.setImageResource(R.drawable.h_sendbox);

        // The preferences are read once here, so values that saveTransfer writes appear the next
        // time the screen opens.
        SharedPreferences storeValues = PreferenceManager.getDefaultSharedPreferences(this);
        // 排他情報
        String transferAllCode = storeValues.getString("transferAllCode", "");
        // Only the destination whose code is stored as transferAllCode shows the switch on; every
        // other destination shows it off.
        if (transferAllCode.equals(code)) {
            transferSwitch.setChecked(true);
        } else {
            transferSwitch.setChecked(false);
        }

        // タイトル
        if (code.equals(getString(R.string.transfer_code_a))) {
            transferName.setText(R.string.transfer_name_a);
            // 非表示！！
            userEditLayout.setVisibility(View.GONE);
            passwordEditLayout.setVisibility(View.GONE);
            hostEdit.setText(storeValues.getString("aHost", ""));
        } else if (code.equals(getString(R.string.transfer_code_b))) {
            transferName.setText(R.string.transfer_name_b);
            // 非表示！！
            hostEditLayout.setVisibility(View.GONE);
            userEdit.setText(storeValues.getString("bUser", ""));
            passwordEdit.setText(storeValues.getString("bPassword", ""));
        } else if (code.equals(getString(R.string.transfer_code_c))) {
            transferName.setText(R.string.transfer_name_c);
            // 非表示！！
            userEditLayout.setVisibility(View.GONE);
            passwordEditLayout.setVisibility(View.GONE);
            hostEdit.setText(storeValues.getString("cHost", ""));
        }

        // The left header becomes Cancel, which finishes without saving, and its arrow image is
        // hidden.
        headerLeftText.setText(R.string.text_cancel);
        headerLeftImage.setVisibility(View.GONE);
        headerLeft.setOnTouchListener(this);

        headerLeft.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                finish();
            }
        });

        // The right header becomes Complete and calls validation, which decides whether to ask for
        // confirmation before saving.
        headerRightText.setText(R.string.text_complete);
        headerRightImage.setVisibility(View.GONE);
        headerRight.setOnTouchListener(this);

        headerRight.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                validation();
            }
        });

        footerHome.setOnTouchListener(this);
        footerHistory.setOnTouchListener(this);
        footerSetting.setOnTouchListener(this);

        // ホーム
        footerHome.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(
                    ActivityTransferAllDetail.this, ActivityHome.class);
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
                    ActivityTransferAllDetail.this, ActivityHistory.class);

                startActivity(intent);

                return;
            };
        });
        // 設定
        footerSetting.setOnClickListener(new View.OnClickListener()
        {
            // Tapping settings does nothing; the tab is shown as current by its image.
            public void onClick(View view)
            {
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

        // event.ACTION_MASK reads the static MotionEvent constant through the instance, so it
        // masks the same pointer bits as MotionEvent.ACTION_MASK.
        switch (event.getAction() & event.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                eview.setBackgroundColor(resources.getColor(
                    R.color.alphaBlack));
                break;

            case MotionEvent.ACTION_UP:
                eview.setBackgroundColor(resources.getColor(
                    R.color.alpha));
                break;
            case MotionEvent.ACTION_CANCEL:
                eview.setBackgroundColor(resources.getColor(
                    R.color.alpha));
                break;
        }
        // false leaves the event to the view, so the click listeners set in ready still fire.
        return false;
    }
}
