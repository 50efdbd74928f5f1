/*
 * Lets the user enter an eight-character registration code for one device, identified by the
 * "deviceAddress" extra. ready() looks up the device row to get its display name and a hexadecimal
 * serial, prefills any stored eight-character code, and wires up the header and footer. The right
 * header button checks the entry against the code CheckTrSeries derives from the serial. A match
 * is saved per address through updatePassword; otherwise a dialog explains why the entry failed.
 * Header and footer views share onTouch for their pressed-state shading.
 */
package com.lansatec.android.thermostorage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class ActivityPassword extends Activity implements View.OnTouchListener {
    private DataDevice appDevice;
    private TableDevice databaseDevice;
    private TablePassword databasePassword;

    private LinearLayout headerLeft;
    private TextView headerLeftText;
    private ImageView headerLeftImage;
    private TextView headerTitle;
    private LinearLayout headerRight;
    private TextView headerRightText;
    private ImageView headerRightImage;

    private TextView deviceName;
    private ImageView footerHome;
    private ImageView footerHistory;
    private ImageView footerSetting;

    private String address;
    private String name;
    private long serial;

    private EditText passwordEdit;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        ready();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();//ProgressDialog破棄
            progressDialog = null;
        }
    }

    /**
     * Persists the accepted code under the device address, then shows a confirmation that cannot
     * be cancelled. Only its OK button closes this screen, so the user always sees the success
     * message before returning.
     */
    private void updatePassword(String address, String password) {
        String param[] = {address, password};
        databasePassword.updateWhereAddress(param);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.password_title));
        alertDialog.setMessage(getString(R.string.password_message_success));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.text_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        alertDialog.show();
    }

    private void ready() {
        appDevice = DataDevice.getInstance();
        databaseDevice = new TableDevice(this);
        databasePassword = new TablePassword(this);

        // The caller must supply the "deviceAddress" extra; it is the key for both the device
        // table and the password table.
        Bundle extras = getIntent().getExtras();
        address = (String) extras.get("deviceAddress");
        String param[] = databaseDevice.selectWhereAddress(address);
        if (param != null) {
            // Column 1 of the device row is the display name shown under the header.
            name = param[1];
            try{
                // Column 2 holds the serial as hex digits without a prefix, so "0x" is prepended
                // for Long.decode; for example "1A2B" becomes 0x1A2B = 6699. Non-hex text throws
                // NumberFormatException, and the screen is then closed.
                serial = Long.decode("0x" + param[2]);
            }
            catch(NumberFormatException ex){
                finish();
            }
        } else {
            finish();
        }

        LinearLayout includeFooter = (LinearLayout) findViewById(R.id.includeFooter);
        includeFooter.setVisibility(View.INVISIBLE);

        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerLeft = (LinearLayout) findViewById(R.id.headerLeftLayout);
        headerLeftText = (TextView) findViewById(R.id.headerLeftText);
        headerLeftImage = (ImageView) findViewById(R.id.headerLeftImage);
        headerRight = (LinearLayout) findViewById(R.id.headerRightLayout);
        headerRightText = (TextView) findViewById(R.id.headerRightText);
        headerRightImage = (ImageView) findViewById(R.id.headerRightImage);
        deviceName = (TextView) findViewById(R.id.divName);
        footerHome = (ImageView) findViewById(R.id.footerHome);
        footerHistory = (ImageView) findViewById(R.id.footerHistory);
        footerSetting = (ImageView) findViewById(R.id.footerSetting);
        footerSetting.setImageResource(R.drawable.support01);

        passwordEdit = (EditText) findViewById(R.id.passwordEdit);

        // Defaults to a one-character value so that, when no password row exists, the length check
        // below leaves the field empty.
        String pw = "0";
        param = databasePassword.selectWhereAddress(address);
        if (param != null) {
            pw = param[1];
        }
        // Only a stored value of exactly eight characters is prefilled, matching the only length
        // the validator accepts.
        if (pw.length() == 8) {
            passwordEdit.setText(pw);
        }

        headerTitle.setText(R.string.password_title);
        deviceName.setText(name);

        headerLeftText.setText(R.string.text_cancel);
        headerLeftImage.setVisibility(View.GONE);
        headerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerRightText.setText(R.string.password_connect);
        headerRightImage.setVisibility(View.GONE);
        headerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first. Only on failure are the rules checked again, in order, to
                // pick the message: empty, then wrong length, then mismatch. For example "1234"
                // gets the eight-digit message, while a wrong eight-character code gets the
                // incorrect message.
                String password = passwordEdit.getText().toString();

                if (isValidRegistrationCode(serial, password)) {
                    updatePassword(address, password);
                } else {
                    String message;
                    if (password == null || password.equals("")) {
                        //空の場合
                        message = getString(R.string.password_message_empty);
                    } else if (password.length() != 8) {
                        //桁数
                        message = getString(R.string.password_message_length8);
                    } else {
                        message = getString(R.string.password_message_incorrect);
                    }

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityPassword.this);
                    alertDialog.setTitle(getString(R.string.password_title));
                    alertDialog.setMessage(message);
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(getString(R.string.text_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alertDialog.show();
                }
            }
        });

        // One handler shades the header buttons and footer tabs while they are pressed.
        headerLeft.setOnTouchListener(this);
        headerRight.setOnTouchListener(this);
        footerHome.setOnTouchListener(this);
        footerHistory.setOnTouchListener(this);
        footerSetting.setOnTouchListener(this);

        footerHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityPassword.this, ActivityHome.class);
                startActivity(intent);
            }
        });
        footerHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityPassword.this, ActivityHistory.class);
                startActivity(intent);
            }
        });
        footerSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //何もしない
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Resources resources = getResources();

        int action = motionEvent.getAction();
        // ACTION_MASK strips the pointer-index bits, so the multi-touch forms of down and up land
        // in the same cases. UP and CANCEL both restore the transparent colour, so a press dragged
        // off the view does not stay shaded.
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(resources.getColor(R.color.alphaBlack));
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(resources.getColor(R.color.alpha));
                break;
            case MotionEvent.ACTION_CANCEL:
                view.setBackgroundColor(resources.getColor(R.color.alpha));
                break;
        }

        // Returning false leaves the event unconsumed, so each view's click listener still runs
        // after the shading.
        return false;
    }

    //======================================
    // 登録コード（パスワード）の判定
    //======================================
    private boolean isValidRegistrationCode(long serial, String regiCode) {
        // Anything not exactly eight characters is rejected before the expected code is derived;
        // this also covers null and empty input.
        if (regiCode == null || regiCode.length() != 8) {
            return false;
        }

        // The expected code depends only on the serial, so a given device always expects the same
        // string, and the comparison is exact and case-sensitive.
        String theCode = CheckTrSeries.Sa_Get_RegiCode_Str(serial);
        if (theCode.equals(regiCode)) {
            return true;
        } else {
            return false;
        }
    }
}
