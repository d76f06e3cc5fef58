/*
 * Records one live transfer, keyed by message id: the server file id, the last known percent and
 * the row view that shows it, all in mutable public fields.
 */
package com.valtanor.ui.sms.http;

import android.view.View;

public class TransferFileInfo {
	public int id = -1;
	public String fileId = null;
	public int percent = 0;
	public View itemView = null;
	
	public TransferFileInfo(int id, String fileId, int percent, View view){
		this.id = id;
		this.fileId = fileId;
		this.percent = percent;
		itemView = view;
	}
	
	/**
	 * This form leaves fileId and itemView null and percent at 0.
	 */
	public TransferFileInfo(int id){
		this.id = id;
	}
	
	public void setView(View view){
		itemView = view;
	}
	
	public View getView(){
		return itemView;
	}
}
