package com.valtanor.ui.sms.service;

import android.os.Bundle;

import com.valtanor.R;

/**
 * Entry screen of the file services (picture, audio, video, file, location), shown under the
 * common action bar of ActivityFileBase.
 */
public class FileServiceMainActivity extends ActivityFileBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleView().setText(R.string.file_title_service);
	}

	@Override
	public void setContentView() {
		// Only this screen's body layout; the title is set in onCreate.
		setContentView(R.layout.activity_file_main);
	}
}
