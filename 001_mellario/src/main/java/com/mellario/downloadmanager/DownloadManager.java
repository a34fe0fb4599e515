package com.mellario.downloadmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.mellario.mopolauncher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-app download manager: HTTP GET of a URL into a local file on a worker thread, with the state
 * of every download kept in a SQLite table. Every change is announced to the content observers of
 * CONTENT_URI/<id>. Status and reason codes are those of
 * android.app.DownloadManager. The file is written as <path>.part and renamed to <path> when
 * complete; a paused download resumes with an HTTP Range request.
 */
public class DownloadManager {

    public static final String AUTHORITY = "com.mellario.downloadmanager";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

    private static final String TABLE = "downloads";
    private static final String ID = "_id", URL_ = "url", PATH = "path", TITLE = "title",
            DESCRIPTION = "description", LOGO = "logo", SMALL_LOGO = "small_logo", VISIBILITY = "visibility",
            STATUS = "status", REASON = "reason", TOTAL = "total", CURRENT = "current";

    private static final int STATUS_PENDING = 1, STATUS_RUNNING = 2, STATUS_PAUSED = 4,
            STATUS_SUCCESSFUL = 8, STATUS_FAILED = 16;
    private static final int ERROR_HTTP_DATA_ERROR = 1004, ERROR_DEVICE_NOT_FOUND = 1007;
    private static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1, VISIBILITY_HIDDEN = 2;
    private static final String CHANNEL_ID = "downloads";
    private static final String UNFINISHED = STATUS + " IN (" + STATUS_PENDING + "," + STATUS_RUNNING + ")";

    private static DownloadManager sInstance;

    private final Context mContext;
    private final SQLiteDatabase mDb;
    /** One download at a time, so a resumed download never overlaps its own paused task. */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Map<Long, Task> mTasks = new HashMap<Long, Task>();

    public static class Request {
        final String mUrl;
        final String mPath;
        CharSequence mTitle;
        CharSequence mDescription;
        int mLogo;
        int mSmallLogo;
        int mVisibility;

        public Request(String url, String path) {
            mUrl = url;
            mPath = path;
        }

        public void setTitle(CharSequence title) {
            mTitle = title;
        }

        public void setDescription(CharSequence description) {
            mDescription = description;
        }

        public void setLogo(int resId) {
            mLogo = resId;
        }

        public void setSmallLogo(int resId) {
            mSmallLogo = resId;
        }

        /** 0: notification while running, 1: also when completed, 2: none. */
        public void setNotificationVisibility(int visibility) {
            mVisibility = visibility;
        }
    }

    public static class Info {
        public long mId;
        public int mStatus;
        public int mReason;
        public long mTotalBytes;
        public long mCurrentBytes;
        public String mDescription;
        public String mDownloadUrl;
        String mPath;
        String mTitle;
        int mLogo;
        int mSmallLogo;
        int mVisibility;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private DownloadManager(Context context) {
        mContext = context;
        mDb = new SQLiteOpenHelper(context, "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + URL_
                        + " TEXT, " + PATH + " TEXT, " + TITLE + " TEXT, " + DESCRIPTION + " TEXT, " + LOGO
                        + " INTEGER, " + SMALL_LOGO + " INTEGER, " + VISIBILITY + " INTEGER, " + STATUS
                        + " INTEGER, " + REASON + " INTEGER, " + TOTAL + " INTEGER, " + CURRENT + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        // downloads cut off when the last process ended go on
        for (Info info : query(UNFINISHED)) {
            setStatus(info.mId, STATUS_PENDING, 0, null);
            start(info.mId);
        }
    }

    /** Returns the new download's id, or -1 if it could not be recorded. */
    public long enqueue(Request request) {
        ContentValues values = new ContentValues();
        values.put(URL_, request.mUrl);
        values.put(PATH, request.mPath);
        values.put(TITLE, request.mTitle == null ? null : request.mTitle.toString());
        values.put(DESCRIPTION, request.mDescription == null ? null : request.mDescription.toString());
        values.put(LOGO, request.mLogo);
        values.put(SMALL_LOGO, request.mSmallLogo);
        values.put(VISIBILITY, request.mVisibility);
        values.put(STATUS, STATUS_PENDING);
        values.put(REASON, 0);
        values.put(TOTAL, -1);
        values.put(CURRENT, 0);
        long id = mDb.insert(TABLE, null, values);
        if (id != -1) {
            new File(request.mPath + ".part").delete();
            start(id);
            changed(id);
        }
        return id;
    }

    /** All downloads when ids is null. */
    public List<Info> getInfos(long[] ids) {
        if (ids == null) {
            return query(null);
        }
        StringBuilder where = new StringBuilder(ID + " IN (");
        Object[] args = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = ids[i];
        }
        return query(where.append(')').toString(), args);
    }

