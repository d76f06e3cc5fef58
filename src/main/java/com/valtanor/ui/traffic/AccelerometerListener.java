package com.valtanor.ui.traffic;

/**
 * Near-ear detection for voice calls; the application listens through AccelerometerChangedListener
 * to move the audio between earpiece and speaker.
 */
public class AccelerometerListener {

	public interface AccelerometerChangedListener {
		/**
		 * Called with true when the device comes near the ear and false once it is taken away.
		 */
		void AccelerometerChanged(boolean isNearEar);
	}
}
