/*
 * Wraps a Recorder that records in AMR narrow-band format to a file ending in ".amr", with private
 * helpers to stop, play back and delete the sample. The Recorder is created in onCreate, so every
 * helper needs onCreate to have run first.
 */
package com.valtanor.ui.sms;

import android.media.MediaRecorder;
import android.os.Bundle;

import com.valtanor.ui.Recorder;

public class FragmentRecord extends AttachFragment {
	
	private Recorder mRecorder;
	private static final int DEFAULT_OUT_FORMAT = MediaRecorder.OutputFormat.AMR_NB;
	private static final String DEFAULT_FILE_SUFIXX = ".amr";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRecorder = new Recorder();
	}
	
	private void startRecording() {
		mRecorder.startRecording(DEFAULT_OUT_FORMAT, DEFAULT_FILE_SUFIXX,getActivity());
	}

	
	private void stopRecording() {
	 mRecorder.stop();
	}
	
    private void palyRecording() {
    	mRecorder.startPlayback();
    }

	
	
	private void deprecatedRecording() {
	 mRecorder.delete();
	}
	
	private void sendRecording()
	{
		mRecorder.sampleFile();
		mRecorder.sampleLength();
	}
	
	private boolean checkRecordingFile()
	{
		// A recording counts as usable only when a sample file exists and its length is non-zero.
		if(mRecorder.sampleFile() == null || (mRecorder.sampleLength() == 0))
		{
			return false;
		}
		
		return true;
	}
}