    public List<Info> getInfos(int status) {
        return query(STATUS + "=?", status);
    }

    /** The downloads into the given local path (a String or a File). */
    public List<Info> getInfos(Object path) {
        return query(PATH + "=?", path);
    }

    public List<Info> getInfosByUrl(String url) {
        return query(URL_ + "=?", url);
    }

    public void pause(long id) {
        stop(id);
        if (setStatus(id, STATUS_PAUSED, 0, UNFINISHED)) {
            changed(id);
        }
    }

    public void resume(long id) {
        if (setStatus(id, STATUS_PENDING, 0, STATUS + " IN (" + STATUS_PAUSED + "," + STATUS_FAILED + ")")) {
            start(id);
            changed(id);
        }
    }

    /** Removes the record and any unfinished file; a completed file is kept. */
    public int delete(long id) {
        stop(id);
        List<Info> infos = getInfos(new long[]{id});
        int count = mDb.delete(TABLE, ID + "=?", new String[]{Long.toString(id)});
        for (Info info : infos) {
            new File(info.mPath + ".part").delete();
        }
        changed(id);
        return count;
    }

    private List<Info> query(String selection, Object... args) {
        String[] strArgs = null;
        if (selection != null) {
            strArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                strArgs[i] = String.valueOf(args[i]);
            }
        }
        List<Info> infos = new ArrayList<Info>();
        Cursor c = mDb.query(TABLE, null, selection, strArgs, null, null, ID + " DESC");
        while (c.moveToNext()) {
            Info info = new Info();
            info.mId = c.getLong(c.getColumnIndex(ID));
            info.mDownloadUrl = c.getString(c.getColumnIndex(URL_));
            info.mPath = c.getString(c.getColumnIndex(PATH));
            info.mTitle = c.getString(c.getColumnIndex(TITLE));
            info.mDescription = c.getString(c.getColumnIndex(DESCRIPTION));
            info.mLogo = c.getInt(c.getColumnIndex(LOGO));
            info.mSmallLogo = c.getInt(c.getColumnIndex(SMALL_LOGO));
            info.mVisibility = c.getInt(c.getColumnIndex(VISIBILITY));
            info.mStatus = c.getInt(c.getColumnIndex(STATUS));
            info.mReason = c.getInt(c.getColumnIndex(REASON));
            info.mTotalBytes = c.getLong(c.getColumnIndex(TOTAL));
            info.mCurrentBytes = c.getLong(c.getColumnIndex(CURRENT));
            infos.add(info);
        }
        c.close();
        return infos;
    }

    private synchronized void start(long id) {
        Task task = new Task(id);
        mTasks.put(id, task);
        mExecutor.execute(task);
    }

    private synchronized void stop(long id) {
        Task task = mTasks.remove(id);
        if (task != null) {
            task.mStopped = true;
        }
    }

    private synchronized void finished(Task task) {
        if (mTasks.get(task.mId) == task) {
            mTasks.remove(task.mId);
        }
    }

    /** Writes the values of a row whose status matches the condition; false if none did. */
    private boolean update(long id, ContentValues values, String condition) {
        String where = ID + "=?" + (condition == null ? "" : " AND " + condition);
        return mDb.update(TABLE, values, where, new String[]{Long.toString(id)}) > 0;
    }

