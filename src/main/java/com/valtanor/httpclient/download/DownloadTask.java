/*
 * Runs one resumable HTTP download as a Runnable and keeps its progress in a greenDAO row keyed by
 * the task id. run() loads the saved row and checks that the target lies inside the save
 * directory. It then requests the missing bytes with a Range header and writes the body into the
 * file at completedSize, saving progress about every 50 KB. pause() and cancel() only change
 * downloadStatus, which the copy loop tests between reads. run() then stores the final state,
 * deletes the row on completion, or deletes both row and file on cancel. Every state change is
 * reported to each registered DownloadTaskListener, and errors carry a numeric code.
 */
package com.valtanor.httpclient.download;

import android.text.TextUtils;
import android.util.Log;

import com.valtanor.httpclient.database.DownloadDBEntity;
import com.valtanor.httpclient.database.DownloadDao;
import com.valtanor.httpclient.upload.FileUtils;
import com.valtanor.httpclient.util.HttpClientUtil;
import com.valtanor.httpclient.util.HttpLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Download Task,save THE download data information
 * 
 */
public class DownloadTask implements Runnable
{

    private static final String TAG = "[DownloadTask]";

    /**
     * the size for updating to disk
     */
    private int UPDATE_SIZE = 1024 * 50;

    /**
     * Download Url
     */
    private String mUrl;

    /**
     * @see DownloadStatus
     */
    private int downloadStatus = DownloadStatus.DOWNLOAD_STATUS_INIT;
    /**
     * The size that has Downloaded
     */
    private long completedSize;

    /**
     * The File size
     */
    private long toolSize;

    /**
     * Save path
     */
    private String mSaveDirPath;

    /**
     * DownLoad Task ID
     */
    private String mId;

    private List<DownloadTaskListener> listeners = new ArrayList<>();

    /**
     * Only setListener and getListener touch this field; the callbacks go through the listeners
     * list.
     */
    private DownloadTaskListener listener = null;

    /**
     * Common Dao
     */
    private DownloadDao downloadDao;

    /**
     * DB Entity
     */
    private DownloadDBEntity dbEntity;

    private OkHttpClient client;

    /**
     * save file
     */
    private RandomAccessFile file;

    private Builder mBuilder;

    private String mFileName;
    private String mSenderId;


    /**
     * Used only by parse, which fills the fields through setters.
     */
    private DownloadTask()
    {
    }


    /**
     * Copies the builder's values; the DAO is not set here and must be given through
     * setDownloadDao before run, since run and onPrepare read it.
     */
    private DownloadTask(Builder builder)
    {

        mBuilder = builder;

        mId = mBuilder.fileId;
        mUrl = mBuilder.url;
        mFileName = mBuilder.fileName;
        mSaveDirPath = mBuilder.savePath;
        mSenderId = mBuilder.senderId;
        Log.d(TAG, TAG + "mUrl=" + mUrl);
    }

