/*
 * Keeps one shared manager that runs upload tasks on a five-thread pool. Each task id maps to an
 * in-memory task and to its Future, and each task has a database row accessed through UploadDao.
 * addUploadTask and resume give a task the shared OkHttpClient and DAO, set its status to INIT and
 * submit it. pause and cancel only change the task's status, and cancel also deletes its row;
 * neither cancels the Future. Lookups check memory first and then rebuild tasks from database
 * rows.
 */
package com.valtanor.httpclient.upload;

import android.content.Context;

import com.valtanor.httpclient.database.DaoMaster;
import com.valtanor.httpclient.database.DataBaseManager;
import com.valtanor.httpclient.database.UploadDBEntity;
import com.valtanor.httpclient.database.UploadDao;
import com.valtanor.httpclient.util.HttpClientUtil;
import com.valtanor.httpclient.util.HttpLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;

public class UploadManager {

	private OkHttpClient mClient;

	/**
	 * Tasks known to this manager, keyed by task id.
	 */
	private Map<String, UploadTask> mCurrentTaskList;

	private static UploadManager manager;

	private static Context mContext;

	/**
	 * Static and set by each constructor, so the static deleteByNumber works only after a manager
	 * has been created.
	 */
	private static UploadDao uploadDao;

	private int mPoolSize = 5;

	private ExecutorService mExecutor;

	/**
	 * Futures keyed by task id; resume replaces the entry and cancel removes it.
	 */
	private Map<String, Future> mFutureMap;

	/**
	 * The constructor is public, so each extra instance also replaces the static context and DAO.
	 */
	public UploadManager(Context context) {
		inithttpClient();
		initDaoDataBase(context);
		mContext = context;
		mExecutor = Executors.newFixedThreadPool(mPoolSize);
		mFutureMap = new HashMap<String, Future>();
		mCurrentTaskList = new HashMap<String, UploadTask>();
	}

	private static synchronized void init(Context context) {
		if (manager == null) {
			manager = new UploadManager(context);
		}
	}

	/**
	 * The unsynchronized null check is repeated inside the synchronized init, so only the first
	 * caller's context is used.
	 */
	public final static UploadManager getInstance(Context context) {
		if (manager == null) {
			init(context);
		}
		return manager;
	}

	private void inithttpClient() {
		mClient = HttpClientUtil.getInstance().getOkHttpClient();
	}

	private void initDaoDataBase(Context context) {
		DaoMaster daoMaster = DataBaseManager.getInstance(context).getDaoMaster();
		uploadDao = daoMaster.newSession().getUploadDao();
	}

	public void addUploadTask(UploadTask uploadTask) {
		if (uploadTask == null) {
			return;
		}

		// Only the UPLOADING status blocks a second submit; INIT, PAUSE and the other statuses do
		// not.
		if (isUploading(uploadTask)) {
			return;
		}

		uploadTask.setClient(mClient);
		uploadTask.setUploadStatus(UploadStatus.UPLOAD_STATUS_INIT);
		uploadTask.setUploadDao(uploadDao);

		// An existing row for the same id is kept unchanged, so re-adding a task leaves its stored
		// fields alone.
		if (getDBTaskById(uploadTask.getId()) == null) {
			UploadDBEntity uploadTaskEntity = new UploadDBEntity(uploadTask.getId(), 0, 1, uploadTask.getUrl(),
					uploadTask.getFileAllPath(), uploadTask.getSenderId(), uploadTask.getReceiveId(),
					uploadTask.getUploadStatus());

			uploadDao.insertOrReplace(uploadTaskEntity);

		}

		// Replaces any earlier in-memory task that has the same id.
		mCurrentTaskList.put(uploadTask.getId(), uploadTask);
		Future future = mExecutor.submit(uploadTask);

		mFutureMap.put(uploadTask.getId(), future);
	}

	private boolean isUploading(UploadTask uploadTask) {
		if (uploadTask == null)
			return false;
		if (uploadTask.getUploadStatus() == UploadStatus.UPLOAD_STATUS_UPLOADING) {
			return true;
		}
		return false;
	}

