/*
 * Edits one alert setting, chosen by the "alertId" string extra, and writes it back to TableAlert.
 * ready loads the row once, fills the enable switch, the two limit fields and the time spinner,
 * and wires the header and footer. The Complete header button runs validation, which either shows
 * one dialog listing every error or saves. When the switch is on, saving first asks for
 * confirmation, then calls TableAlert.setDisable and TableAlertSingle.updateAlertId before
 * saveAlert rewrites this row. Cancel closes the screen without writing anything.
 */
package com.lansatec.android.thermostorage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class ActivityAlertAllDetail extends Activity implements View.OnTouchListener {
	
	/**
	 * The row id as a string, taken from the intent in ready and used for every lookup and update
	 * on this screen.
	 */
	private String alertId;
	private TableAlert databaseAlert;
	private TableAlertSingle databaseAlertSingle;

	private TextView headerTitle;
	private LinearLayout headerLeft;
	private TextView headerLeftText;
	private ImageView headerLeftImage;
	private LinearLayout headerRight;
	private TextView headerRightText;
	private ImageView headerRightImage;
	private ImageView footerHome;
	private ImageView footerHistory;
	private ImageView footerSetting;

	private Switch alertSwitch;
	private EditText upperEdit;
	private EditText lowerEdit;
	private Spinner timeEdit;
	/**
	 * The only notification intervals offered; a stored time must equal one of these strings
	 * exactly to be preselected.
	 */
	private String[] spinners = { "30", "60", "180", "300" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_all_detail);
		ready();
	}
	
	/**
	 * Both limits must be an optional minus sign followed by one to nine digits, which always fit
	 * an int, and upper must be strictly greater than lower; "10" and "10" fails. All messages are
	 * joined and shown in one dialog.
	 */
	private void validation() {
		// Error texts are appended in order; an empty string at the end means every check passed.
		String err = "";

		boolean isUpper = upperEdit.getText().toString().matches("^-?[0-9]{1,9}$");
		boolean isLower = lowerEdit.getText().toString().matches("^-?[0-9]{1,9}$");

		if (!isUpper) {
			err += getString(R.string.alert_detail_error_1);
		}
		if (!isLower) {
			err += getString(R.string.alert_detail_error_2);
		}
		//　上限値と下限値の値チェック
		if (isUpper && isLower) {
			// This line runs only when both fields matched the pattern, so Integer.valueOf cannot
			// fail here. Example: upper "-5" and lower "-10" pass, since -5 > -10.
			if (Integer.valueOf(upperEdit.getText().toString()) <= Integer.valueOf(lowerEdit.getText().toString())) {
				err += getString(R.string.alert_detail_error_3);
			}
		}
		if (err.equals("")) {
			//　有効チェックONの場合、確認ダイアログを表示する
			if (alertSwitch.isChecked()) {
				new AlertDialog.Builder(this)
					.setTitle(headerTitle.getText())
					.setMessage(getString(R.string.alert_detail_confirm))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

							//　Database更新
                            databaseAlert.setDisable();
							// saveAlert runs after setDisable and updateAlertId, so its write to
							// this row, with enable "1", is the last change made before the screen
							// closes.
							databaseAlertSingle.updateAlertId(alertId);
							saveAlert();

                            finish();
						}
					})
					.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only closes the dialog; nothing is written and the screen
							// stays open for more edits.
							dialog.cancel();
						}
					})					
					.show();
			} else {
                // With the switch off, the row is saved without a prompt and its enable column
                // keeps its stored value.
                saveAlert();
                finish();
			}
		} else {
			new AlertDialog.Builder(this)
				.setTitle(headerTitle.getText())
				.setMessage(err)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.show();
		}
	}

	private void saveAlert() {

		String strUpper = upperEdit.getText().toString();
		String strLower = lowerEdit.getText().toString();

		// getSelectedItem returns one of the spinners strings because the adapter is built from
		// that array.
		String strTime = (String) timeEdit.getSelectedItem();
		// Maps the choice back to itself; the empty fallback applies only if the item matches none
		// of the four.
		String strTimeUpdate = strTime.equals(spinners[0]) ? (spinners[0]) :
							   strTime.equals(spinners[1]) ? (spinners[1]) :
							   strTime.equals(spinners[2]) ? (spinners[2]) :
							   strTime.equals(spinners[3]) ? (spinners[3]) : "";

		// Columns: id, enable, upper, lower, time
		String[] saveData = this.databaseAlert.selectWhereId(alertId);
        // The switch can only turn an alert on: checked writes "1", and unchecked keeps whatever
        // enable value the row already had.
        saveData[1] = alertSwitch.isChecked() ? "1" : saveData[1];
        // The limits are stored as the raw text the user typed; saveAlert is reached only after
        // validation accepted that text.
        saveData[2] = strUpper;
        saveData[3] = strLower;
        saveData[4] = strTimeUpdate;

        // The full five-column array read above is passed back, with the id unchanged at index 0.
        this.databaseAlert.updateWhereId(saveData);
    }

	private void ready() {

		Intent intent = getIntent();
		// The extra must be present, because equals is called on it below with no null check;
		// ActivityAlertAll sets it from the tapped row.
		this.alertId = intent.getStringExtra("alertId");

        this.databaseAlert = new TableAlert(this);
		this.databaseAlertSingle = new TableAlertSingle(this);

        // The row is read once here to fill the form and read again in saveAlert, so the id and,
        // when the switch is off, the enable value come from the current row.
        String[] saveData = this.databaseAlert.selectWhereId(this.alertId);

		this.headerTitle = findViewById(R.id.headerTitle);
		this.headerLeft = findViewById(R.id.headerLeftLayout);
		this.headerLeftText = findViewById(R.id.headerLeftText);
		this.headerLeftImage = findViewById(R.id.headerLeftImage);
		this.headerRight = findViewById(R.id.headerRightLayout);
		this.headerRightText = findViewById(R.id.headerRightText);
		this.headerRightImage = findViewById(R.id.headerRightImage);
		this.footerHome = findViewById(R.id.footerHome);
		this.footerHistory = findViewById(R.id.footerHistory);
		this.footerSetting = findViewById(R.id.footerSetting);
		this.footerSetting.setImageResource(R.drawable.settei01);
		
		// Ids outside 1 to 5 leave the header title as the layout set it, and validation uses that
		// same title for its dialogs.
		if (alertId.equals("1")) {
			this.headerTitle.setText(R.string.alert_detail_a);
		} else if (alertId.equals("2")) {
			this.headerTitle.setText(R.string.alert_detail_b);
		} else if (alertId.equals("3")) {
			this.headerTitle.setText(R.string.alert_detail_c);
		} else if (alertId.equals("4")) {
			this.headerTitle.setText(R.string.alert_detail_d);
		} else if (alertId.equals("5")) {
			this.headerTitle.setText(R.string.alert_detail_e);
		}
		this.alertSwitch = findViewById(R.id.alertEnable);
		// The switch always starts off, whatever the stored enable value, so completing without
		// touching it leaves enable unchanged.
		this.alertSwitch.setChecked(false);
		this.upperEdit = (EditText) findViewById(R.id.upperEdit);
		this.upperEdit.setText(saveData[2]);
		this.lowerEdit = (EditText) findViewById(R.id.lowerEdit);
		this.lowerEdit.setText(saveData[3]);
		this.timeEdit = (Spinner) findViewById(R.id.timeEdit);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinners);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.timeEdit.setAdapter(adapter);
		
		// A stored time that matches none of the four leaves the spinner on its default first
		// item, "30", which saveAlert would then write.
		if (saveData[4].equals(spinners[0])) {
			this.timeEdit.setSelection(0);
		} else if (saveData[4].equals(spinners[1])) {
			this.timeEdit.setSelection(1);
		} else if (saveData[4].equals(spinners[2])) {
			this.timeEdit.setSelection(2);
		} else if (saveData[4].equals(spinners[3])) {
			this.timeEdit.setSelection(3);
		}

		// The left header becomes a text-only Cancel that closes the screen without saving.
		this.headerLeftText.setText(R.string.text_cancel);
		this.headerLeftImage.setVisibility(View.GONE);
		this.headerLeft.setOnTouchListener(this);
		this.headerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The right header becomes Complete; saving happens only through validation.
        this.headerRightText.setText(R.string.text_complete);
		this.headerRightImage.setVisibility(View.GONE);
		this.headerRight.setOnTouchListener(this);
		this.headerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	//　Function to check whether the value is valid.
            	validation();
            }
        });
		
		this.footerHome.setOnTouchListener(this);
		this.footerHistory.setOnTouchListener(this);
		this.footerSetting.setOnTouchListener(this);
		
		this.footerHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ActivityAlertAllDetail.this, ActivityHome.class);
                startActivity(intent);
            }
        });
		this.footerHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ActivityAlertAllDetail.this, ActivityHistory.class);
                startActivity(intent);
            }
        });
		// A tap on the settings tab is ignored here as well.
		this.footerSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Resources r = this.getResources();
		
		// ACTION_MASK strips the pointer index so these cases match for any pointer; returning
		// false below lets the click listeners still run.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        	view.setBackgroundColor(r.getColor(R.color.alphaBlack));
            break;
        case MotionEvent.ACTION_UP:
            view.setBackgroundColor(r.getColor(R.color.alpha));
            break;
        case MotionEvent.ACTION_CANCEL:
            view.setBackgroundColor(r.getColor(R.color.alpha));
            break;
		}
		
		return false;
	}
}