    private boolean setStatus(long id, int status, int reason, String condition) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        values.put(REASON, reason);
        return update(id, values, condition);
    }

    private void changed(long id) {
        mContext.getContentResolver().notifyChange(ContentUris.withAppendedId(CONTENT_URI, id), null);
        List<Info> infos = getInfos(new long[]{id});
        showNotification(id, infos.isEmpty() ? null : infos.get(0));
    }

    private void showNotification(long id, Info info) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (info == null || info.mVisibility == VISIBILITY_HIDDEN || (info.mStatus == STATUS_SUCCESSFUL
                && info.mVisibility != VISIBILITY_VISIBLE_NOTIFY_COMPLETED)) {
            nm.cancel((int) id);
            return;
        }
        Notification.Builder builder = new Notification.Builder(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()),
                    NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        builder.setSmallIcon(info.mSmallLogo != 0 ? info.mSmallLogo : android.R.drawable.stat_sys_download)
                .setContentTitle(info.mTitle);
        if (info.mLogo != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), info.mLogo));
        }
        switch (info.mStatus) {
            case STATUS_SUCCESSFUL:
                builder.setContentText(mContext.getText(R.string.notification_download_complete)).setAutoCancel(true);
                break;
            case STATUS_FAILED:
                builder.setContentText(mContext.getText(R.string.notification_download_failed)).setAutoCancel(true);
                break;
            case STATUS_PAUSED:
                builder.setContentText(mContext.getText(R.string.notification_download_paused));
                break;
            default:
                int percent = info.mTotalBytes > 0 ? (int) (100 * info.mCurrentBytes / info.mTotalBytes) : 0;
                builder.setOngoing(true).setProgress(100, percent, info.mTotalBytes <= 0)
                        .setContentText(percent + "%");
                break;
        }
        nm.notify((int) id, builder.build());
    }

    private class Task implements Runnable {
        final long mId;
        volatile boolean mStopped;

        Task(long id) {
            mId = id;
        }

        public void run() {
            List<Info> infos = getInfos(new long[]{mId});
            if (mStopped || infos.isEmpty()) {
                finished(this);
                return;
            }
            Info info = infos.get(0);
            File part = new File(info.mPath + ".part");
            long current = part.exists() ? part.length() : 0;
            String running = STATUS + "=" + STATUS_RUNNING;
            HttpURLConnection conn = null;
            try {
                File dir = part.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    fail(ERROR_DEVICE_NOT_FOUND);
                    return;
                }
                ContentValues values = new ContentValues();
                values.put(STATUS, STATUS_RUNNING);
                values.put(CURRENT, current);
                if (!update(mId, values, STATUS + "=" + STATUS_PENDING)) {
                    return;
                }
                changed(mId);
                conn = (HttpURLConnection) new URL(info.mDownloadUrl).openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(60000);
                if (current > 0) {
                    conn.setRequestProperty("Range", "bytes=" + current + "-");
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    fail(code);
                    return;
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    current = 0;
                }
                long length = conn.getContentLength();
                long total = length < 0 ? -1 : current + length;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(part, current > 0);
                byte[] buf = new byte[8192];
                long lastUpdate = 0;
                int len;
                try {
                    while (!mStopped && (len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        current += len;
                        if (System.currentTimeMillis() - lastUpdate > 500) {
                            lastUpdate = System.currentTimeMillis();
                            values = new ContentValues();
                            values.put(CURRENT, current);
                            values.put(TOTAL, total);
                            if (update(mId, values, running)) {
                                changed(mId);
                            }
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                values = new ContentValues();
                values.put(CURRENT, current);
                if (mStopped) {
                    update(mId, values, null);
                    return;
                }
                File file = new File(info.mPath);
                file.delete();
                part.renameTo(file);
                values.put(TOTAL, current);
                values.put(STATUS, STATUS_SUCCESSFUL);
                if (update(mId, values, running)) {
                    changed(mId);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (!mStopped) {
                    fail(ERROR_HTTP_DATA_ERROR);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                finished(this);
            }
        }

        private void fail(int reason) {
            if (setStatus(mId, STATUS_FAILED, reason, UNFINISHED)) {
                changed(mId);
            }
        }
    }
}
