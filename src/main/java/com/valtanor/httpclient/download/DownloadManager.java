package com.valtanor.httpclient.download;

import android.content.Context;

import com.valtanor.httpclient.database.DaoMaster;
import com.valtanor.httpclient.database.DataBaseManager;
import com.valtanor.httpclient.database.DownloadDBEntity;
import com.valtanor.httpclient.database.DownloadDao;
import com.valtanor.httpclient.util.HttpClientUtil;
import com.valtanor.httpclient.util.HttpLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;

/**
 * Runs DownloadTasks on a small thread pool and keeps each one's state in the DOWNLOAD table, so a
 * paused, failed or interrupted download resumes where it stopped. Tasks are keyed by their id
 * (the server's file id).
 */
public class DownloadManager {

	private static DownloadManager manager;

	/**
	 * Static so the static deleteByNumber can reach it. It is set only when getInstance first
	 * builds the manager, so that call must come first.
	 */
	private static DownloadDao downloadDao;

	private OkHttpClient mClient;

	/**
	 * At most 5 downloads run at once; any more wait in the executor's queue.
	 */
	private int mPoolSize = 5;

	private ExecutorService mExecutor;

	/**
	 * Task and Future per id. Only cancel removes entries, so a task that has ended still maps
	 * from its id, which resume relies on.
	 */
	private Map<String, DownloadTask> mCurrentTaskList;

	private Map<String, Future> mFutureMap;

	private DownloadManager(Context context) {
		mClient = HttpClientUtil.getInstance().getOkHttpClient();
		DaoMaster daoMaster = DataBaseManager.getInstance(context).getDaoMaster();
		downloadDao = daoMaster.newSession().getDownloadDao();
		mExecutor = Executors.newFixedThreadPool(mPoolSize);
		mCurrentTaskList = new ConcurrentHashMap<String, DownloadTask>();
		mFutureMap = new ConcurrentHashMap<String, Future>();
	}

	/**
	 * The context is used only by the first call.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		if (manager == null) {
			manager = new DownloadManager(context);
		}
		return manager;
	}

	/**
	 * Starts task unless a task with its id is already running. A task with no row yet gets one
	 * (status INIT, nothing completed) before it is submitted: the task reads the row first, and a
	 * fresh row is what makes it pick a file name not yet taken in the save directory. A task whose
	 * row remains from an earlier run continues from that row.
	 */
	public void addDownloadTask(DownloadTask task, DownloadTaskListener listener) {
		if (task == null) {
			return;
		}
		// Only a task that is running blocks a new add. One that paused, failed or completed can
		// be added again.
		if (isDownloading(mCurrentTaskList.get(task.getId()))) {
			HttpLog.W("addDownloadTask " + task.getId() + " is already downloading");
			return;
		}
		task.setDownloadDao(downloadDao);
		task.setHttpClient(mClient);
		if (listener != null) {
			task.addDownloadListener(listener);
		}
		if (downloadDao.load(task.getId()) == null) {
			// Sizes start at 0, so the task downloads from the first byte.
			DownloadDBEntity dbEntity = new DownloadDBEntity(task.getId(), 0L, 0L, task.getUrl(),
					task.getSaveDirPath(), task.getFileName(), task.getSenderId(),
					DownloadStatus.DOWNLOAD_STATUS_INIT);
			downloadDao.insertOrReplace(dbEntity);
		}
		submit(task);
	}

	/**
	 * The running task stops after its current read, saves its progress with status PAUSE and
	 * reports onPause.
	 */
	public void pause(String taskId) {
		DownloadTask task = mCurrentTaskList.get(taskId);
		if (task != null) {
			task.pause();
		}
	}

	/**
	 * Continues a paused or failed download from its row: the task in memory, or one rebuilt from
	 * the row. The paused state is cleared (a paused task would end at once) and listener replaces
	 * the task's listeners. Nothing happens when there is no row (finished, cancelled or unknown)
	 * or the task is running.
	 */
	public void resume(String taskId, DownloadTaskListener listener) {
		DownloadDBEntity dbEntity = downloadDao.load(taskId);
		if (dbEntity == null) {
			HttpLog.W("resume " + taskId + " has no record");
			return;
		}
		DownloadTask task = mCurrentTaskList.get(taskId);
		if (task == null) {
			// A rebuilt task needs the DAO and client, just as addDownloadTask gives them.
			task = DownloadTask.parse(dbEntity);
			task.setDownloadDao(downloadDao);
			task.setHttpClient(mClient);
		} else if (isDownloading(task)) {
			return;
		}
		task.removeAllDownloadListener();
		if (listener != null) {
			task.addDownloadListener(listener);
		}
		task.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_INIT);
		submit(task);
	}

	/**
	 * Stops the task, deletes its partial file and its row.
	 */
	public void cancel(String taskId) {
		DownloadTask task = mCurrentTaskList.remove(taskId);
		Future future = mFutureMap.remove(taskId);
		if (future != null) {
			// a task still waiting in the pool never starts; a running one ends after its read
			future.cancel(false);
		}
		// A task not in memory is rebuilt from its row so that task.cancel can still delete the
		// partial file.
		if (task == null) {
			DownloadDBEntity dbEntity = downloadDao.load(taskId);
			if (dbEntity != null) {
				task = DownloadTask.parse(dbEntity);
			}
		}
		if (task != null) {
			HttpLog.I("cancel download " + taskId);
			task.cancel();
			// The row goes last, after the file, so a cancel that stops midway leaves the row to
			// try again.
			downloadDao.deleteByKey(taskId);
		}
	}

	/**
	 * Deletes the rows of the downloads received from number (the messages with it are gone).
	 */
	public static void deleteByNumber(String number) {
		HttpLog.I("download delete number = " + number);
		List<DownloadDBEntity> rows = downloadDao.queryBuilder()
				.where(DownloadDao.Properties.SenderId.eq(number)).list();
		// All matching rows are deleted in one transaction.
		downloadDao.deleteInTx(rows);
	}

	private void submit(DownloadTask task) {
		// The task is put in the map before it is submitted, so a pause right after submit finds
		// it.
		mCurrentTaskList.put(task.getId(), task);
		Future future = mExecutor.submit(task);
		mFutureMap.put(task.getId(), future);
	}

	/**
	 * Only PREPARE, START and DOWNLOADING count as running. INIT, PAUSE and the end states let a
	 * task be started again.
	 */
	private static boolean isDownloading(DownloadTask task) {
		if (task == null) {
			return false;
		}
		int status = task.getDownloadStatus();
		return status == DownloadStatus.DOWNLOAD_STATUS_PREPARE || status == DownloadStatus.DOWNLOAD_STATUS_START
				|| status == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
	}
}