	/**
	 * Looks the task up in memory first and then in the database, where a new task object is
	 * parsed from the row.
	 */
	public void pause(String taskId) {
		UploadTask task = getUploadTask(taskId);
		if (task != null) {
			pause(task);
		}
	}

	public void pause(UploadTask task) {
		if (task != null) {
			task.setUploadStatus(UploadStatus.UPLOAD_STATUS_PAUSE);
		}
	}

	/**
	 * An in-memory task is resubmitted unless it is uploading. Otherwise the task is rebuilt from
	 * its database row, wired up and registered. An unknown id does nothing.
	 */
	public void resume(String taskId, UploadTaskListener listener) {
		UploadTask currTask = getCurrentTaskById(taskId);
		if (currTask != null) {
			HttpLog.E("resume getCurrentTaskById is not null");
			if (isUploading(currTask)) {
				return;
			} else {
				currTask.setUploadStatus(UploadStatus.UPLOAD_STATUS_INIT);
			}
			currTask.setmListener(listener);
			Future future = mExecutor.submit(currTask);
			mFutureMap.put(currTask.getId(), future);
			return;
		}
		currTask = getDBTaskById(taskId);
		if (currTask != null) {
			HttpLog.E("resume getDBTaskById is not null");
			currTask.setUploadStatus(UploadStatus.UPLOAD_STATUS_INIT);
			currTask.setClient(mClient);
			currTask.setUploadDao(uploadDao);
			currTask.setmListener(listener);
			mCurrentTaskList.put(taskId, currTask);
			Future future = mExecutor.submit(currTask);
			mFutureMap.put(currTask.getId(), future);
			return;
		}
	}

	/**
	 * Removes the task from both maps, marks the task CANCEL and deletes its database row.
	 */
	public void cancel(String taskId) {
		HttpLog.I("cancel task id=" + taskId);
		UploadTask currTask = getUploadTask(taskId);
		if (currTask != null) {
			HttpLog.I("cancel task not null,now remove");
			mCurrentTaskList.remove(taskId);
			mFutureMap.remove(taskId);
			currTask.setUploadStatus(UploadStatus.UPLOAD_STATUS_CANCEL);
			uploadDao.deleteByKey(currTask.getId());
		}
	}


	/**
	 * Replaces the in-memory entry only when the id is already known in memory or in the database.
	 */
	public void updateUploadTask(UploadTask uploadTask) {

		if (uploadTask != null) {
			UploadTask currTask = getUploadTask(uploadTask.getId());
			if (currTask != null) {
				mCurrentTaskList.put(uploadTask.getId(), uploadTask);
			}
		}
	}

	public UploadTask getCurrentTaskById(String taskId) {
		return mCurrentTaskList.get(taskId);
	}

	public UploadTask getUploadTask(String taskId) {
		UploadTask currTask = mCurrentTaskList.get(taskId);
		if (currTask == null) {
			currTask = getDBTaskById(taskId);
		}
		return currTask;
	}

	/**
	 * Returns null when no row has this id; otherwise parses a new task that has no client, DAO or
	 * listener set.
	 */
	public UploadTask getDBTaskById(String taskId) {
		UploadDBEntity dbEntity = uploadDao.load(taskId);
		UploadTask uploadTask = null;
		if (dbEntity != null) {
			uploadTask = UploadTask.parse(dbEntity);
		}
		return uploadTask;
	}

	/**
	 * Copies the task's status, path, url and id into a new Builder attached to the same task.
	 */
	private UploadTask parseEntity2Task(UploadTask currTask) {
		UploadTask.Builder builder = new UploadTask.Builder().setUploadStatus(currTask.getUploadStatus()).setFileAllPath(currTask.getFileAllPath())
				.setUrl(currTask.getUrl()).setId(currTask.getId());
		currTask.setBuilder(builder);
		return currTask;
	}

	/**
	 * Deletes every row whose ReceiverId equals number. Entities already loaded in the DAO session
	 * stay attached.
	 */
	public static void deleteByNumber(String number) {
		HttpLog.I("upload delete number = " + number);
		uploadDao.queryBuilder().where(UploadDao.Properties.ReceiverId.eq(number)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
	}
}