    @Override
    public void run()
    {
        HttpLog.I("run downloadStatus=" + downloadStatus);

        // A task paused before it starts returns at once, leaving its status and row untouched.
        if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_PAUSE)
        {
            return;
        }
        downloadStatus = DownloadStatus.DOWNLOAD_STATUS_PREPARE;
        onPrepare();
        InputStream in = null;
        BufferedInputStream bin = null;
        // Labelling the try statement lets break download leave it early; the finally block and
        // the completion handling after it still run.
        download:
        try
        {
            // The row is read again after onPrepare, so a name chosen there replaces mFileName. A
            // saved row also restores progress and total size.
            dbEntity = downloadDao.load(mId);

            if (null != dbEntity)
            {
                completedSize = dbEntity.getCompletedSize();
                toolSize = dbEntity.getToolSize();
                mFileName = dbEntity.getFileName();
            }
            HttpLog.I("access fileName = " + mFileName);

            // Example: with save dir "/sdcard/dl/", a stored name "../x" resolves to "/sdcard/x",
            // which is outside. The task then fails with -3 before any file is opened.
            if (!isInSaveDir(mFileName))
            {
                HttpLog.E("access savefile = " + mSaveDirPath + mFileName + " is outside save dir");
                downloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
                onError(-3);
                return;
            }

            file = new RandomAccessFile(this.mSaveDirPath + mFileName, "rwd");
            if (file == null)
            {
                HttpLog.E("access savefile = " + mSaveDirPath + mFileName + " return null");
                downloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
                onError(-3);
                return;
            }
            long fileLength = file.length();
            HttpLog.I("file length =" + fileLength);
            HttpLog.I("file completedSize =" + completedSize);
            // A file shorter than the saved progress makes the task resume at the file's end. For
            // example, the row says 5000 but 4096 bytes exist, so writing resumes at 4096 and
            // leaves no gap.
            if (fileLength < completedSize)
            {
                completedSize = fileLength;
            }
            // A non-empty file already as large as a known expected size is reported as error -4
            // instead of being downloaded again.
            if (fileLength != 0 && toolSize > 0 && toolSize <= fileLength)
            {
                HttpLog.W("unnormal finishi down file.....");
                downloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
                onError(-4); // 异常终止
                return;
            }

            // 请求网络服务器,获取相应
            HttpLog.I("run completedSize=" + completedSize);
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_START;
            onStart();
            Map<String, String> params = new HashMap<>();
            // Asking from completedSize onward, e.g. "bytes=4096-", fetches only the missing tail.
            // A server that ignores the header is handled below by the Content-Range check.
            params.put("RANGE", "bytes=" + completedSize + "-");
            Response response = HttpClientUtil.getInstance().syncHttpGet(mUrl, params);
            // No response at all reports -5; a response that is not successful reports its HTTP
            // status code as the error code.
            if (response == null || !response.isSuccessful())
            {
                if (response != null && !response.isSuccessful())
                {
                    int rspcode = response.code();
                    downloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
                    onError(rspcode);
                }
                else
                {
                    downloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
                    onError(-5); // 未知错误
                }
                // leave the transfer but still run the final status handling
                break download;
            }
            ResponseBody body = response.body();
            // A missing body ends the transfer with no error callback. The status stays START, and
            // the code after finally writes it to the row.
            if (body == null)
            {
                break download;
            }
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;

            // With no size known yet, the size of this response body is taken as the total; a
            // ranged answer (Content-Range) holds only the rest after completedSize.
            if (toolSize <= 0)
            {
                // contentLength is -1 when unknown, so it is clamped to 0 to keep the size
                // unknown. Example: 1000 bytes already on disk plus a ranged body of 3000 gives a
                // total of 4000.
                toolSize = Math.max(body.contentLength(), 0L);
                if (toolSize > 0 && !TextUtils.isEmpty(response.header("Content-Range")))
                {
                    toolSize += completedSize;
                }
                dbEntity.setToolSize(toolSize);
                downloadDao.update(dbEntity);
            }


            if (TextUtils.isEmpty(response.header("Content-Range")))
            {
                // 服务器不支持断点续传，重新下
                File failedFile = new File(this.mSaveDirPath + mFileName);
                // 服务器不支持断点续传，则删除已下载的错误文件
                if (failedFile.exists())
                {
                    failedFile.delete();
                }
                // Mode "rwd" creates a new empty file and writes each change straight to storage.
                // Resetting completedSize makes the seek below start at byte 0, matching a
                // full-body response.
                file = new RandomAccessFile(this.mSaveDirPath + mFileName, "rwd");
                completedSize = 0;
            }
            // Writing starts at completedSize, so new bytes follow the ones already saved.
            file.seek(completedSize);
            // 打开响应输入流
            in = body.byteStream();
            bin = new BufferedInputStream(in);

            // 开始下载
            byte[] buffer = new byte[2048];
            // After the loop, a value below 0 means the stream reached its end rather than being
            // stopped by pause or cancel.
            int i = 0;
            // offset counts bytes since the last save. With 2048-byte reads the row is saved
            // roughly every 25 reads (51200 / 2048); short reads stretch that.
            int offset = 0;

            // A task without a saved row gets one here, starting at 0 bytes, so the progress saves
            // in the loop have a row to update.
            if (null == dbEntity)
            {
                dbEntity = new DownloadDBEntity(mId,
                                                toolSize,
                                                0L,
                                                mUrl,
                                                mSaveDirPath,
                                                mFileName,
                                                mSenderId,
                                                downloadStatus);
                downloadDao.insertOrReplace(dbEntity);
            }

            // The read runs before the status test, so after pause or cancel one more buffer may
            // be read but is not written.
            while ((i = bin.read(buffer)) > 0 && downloadStatus != DownloadStatus.DOWNLOAD_STATUS_CANCEL
                    && downloadStatus != DownloadStatus.DOWNLOAD_STATUS_PAUSE)
            {
                file.write(buffer, 0, i);
                completedSize += i;
                offset += i;
                if (offset >= UPDATE_SIZE)
                {
                    offset = 0;

                    // 更新数据库中的下载信息
                    dbEntity.setCompletedSize(completedSize);
                    downloadDao.update(dbEntity);
                    onDownloading();
                    // 通知目前已经下载完成的数据长度

                }
            }
            // With the size still unknown, reaching the end of the stream gives the total.
            if (toolSize <= 0 && i < 0)
            {
                toolSize = completedSize;
                dbEntity.setToolSize(toolSize);
            }
            // The final count is saved even when the loop stopped early, so a paused task later
            // resumes from the last written byte.
            dbEntity.setCompletedSize(completedSize);
            downloadDao.update(dbEntity);
            HttpLog.I("onDownloading2 " + dbEntity.toString());
            onDownloading();

        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is itself an IOException, so it has to be caught first to
            // report its own code, -1.
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
            onError(-1); // 文件不存在
            e.printStackTrace();
        }
        catch (IOException e)
        {
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
            onError(-2); // 获取资源失败
            e.printStackTrace();
        }
        finally
        {
            // Progress is saved on every exit path, errors included, so a later run resumes where
            // this one stopped.
            dbEntity.setCompletedSize(completedSize);
            downloadDao.update(dbEntity);
            HttpLog.D("onDownloadComplete " + dbEntity.toString());
            // 关闭各连接和流
            if (bin != null)
            {
                // Each stream closes in its own try, so one failing close does not skip the
                // others.
                try
                {
                    bin.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (file != null)
            {
                try
                {
                    file.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

        }

        // The download counts as done only when bytes were written and the count equals the total.
        // Example: 4000 of 4000 completes and its row is deleted; 3000 of 4000 keeps the row with
        // the current status.
        if (completedSize != 0 && toolSize == completedSize)
        {
            // 下载完成
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_COMPLETED;
            downloadDao.delete(dbEntity);
        }
        else
        {
            // 设置下载暂停或错误
            dbEntity.setDownloadStatus(downloadStatus);
            downloadDao.update(dbEntity);
            HttpLog.I("onDownloadComplete2" + dbEntity.toString());
        }

        // 通知下载完成状态
        switch (downloadStatus)
        {
            // An error was already reported where it happened, so no further callback is sent.
            case DownloadStatus.DOWNLOAD_STATUS_ERROR:
                break;
            case DownloadStatus.DOWNLOAD_STATUS_CANCEL:
                // The row and the partial file are both removed, so a cancelled download cannot
                // resume.
                downloadDao.delete(dbEntity);
                File failedFile = new File(this.mSaveDirPath + mFileName);
                // 删除已取消下载的文件
                if (failedFile.exists())
                {
                    failedFile.delete();
                }
                onCancel();
                break;
            case DownloadStatus.DOWNLOAD_STATUS_PAUSE:
                onPause();
                break;
            case DownloadStatus.DOWNLOAD_STATUS_COMPLETED:
                onCompleted();
                break;
            // Reached when the transfer stopped in a non-final state: START after a missing body,
            // or DOWNLOADING when the stream ended short of the total. No callback is sent.
            default:
                HttpLog.I("not deal downloadStatus = " + downloadStatus);
                break;
        }
    }

    // Gettter And Setter
    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        mId = id;
    }

    public float getPercent()
    {
        // Long division runs before the float conversion, so 512 of 2048 gives 25 and 1 of 3 gives
        // 33, not 33.33.
        return toolSize == 0 ? 0 : completedSize * 100 / toolSize;
    }

    public long getToolSize()
    {
        return toolSize;
    }

    public void setTotalSize(long totalSize)
    {
        this.toolSize = totalSize;
    }

    public long getCompletedSize()
    {
        return completedSize;
    }

    public void setCompletedSize(long completedSize)
    {
        this.completedSize = completedSize;
    }

    public String getSaveDirPath()
    {
        return mSaveDirPath;
    }

    public void setSaveDirPath(String saveDirPath)
    {
        this.mSaveDirPath = saveDirPath;
    }

    public int getDownloadStatus()
    {
        return downloadStatus;
    }

    /**
     * pause() and cancel() also use this setter to signal a running copy loop, which reads the
     * field between buffers.
     */
    public void setDownloadStatus(int downloadStatus)
    {
        this.downloadStatus = downloadStatus;
    }

    public void setDownloadDao(DownloadDao downloadDao)
    {
        this.downloadDao = downloadDao;
    }

    public void setDbEntity(DownloadDBEntity dbEntity)
    {
        this.dbEntity = dbEntity;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setUrl(String url)
    {
        this.mUrl = url;
    }

    public void setHttpClient(OkHttpClient client)
    {
        this.client = client;
    }

    public void setListener(DownloadTaskListener listener)
    {
        this.listener = listener;
    }

    public DownloadTaskListener getListener()
    {
        return listener;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public void setFileName(String fileName)
    {
        mFileName = fileName;
    }

    public String getSenderId()
    {
        return mSenderId;
    }

    /**
     * Cancel Downloading task
     */
    public void cancel()
    {
        // The status changes first so a running loop stops; run() removes the row when it sees
        // CANCEL. A name that resolves outside the save directory is never deleted.
        setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_CANCEL);
        if (!isInSaveDir(mFileName))
        {
            return;
        }
        File failedFile = new File(this.mSaveDirPath + mFileName);
        // 删除已取消下载的文件
        if (failedFile.exists())
        {
            failedFile.delete();
        }
    }

    /**
     * Gives true only when the canonical path of mSaveDirPath plus fileName has the save directory
     * as an ancestor. Any I/O failure while resolving counts as outside.
     */
    private boolean isInSaveDir(String fileName)
    {
        try
        {
            // Appending "_" and taking the parent gives the directory the path string names.
            // "/sdcard/dl/" gives "/sdcard/dl", while "/sdcard/dl" with no trailing slash gives
            // "/sdcard".
            File dir = new File(this.mSaveDirPath + "_").getAbsoluteFile().getParentFile();
            if (dir == null)
            {
                return false;
            }
            // Both sides are made canonical so ".." segments and symbolic links are resolved
            // before comparing.
            dir = dir.getCanonicalFile();
            File target = new File(this.mSaveDirPath + fileName).getCanonicalFile();
            // Walking up every parent accepts files in subfolders too, e.g. "/sdcard/dl/a/b.bin".
            for (File p = target.getParentFile(); p != null; p = p.getParentFile())
            {
                if (p.equals(dir))
                {
                    return true;
                }
            }
            return false;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Pause Downloading task
     */
    public void pause()
    {
        // Only the flag changes. The running loop notices it, and run() then saves the status to
        // the row and calls onPause.
        setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_PAUSE);
    }

    // Notify The Listener,event and state
    private void onPrepare()
    {
        for (DownloadTaskListener listener : this.listeners)
        {
            listener.onPrepare(this);
        }

        HttpLog.I("query id = " + mId);
        // The row for mId has to exist here. A fresh task, with no bytes yet and status INIT in
        // its row, takes the name FileUtils.renameFile returns for the save directory. That name
        // is written to the row so run() picks it up when it reloads.
        dbEntity = downloadDao.load(mId);
        if (0 == dbEntity.getCompletedSize() && dbEntity.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_INIT)
        {
            String newFileName = FileUtils.renameFile(mSaveDirPath, mFileName);
            HttpLog.I("renameFile = " + newFileName);
            setFileName(newFileName);
            dbEntity.setFileName(newFileName);
            downloadDao.update(dbEntity);
        }
        else
        {
            HttpLog.I("complete size = " + dbEntity.getCompletedSize());
        }
    }

    private void onStart()
    {
        for (DownloadTaskListener listener : this.listeners)
        {
            listener.onStart(this);
        }
    }

    private void onDownloading()
    {
        HttpLog.I("onDownloading" + mId + "listener size:" + this.listeners.size());
        for (DownloadTaskListener listener : this.listeners)
        {
            listener.onDownloading(this);
        }
    }

    private void onCompleted()
    {
        HttpLog.I("onCompleted" + mId + "listener size:" + this.listeners.size());
        for (DownloadTaskListener listener : this.listeners)
        {
            listener.onCompleted(this);
        }
    }

    private void onPause()
    {
        for (DownloadTaskListener listener : this.listeners)
        {
            listener.onPause(this);
        }
    }

    private void onCancel()
    {
        for (DownloadTaskListener listener : this.listeners)
        {
            listener.onCancel(this);
        }
    }

    /**
     * Codes sent by run(): -1 file not found, -2 other I/O failure, -3 path outside the save
     * directory, -4 file already at full size, -5 no response, otherwise the HTTP status.
     */
    private void onError(int errorCode)
    {
        for (DownloadTaskListener listener : this.listeners)
        {
            listener.onError(this, errorCode);
        }
    }

    public void addDownloadListener(DownloadTaskListener downloadListener)
    {
        // Nothing checks for duplicates, so a listener added twice gets every callback twice.
        this.listeners.add(downloadListener);
    }

    public void removeDownloadListener(DownloadTaskListener downloadListener)
    {
        if (downloadListener != null)
        {
            this.listeners.remove(downloadListener);
        }
    }

    public void removeAllDownloadListener()
    {
        this.listeners.clear();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        DownloadTask that = (DownloadTask) o;

        // Two tasks are equal when both id and url match, with null matching only null.
        if (mId != null ? !mId.equals(that.mId) : that.mId != null)
        {
            return false;
        }
        return mUrl != null ? mUrl.equals(that.mUrl) : that.mUrl == null;

    }

    @Override
    public int hashCode()
    {
        // A constant keeps equal tasks at equal hashes for any id and url; every task shares the
        // one value.
        return 0;
    }

    public static DownloadTask parse(DownloadDBEntity dbEntity)
    {
        // The task built here has no DAO or listeners. setDownloadDao must be called before run.
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setDownloadStatus(dbEntity.getDownloadStatus());
        downloadTask.setId(dbEntity.getDownloadId());
        downloadTask.setUrl(dbEntity.getUrl());
        downloadTask.setFileName(dbEntity.getFileName());
        downloadTask.setSaveDirPath(dbEntity.getSaveDirPath());
        downloadTask.setCompletedSize(dbEntity.getCompletedSize());
        downloadTask.setDbEntity(dbEntity);
        downloadTask.setTotalSize(dbEntity.getToolSize());

        return downloadTask;
    }


    // 通过建造者模式来构造
    public static class Builder
    {

        private String fileId;
        private String fileName;
        private String url;
        private String savePath;
        private String senderId;

        public Builder setFileId(String fileId)
        {
            this.fileId = fileId;
            return this;
        }

        public Builder setFileName(String fileName)
        {
            this.fileName = fileName;
            return this;
        }

        public Builder setUrl(String url)
        {
            this.url = url;
            return this;
        }

        public Builder setSavePath(String savePath)
        {
            this.savePath = savePath;
            return this;
        }

        public Builder setSenderId(String ssid)
        {
            this.senderId = ssid;
            return this;
        }

        public DownloadTask build()
        {
            // The builder's values are not checked; null fields pass straight into the task.
            return new DownloadTask(this);
        }
    }
}
