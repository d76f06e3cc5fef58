/*
 * Asks the user to confirm deleting a member and reports the answer to the members adapter through
 * the InputTextDialogListener callback. The caller sets the item position with setPosition before
 * showing the dialog. Either button passes that position with true or false and then dismisses the
 * dialog.
 */
package com.valtanor.ui.agp.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.valtanor.R;
import com.valtanor.ui.agp.adapter.MDSAgpMembersAdapter;

@SuppressLint("ValidFragment")
public class DeleteDialog extends DialogFragment {
	@SuppressLint("ValidFragment")
	public DeleteDialog(MDSAgpMembersAdapter mdsAgpMembersAdapter) {
		// The adapter is stored in a field of the listener type, so MDSAgpMembersAdapter has to
		// implement InputTextDialogListener for this assignment to compile.
		this.adapter = mdsAgpMembersAdapter;
	}
	
	private Button btn_delete, btn_cancel;
	/**
	 * Stays 0 when setPosition is never called, so the callback would then name the first item.
	 */
	private int position;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_delete, container);
		btn_delete = (Button)view.findViewById(R.id.bt_delete_member);
		btn_cancel = (Button)view.findViewById(R.id.bt_delete_cancel);
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.onFinishDialog(position, true);
				dismiss();
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.onFinishDialog(position, false);
				dismiss();
			}
		});
		getDialog().getWindow().setSoftInputMode(-1);
		// 去掉title
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return view;
	}
	
	
	private com.valtanor.ui.agp.ui.DeleteDialog.InputTextDialogListener adapter;
	public interface InputTextDialogListener{
		void onFinishDialog(int position, boolean isSure);
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
}
