package com.mellario.launcher3d.pbc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;

/**
 * Unread badges: the number of missed calls (call log) is shown on the phone icon and the number
 * of unread messages (SMS and MMS inboxes) on the messaging icon. The counts are read again when
 * either provider changes.
 */
public class CounterManager {

    private static final String TAG = "CounterManager";
    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    private static final Uri MMS_INBOX = Uri.parse("content://mms/inbox");
    private static final Uri MMS_SMS = Uri.parse("content://mms-sms/");

    private final Context mContext;
    private ComponentName mMmsComponent;
    private ComponentName mPhoneComponent;
    private int mMmsCount;
    private int mPhoneCount;
    private boolean mObserving;

    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            updateCounter();
        }
    };

    public CounterManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void updateMmsComponent(ComponentName cn) {
        mMmsComponent = cn;
    }

    public synchronized void updatePhoneComponent(ComponentName cn) {
        mPhoneComponent = cn;
    }

    /**
     * Reads both counts on a worker thread, then shows them on the icons on the GL thread.
     */
    public void updateCounter() {
        startObserving();
        new Thread("CounterManager") {
            @Override
            public void run() {
                int phone = count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                        new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" });
                int mms = count(SMS_INBOX, "read=?", new String[] { "0" })
                        + count(MMS_INBOX, "read=?", new String[] { "0" });
                synchronized (CounterManager.this) {
                    mPhoneCount = phone;
                    mMmsCount = mms;
                }
                pushCounts();
            }
        }.start();
    }

    private synchronized void startObserving() {
        if (mObserving) {
            return;
        }
        mObserving = true;
        mContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mObserver);
        mContext.getContentResolver().registerContentObserver(MMS_SMS, true, mObserver);
    }

    private int count(Uri uri, String selection, String[] args) {
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(uri, new String[] { "_id" }, selection, args, null);
            return c != null ? c.getCount() : 0;
        } catch (RuntimeException e) {
            // no such provider or no permission to read it
            Log.w(TAG, "cannot count " + uri + ": " + e);
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void pushCounts() {
        final LauncherApplication app = LauncherApplication.getInstance();
        Launcher launcher = app.getLauncher();
        if (launcher == null) {
            return;
        }
        // on the GL thread, which is also where the model is made and its callbacks set
        launcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                LauncherModel.Callbacks callbacks = app.getModel().getCallbacks();
                View3D root = callbacks != null ? callbacks.getWorkspace3D() : null;
                if (root == null) {
                    return;
                }
                while (root.getParent() != null) {
                    root = root.getParent();
                }
                applyCounts(root);
                Gdx.graphics.requestRendering();
            }
        });
    }

    private void applyCounts(View3D v) {
        if (v instanceof ViewGroup3D) {
            ViewGroup3D group = (ViewGroup3D) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyCounts(group.getChildAt(i));
            }
        } else if (v instanceof IconView3D) {
            ItemInfo info = ((IconView3D) v).getItemInfo();
            Intent intent = null;
            if (info instanceof ShortcutInfo) {
                intent = ((ShortcutInfo) info).intent;
            } else if (info instanceof ApplicationInfo) {
                intent = ((ApplicationInfo) info).intent;
            }
            ComponentName cn = intent != null ? intent.getComponent() : null;
            if (cn == null) {
                return;
            }
            synchronized (this) {
                if (cn.equals(mMmsComponent)) {
                    ((IconView3D) v).unreadChanged(mMmsCount);
                } else if (cn.equals(mPhoneComponent)) {
                    ((IconView3D) v).unreadChanged(mPhoneCount);
                }
            }
        }
    }
}
