/*
 * Decides whether each captured frame should be dropped so that the kept frames approach an
 * expected rate. It also tracks smoothed rates for captured, post-skip and received frames. Each
 * tracker turns the gap between successive millisecond timestamps into an exponentially weighted
 * average duration and converts it to frames per second, clamped to 1..30 where the code clamps.
 * IsCurFrameSkip measures the capture rate itself, while callers must feed the after-skip and
 * receive trackers with their own timestamps. Several results are mirrored into public static
 * fields that all instances share.
 */
package zime.media;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class ZIMEFramerateCtrl {
	private static final String TAG = "ZIMEFramerateCtrl";
	/**
	 * Weight of the newest gap in each running average; the previous average keeps the remaining
	 * 0.4.
	 */
	public static final float alpha = 0.6f;
	private static int UPDATE_REALFRAMERATE_PEROID = 1000;
	private static int MIN_FRAMERATE = 1;
	private static int MAX_FRAMERATE = 30;

	public static int s_u8RealFramerateAfterSkip = 0;
	public static int s_u8RealFramerateRecv = 0;
	public static int s_u8ExpectFramerate = 0;
	public static float s_sendBytes = 0;
	public static float s_recvBytes = 0;
	public static int s_TcpBufferIndex = 0;
	public static int s_CurrentResWidth = 0;

	int m_u8ExpectFramerate;
	int m_u8RealFramerate;
	int m_u8RealFramerateRecv;

	int m_s32RealFrameNum;
	int m_u8RealFramerateAfterSkip;
	long m_s64StartPeroidTime;
	long m_s64LastExpectFrameTime;
	private List<Integer> mRecentFpsArray = Collections
			.synchronizedList(new ArrayList<Integer>());
	/**
	 * Sliding window of at most 30 recent after-skip rates, used for the averaged static rate.
	 */
	private List<Integer> mRecentFpsArrayAfterSkp = Collections
			.synchronizedList(new ArrayList<Integer>());

	public ZIMEFramerateCtrl() {
		Reset();
		Log.i(TAG, "------- ZIMEFramerateCtrl -------");
	}

	public void Reset() {
		m_u8ExpectFramerate = 15;
		m_u8RealFramerate = 30;
		m_u8RealFramerateRecv = 30;
		m_s32RealFrameNum = 0;
		m_u8RealFramerateAfterSkip = 30;
		m_s64StartPeroidTime = 0;
		m_s64LastExpectFrameTime = 0;
		sLastFrameTime = 0;
		sLastFrameTimeAfterSkip = 0;
		avgDuration = 0.1f;
		avgDurationAfterSkip = 0.1f;
		framecount = 0;
		framecountAfterSkip = 0;
		framecountRecv = 0;
		mRecentFpsArray.clear();
		mRecentFpsArrayAfterSkp.clear();
	}

	public int GetRealFramerate() {
		return m_u8RealFramerate;
	}

	public int GetRealFramerateAfterSkip() {
		return m_u8RealFramerateAfterSkip;
	}

	public int GetExpectFramerate() {
		return m_u8ExpectFramerate;
	}

	/**
	 * Updates both this instance's target and the shared static copy, even when the value is
	 * unchanged.
	 */
	public void SetExpectFramerate(int i_u8ExpectFramerate) {
		if (m_u8ExpectFramerate != i_u8ExpectFramerate) {
			m_u8ExpectFramerate = i_u8ExpectFramerate;
		}
		s_u8ExpectFramerate = i_u8ExpectFramerate;
	}

	/**
	 * @return true: 该帧应该跳过
	 */
	public boolean IsCurFrameSkip() {
		long s64CurTime = System.currentTimeMillis();
		UpdateRealFramerate_gota(s64CurTime);

		Log.i(TAG, " IsCurFrameSkip m_u8RealFramerate =  "
					+ m_u8RealFramerate + " m_u8ExpectFramerate  = "
					+ m_u8ExpectFramerate );
		// When the measured rate does not exceed the target, nothing is dropped and the pacing
		// clock is cleared, so the next period over target starts afresh.
		if (m_u8RealFramerate <= m_u8ExpectFramerate) {
			m_s64LastExpectFrameTime = 0;
			return false;
		} else {
			// The first frame after going over target anchors the pacing clock and is kept.
			if (0 == m_s64LastExpectFrameTime) {
				m_s64LastExpectFrameTime = s64CurTime;
				return false;
			}

			long s64RealFrameTime = s64CurTime;
			// The next frame may be kept one ideal interval after the last kept slot; with a
			// target of 15 that is 1000/15 = 66 ms by integer division. This requires a nonzero
			// target.
			long s64ExpectFrameTime = m_s64LastExpectFrameTime + 1000
					/ m_u8ExpectFramerate;
			if (s64RealFrameTime >= s64ExpectFrameTime) {
				// Advancing by the ideal step rather than to the current time keeps kept frames on
				// a fixed grid, so one late frame does not delay the ones after it.
				m_s64LastExpectFrameTime = s64ExpectFrameTime;
				return false;
			} else {
				return true;
			}
		}
	}

	public long sLastFrameTime = 0;
	public long sLastFrameTimeAfterSkip = 0;
	public long sLastFrameTimeRecv = 0;

	private void UpdateRealFramerate_gota(long i_s64CurTime) {
		// The first call only records a timestamp, because one time alone has no gap; a stored
		// time of zero or less counts as none.
		if (sLastFrameTime <= 0) {
			sLastFrameTime = i_s64CurTime;
		} else {
			long deltaTime = i_s64CurTime - sLastFrameTime;
			int tempRealFrameRate = deltaFrameRate(deltaTime);
			m_u8RealFramerate = tempRealFrameRate;
			if (m_u8RealFramerate > MAX_FRAMERATE) {
				m_u8RealFramerate = MAX_FRAMERATE;
			}
			if (m_u8RealFramerate < MIN_FRAMERATE) {
				m_u8RealFramerate = MIN_FRAMERATE;
			}

			sLastFrameTime = i_s64CurTime;
		}
	}

	public void UpdateRealFramerate_gota_afterskip(long i_s64CurTime) {
		if (sLastFrameTimeAfterSkip <= 0) {
			sLastFrameTimeAfterSkip = i_s64CurTime;
		} else {
			long deltaTime = i_s64CurTime - sLastFrameTimeAfterSkip;
			int tempRealFrameRateAfterSkip = deltaFrameRateAfterSkip(deltaTime);

			// average the encode framerate over the last 30 samples
			if (mRecentFpsArrayAfterSkp.size() < 30) {
				s_u8RealFramerateAfterSkip = tempRealFrameRateAfterSkip;
				mRecentFpsArrayAfterSkp.add(tempRealFrameRateAfterSkip);
			} else {
				mRecentFpsArrayAfterSkp.remove(0);
				mRecentFpsArrayAfterSkp.add(tempRealFrameRateAfterSkip);

				int total = 0;
				for (int i = 0; i < mRecentFpsArrayAfterSkp.size(); i++) {
					total += mRecentFpsArrayAfterSkp.get(i);
				}
				// For example, a window summing to 450 gives 450/30 = 15, then 16.
				s_u8RealFramerateAfterSkip = (total / mRecentFpsArrayAfterSkp
						.size()) + 1;

				if (s_u8RealFramerateAfterSkip > 30) {
					s_u8RealFramerateAfterSkip = 30;
				}
			}
			m_u8RealFramerateAfterSkip = tempRealFrameRateAfterSkip;
			if (m_u8RealFramerateAfterSkip > MAX_FRAMERATE) {
				m_u8RealFramerateAfterSkip = MAX_FRAMERATE;
			}
			if (m_u8RealFramerateAfterSkip < MIN_FRAMERATE) {
				m_u8RealFramerateAfterSkip = MIN_FRAMERATE;
			}

			sLastFrameTimeAfterSkip = i_s64CurTime;
		}
	}

	/**
	 * Mirrors the capture tracker for received frames and publishes the clamped rate to the static
	 * field.
	 */
	public void UpdateRealFramerateRecv(long i_s64CurTime) {
		if (sLastFrameTimeRecv <= 0) {
			sLastFrameTimeRecv = i_s64CurTime;
		} else {
			long deltaTime = i_s64CurTime - sLastFrameTimeRecv;
			int tempRealFrameRate = deltaRecvFrameRate(deltaTime);
			m_u8RealFramerateRecv = tempRealFrameRate;
			if (m_u8RealFramerateRecv > MAX_FRAMERATE) {
				m_u8RealFramerateRecv = MAX_FRAMERATE;
			}
			if (m_u8RealFramerateRecv < MIN_FRAMERATE) {
				m_u8RealFramerateRecv = MIN_FRAMERATE;
			}
			s_u8RealFramerateRecv = m_u8RealFramerateRecv;

			sLastFrameTimeRecv = i_s64CurTime;
		}
	}

	public float avgDuration = 0.1f;

	private int deltaFrameRate(long deltaTime) {
		// The first gap seeds the average directly. framecount only ever goes from 0 to 1, so it
		// serves as a flag that the average is seeded.
		if (framecount == 0) {
			avgDuration = deltaTime;
		} else {
			// For example, an average of 40 ms and a new gap of 60 ms give 0.4*40 + 0.6*60 = 52
			// ms. That converts to 1000/52 = 19.2, truncated to 19, plus 1, giving 20 fps.
			avgDuration = 1 * (1 - alpha) * avgDuration + alpha * deltaTime;
		}
		if (framecount == 0) {
			framecount++;
		}
		return (int) ((1.0f / avgDuration) * 1000) + 1;
	}

	public float avgDurationAfterSkip = 0.1f;

	private int deltaFrameRateAfterSkip(long deltaTime) {
		if (framecountAfterSkip == 0) {
			avgDurationAfterSkip = deltaTime;
		} else {
			avgDurationAfterSkip = 1 * (1 - alpha) * avgDurationAfterSkip
					+ alpha * deltaTime;
		}
		if (framecountAfterSkip == 0) {
			framecountAfterSkip++;
		}
		// Unlike the capture and receive conversions, no 1 is added after truncating.
		return (int) ((1.0f / avgDurationAfterSkip) * 1000);
	}

	public float avgDurationRecv = 0.1f;

	private int deltaRecvFrameRate(long deltaTime) {
		if (framecountRecv == 0) {
			avgDurationRecv = deltaTime;
		} else {
			avgDurationRecv = 1 * (1 - alpha) * avgDurationRecv + alpha
					* deltaTime;
		}
		if (framecountRecv == 0) {
			framecountRecv++;
		}
		return (int) ((1.0f / avgDurationRecv) * 1000) + 1;
	}

	public int framecount = 0;
	public int framecountAfterSkip = 0;
	public int framecountRecv = 0;
	public static int s_sendrecv = 1;
}
