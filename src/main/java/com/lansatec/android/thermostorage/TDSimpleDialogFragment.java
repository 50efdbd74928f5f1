/*
 * Shows a dialog that cannot be cancelled, with a title, a message and one OK button. newInstance
 * stores the texts as fragment arguments and onCreateDialog reads them back; setOnOkClickListener
 * has to run before the dialog is built for the button to use it.
 */
package com.lansatec.android.thermostorage;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

public final class TDSimpleDialogFragment extends DialogFragment {

	/*
	 * Constants
	 */
	
	public static final String KEY_TITLE = "title";
	
	public static final String KEY_MESSAGE = "message";
		
	/*
	 * Member variables
	 */
	
	private DialogInterface.OnClickListener okClickListener = null;
	
	/*
	 * Factory methods
	 */
	
	public static TDSimpleDialogFragment newInstance(String title, String message) {
		TDSimpleDialogFragment dialog = new TDSimpleDialogFragment();
		
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);		
		// Arguments are what the framework restores when it re-creates the fragment; plain fields
		// are not.
		dialog.setArguments(args);
		
		return dialog;
	}
	
	/*
	 * Dialog construction
	 */
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		
		String title = args.getString(KEY_TITLE);
		String message = args.getString(KEY_MESSAGE);
		
		Activity activity = getActivity();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(getString(R.string.text_ok), okClickListener);		
		
		// Back presses and outside touches are ignored, so OK is the only way to close it.
		this.setCancelable(false);
		
		return builder.create();
	}
	
	/*
	 * Setters & getters
	 */

	public void setOnOkClickListener(DialogInterface.OnClickListener okClickListener) {
		// Kept only on this instance and read once in onCreateDialog.
		this.okClickListener = okClickListener;
	}
	
}
