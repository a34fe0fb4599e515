/*
 * Maps a fixed set of placeholder component names, one per common app role such as messaging,
 * dialer, camera or clock, to the activity that actually launches that role on the device, and
 * maps each found activity to an icon resource name. initComponent queries the launcher activities
 * once, then each per-role init method first looks for a system activity whose class name is in
 * that role's list and, failing that, may resolve a role-specific intent through
 * getIntentLauncherCn. Results fill mCnMaps (placeholder to real component) and mResourceMaps
 * (real component to icon name), which getNewComponent and getIconResName read back. Both getters
 * return null until initComponent has run. Once the tables are built, the messaging and dialer
 * results go to the CounterManager, followed by a counter update.
 */
package com.mellario.launcher3d.pbc;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class LauncherModelHelper {

    private static final String TAG = "LauncherModelHelper";

    /**
     * Each list holds fully qualified activity class names for one role. findComponentName
     * compares only the class name, never the package, and the launcher query order picks the
     * winner, not the order of this array.
     */
    private static String[] BROWSER = {
        "com.android.browser.BrowserActivity",
    };

    private static String[] EMAIL = {
        "com.android.email.activity.Welcome",
        "com.google.android.gm.ConversationListActivityGmail",
        "com.lge.email.activity.AccountList",
    };

    /**
     * GMAIL only feeds an icon name; no placeholder is mapped for it, so getNewComponent can never
     * return its match.
     */
    private static String[] GMAIL= {
        "com.google.android.gm.ConversationListActivity",
    };

    private static String[] SETTINGS= {
        "com.android.settings.Settings",
        "com.android.settings.framework.activity.HtcSettings",
    };

    private static String[] MUSIC = {
        "com.htc.music.HtcMusic", 
        "com.android.music.MusicBrowserActivity", 
        "com.android.music.list.activity.MpMainTabActivity",
        "com.miui.player.drawerActivityGroup.MainActivityGroup",
        "com.miui.player.ui.MusicBrowserActivity",
        "com.oppo.music.MainListActivity",
        "com.meizu.media.music.MusicActivity",
    };

    private static String[] CAMERA = {
        "com.android.camera.Camera",
        "com.android.camera.CameraLauncher",
        "com.mediatek.camera.Camera",
        "com.sec.android.app.camera.Camera",
        "com.miui.camera.Camera",
    };

    private static String[] GALLERY = {
        "com.android.camera.GalleryPicker",
        "com.android.gallery3d.app.Gallery",
        "com.cooliris.media.Gallery",
        "com.google.android.apps.photos.home.HomeActivity",
        "com.htc.album.AlbumTabSwitchActivity",
        "com.htc.album.AlbumMain.ActivityMainCarousel",
    };

    private static String[] VIDEO = {
        "com.android.gallery3d.app.VideoActivity",
        "com.samsung.everglades.video.VideoMain",
        "com.sec.android.app.videoplayer.activity.VideoList",
        "com.mediatek.videoplayer.MovieListActivity",
        "com.htc.album.AllVideos",
        "com.lge.videoplayer.list.VideoPlayerActivity",
        "com.ztn.videoplayer_ZTN.VideoBrowserActivity",
        "com.cooliris.media.VideoActivity",
        "com.oppo.video.VideoListActivity",
        "com.meizu.media.video.VideoMainActivity",
    };

    private static String[] CLOCK = {
        "com.android.deskclock.DeskClock",
        "com.android.deskclock.ClockActivity",
        "com.sec.android.app.clockpackage.ClockPackage",
        "com.htc.android.worldclock.WorldClockTabControl",
        "com.android.deskclock.DeskClockTabActivity",
        "com.lenovomobile.clock.Clock",
        "com.lge.clock.AlarmClockActivity",
        "com.android.deskclock.AlarmClock",
        "com.oppo.alarmclock.AlarmClock",
        "com.android.deskclock.AlarmsMainActivity",
        "com.meizu.flyme.alarmclock.AlarmClock",
    };

    private static String[] CALCULATOR = {
        "com.android.calculator2.Calculator",
        "com.sec.android.app.popupcalculator.Calculator",
        "com.sec.android.app.calculator.Calculator",
    };

    private static String[] CALENDAR = {
        "com.android.calendar.LaunchActivity",
        "com.android.calendar.AllInOneActivity",
        "com.htc.calendar.LaunchActivity",
        "com.lenovo.app.Calendar.MonthUI",
    };

    private static String[] RECORDER = {
        "com.android.soundrecorder.SoundRecorder",
        "com.android.speechrecorder.SpeechRecorderActivity",
        "oppo.multimedia.soundrecorder.RecorderActivity",
        "com.android.soundrecorder.MzRecorderActivity",
    };

    private static String[] RADIO = {
        "com.android.fm.radio.FMRadio",
        "com.mediatek.FMRadio.FMRadioActivity",
        "com.htc.fm.FMRadio",
        "com.sec.android.app.fm.MainActivity",
        "com.broadcom.bt.app.fm.rx.FmRadio",
        "com.miui.fmradio.FMRadioMain",
        "com.huawei.android.FMRadio.FMRadioMainActivity",
    };

    /**
     * FILEMANAGER, RADIO and VIDEO have no intent fallback, so an activity missing from their
     * lists leaves that role unresolved.
     */
    private static String[] FILEMANAGER = {
        "com.android.fileexplorer.FileExplorerTabActivity",
        "com.cyanogenmod.filemanager.activities.NavigationActivity",
        "com.sec.android.app.myfiles.MainActivity",
        "com.mediatek.filemanager.FileManagerOperationActivity",
        "com.lenovo.FileBrowser.FileBrowserActivity",
        "ztn.com.cn.filer.FilerActivity",
        "com.oppo.filemanager.Main",
        "com.huawei.hidisk.filemanager.FileManager",
        "com.meizu.flyme.filemanager.activity.FileManagerActivity",
        "com.speedsoftware.rootexplorer.RootExplorer",
    };

    private static String[] DOWNLOADMANAGER = {
        "com.android.providers.downloads.ui.DownloadList",
    };

    private static String[] SEARCHBOX = {
        "com.android.quicksearchbox.SearchActivity",
        "com.android.quicksearchbox.SearchWidgetProvider",
    };

    /**
     * NOTE, like GMAIL, only yields an icon name and is never reachable through getNewComponent.
     */
    private static String[] NOTE = {
        "com.miui.notes.ui.NotesListActivity",
        "com.sec.android.app.memo.Memo",
    };

    /**
     * Entries with no class part after the package can match only an activity whose class name
     * equals that exact string.
     */
    private static String[] MMS = {
        "com.yulong.android.mms.ui.MmsConversationListActivity",
        "com.android.mms.ui.MmsTabActivity",
        "com.android.mms",
        "com.huawei.message",
        "com.sonyericsson.conversations", // 索尼爱立信
        "com.motorola.blur.conversations", // motorola
        "com.android.mms.ui.ConversationList",
        "com.google.android.talk.SigningInActivity",
        "com.gionee.mms.ui.TabActivity",
    };

    private static String[] DIAL = {
        "com.android.dialer.DialtactsActivity",
        "com.android.contacts.DialerActivity",
        "com.android.contacts.DialtactsActivity",
        "com.android.contacts.DialtactsContactsEntryActivityForDialpad",
        "com.sec.android.app.contacts.RecntcallEntryActivity",
        "com.android.contacts.activities.TwelveKeyDialer",
        "com.android.contacts.CallLogLauncherActivity",
        "com.lenovo.ideafriend.alias.callLogsActivity",
        "com.android.contacts.activities.DialtactsActivity",
    };

    private static final String[] CONTACT = {
        "com.android.contacts.activities.PeopleActivity",
        "com.meizu.mzsnssyncservice.ui.SnsTabActivity",
        "com.sec.android.app.contacts.PhoneBookTopMenuActivity",
        "com.android.contacts.activities.PeopleActivity",
        "com.sonyericsson.android.socialphonebook.LaunchActivity",
        "com.android.contacts.activities.PeopleActivity",
    };

    /**
     * Receives the resolved messaging and dialer components at the end of initComponent.
     */
    private final CounterManager mCounterManager;
    /**
     * Keyed by placeholder, valued by the resolved launcher component. Its emptiness doubles as
     * the "not yet initialized" test in initComponent.
     */
    private final HashMap<ComponentName, ComponentName> mCnMaps;
    /**
     * Keyed by resolved component, so if two roles resolve to the same activity the later put
     * wins: initContact runs after initDialer, so a shared activity would end up with
     * icon_contacts.
     */
    private final HashMap<ComponentName, String> mResourceMaps;

    // 原始虚拟包名
    private final ComponentName mMms;
    private final ComponentName mDial;
    private final ComponentName mContact;
    private final ComponentName mBrowser;
    private final ComponentName mCamera;
    private final ComponentName mGallery;
    private final ComponentName mMusic;
    private final ComponentName mVideo;

    /**
     * These placeholders, along with mEmail and mSettings, are not part of forceDisplay.
     */
    private final ComponentName mRadio;
    private final ComponentName mSoundRecord;
    private final ComponentName mCalculator;
    private final ComponentName mCalendar;
    private final ComponentName mClock;
    private final ComponentName mSearch;
    private final ComponentName mDownload;
    private final ComponentName mFilemanager;

    private final ComponentName mEmail;
    private final ComponentName mSettings;

    /**
     * Only builds the placeholders and empty tables; no package lookup happens until initComponent
     * is called with a Context.
     */
    public LauncherModelHelper(CounterManager counterManager) {
        mCounterManager = counterManager;
        mCnMaps = new HashMap<ComponentName, ComponentName>();
        mResourceMaps = new HashMap<ComponentName, String>();

        // Placeholders are lookup keys, not real activities. The first six carry platform-style
        // package names; the rest share one alias package and differ only by their class tag, so a
        // caller must use these exact tags to get a match.
        mMms = new ComponentName("com.android.mms", "mms");
        mDial = new ComponentName("com.android.contacts", "dial");
        mContact = new ComponentName("com.android.contacts", "contact");
        mBrowser = new ComponentName("com.android.browser", "browser"); // 浏览器
        mCamera = new ComponentName("com.android.camera", "camera");
        mGallery = new ComponentName("com.android.gallery3d", "gallery");
        mMusic = new ComponentName("com.mellario.alias", "music");
        mVideo = new ComponentName("com.mellario.alias", "video");

        mRadio = new ComponentName("com.mellario.alias", "radio");
        mSoundRecord = new ComponentName("com.mellario.alias", "soundrecord");
        mCalculator = new ComponentName("com.mellario.alias", "calculator");
        mCalendar = new ComponentName("com.mellario.alias", "calendar");
        mClock = new ComponentName("com.mellario.alias", "clock");
        mSearch = new ComponentName("com.mellario.alias", "search");
        mDownload = new ComponentName("com.mellario.alias", "download");
        mFilemanager = new ComponentName("com.mellario.alias", "filemanager");

        mEmail = new ComponentName("com.mellario.alias", "email");
        mSettings = new ComponentName("com.mellario.alias", "settings");
    }

    public boolean forceDisplay(ComponentName cn) {
        // True only for the messaging, dialer, contacts, browser, camera and gallery placeholders;
        // any other component, including null, gives false.
        return mMms.equals(cn)
                || mDial.equals(cn)
                || mContact.equals(cn)
                || mBrowser.equals(cn)
                || mCamera.equals(cn)
                || mGallery.equals(cn);
    }

    /* 计算原始虚拟包名对应的启动程序包名 */
    public void initComponent(Context c) {
        // Runs the lookup at most once per instance while at least one role resolves. If nothing
        // resolves, the table stays empty and the next call repeats the whole query.
        if (mCnMaps.size() > 0) {
            return;
        }
        Log.i(TAG, "initComponent begin");
        PackageManager pm = c.getPackageManager();
        // MAIN plus LAUNCHER lists the activities shown in the app drawer. Both resolve paths
        // require their result to be in this list, so every mapped component is launchable from
        // the home screen.
        final Intent mi = new Intent(Intent.ACTION_MAIN, null);
        mi.addCategory(Intent.CATEGORY_LAUNCHER);

        final List<ResolveInfo> apps = pm.queryIntentActivities(mi, 0);
        for (final ResolveInfo app : apps) {
            Log.d(TAG, "cn = " + app.activityInfo.packageName + "/" + app.activityInfo.name);
        }

        // Order matters only where two roles resolve to the same activity, because the later role
        // overwrites that activity's icon name in mResourceMaps.
        initMms(pm, apps);
        initDialer(pm, apps);
        initContact(pm, apps);
        initBrowser(pm, apps);
        initCamera(pm, apps);
        initGalley(pm, apps);
        initClock(pm, apps);
        initCalculator(pm, apps);
        initCalendar(pm, apps);
        initDownloadmanager(pm, apps);
        initEmail(pm, apps);
        initGmail(pm, apps);
        initFilemanager(pm, apps);
        initMmusic(pm, apps);
        initRadio(pm, apps);
        initRecorder(pm, apps);
        initSearchbox(pm, apps);
        initSettings(pm, apps);
        initVideo(pm, apps);
        initNote(pm, apps);

        Log.i(TAG, "initComponent end");

        // Either value may be null when messaging or dialer could not be resolved; the counter
        // manager receives it as is.
        mCounterManager.updateMmsComponent(getNewComponent(mMms));
        mCounterManager.updatePhoneComponent(getNewComponent(mDial));

        // Called last, after both components have been handed over.
        mCounterManager.updateCounter();
    }

    /**
     * 原始虚拟包名转换成可以启动的包名
     */
    public ComponentName getNewComponent(ComponentName oldComponentName) {
        // Returns null for an unresolved role, before initComponent has run, or for any component
        // that is not one of the placeholders.
        return mCnMaps.get(oldComponentName);
    }

    /**
     * 启动程序包名转换成对应的图标资源名
     */
    public String getIconResName(ComponentName cn) {
        // Expects a real launcher component, such as a getNewComponent result, not a placeholder.
        // The GMAIL and NOTE icon names can only be reached through this lookup.
        return mResourceMaps.get(cn);
    }

    /**
     * Three-step chain: the MMS list, then the messaging MIME type with keyword fallback, then the
     * messaging category with exact matching only.
     */
    private void initMms(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, MMS);
        if (newCn == null) {
            final Intent ti = new Intent(Intent.ACTION_MAIN);
            ti.setType("vnd.android-dir/mms-sms");
            // The keyword is tested against the lowercased class name, so it must itself be
            // lowercase: a class ending in ".BootActivity" becomes ".bootactivity" and matches.
            newCn = getIntentLauncherCn(pm, ti, apps, "bootactivity");
            Log.i(TAG, "Mms newCn = " + newCn);
            if (newCn == null) {
                final Intent ti2 = new Intent(Intent.ACTION_MAIN);
                ti2.addCategory(Intent.CATEGORY_APP_MESSAGING);
                // A null keyword disables the class-name scan, so only a handler that is itself a
                // launcher activity is accepted.
                newCn = getIntentLauncherCn(pm, ti2, apps, null);
                Log.i(TAG, "Mms newCn2 = " + newCn);
            }
        }
        if (newCn != null) {
            mCnMaps.put(mMms, newCn);
            mResourceMaps.put(newCn, "icon_sms");
        }
    }

    private void initDialer(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, DIAL);
        if (newCn == null) {
            final Intent ti = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL with no number resolves to dialer screens; if the handler is not in the
            // launcher list, a launcher activity in its package whose class contains "dialer" is
            // used.
            newCn = getIntentLauncherCn(pm, ti, apps, "dialer");
            Log.i(TAG, "Dial newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mDial, newCn);
            mResourceMaps.put(newCn, "icon_phone");
        }
    }

    private void initContact(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, CONTACT);
        if (newCn == null) {
             // The first two attempts accept only handlers that are launcher activities. The last
             // two repeat the same intents with the "contact" keyword, so the package scan is
             // tried only after both exact matches have failed.
             final Intent ti = new Intent(Intent.ACTION_VIEW);
            ti.setType("vnd.android.cursor.dir/contact");
            newCn = getIntentLauncherCn(pm, ti, apps, null);
            Log.i(TAG, "Contact newCn1 = " + newCn);
            if (newCn == null) {
                final Intent ti2 = new Intent("com.android.contacts.action.LIST_CONTACTS");
                newCn = getIntentLauncherCn(pm, ti2, apps, null);
                Log.i(TAG, "Contact newCn2 = " + newCn);
            }
            if (newCn == null) {
                final Intent ti3 = new Intent(Intent.ACTION_VIEW);
                ti3.setType("vnd.android.cursor.dir/contact");
                newCn = getIntentLauncherCn(pm, ti3, apps, "contact");
                Log.i(TAG, "Contact newCn3 = " + newCn);
            }
            if (newCn == null) {
                final Intent ti4 = new Intent("com.android.contacts.action.LIST_CONTACTS");
                newCn = getIntentLauncherCn(pm, ti4, apps, "contact");
                Log.i(TAG, "Contact newCn4 = " + newCn);
            }
        }
        if (newCn != null) {
            mCnMaps.put(mContact, newCn);
            mResourceMaps.put(newCn, "icon_contacts");
        }
    }

    private void initBrowser(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, BROWSER);
        if (newCn == null) {
            final Intent ti = new Intent(Intent.ACTION_VIEW);
            // An http VIEW intent resolves to the activities that handle web links; the "browser"
            // keyword then picks a launcher activity in the first such system package.
            ti.setData(Uri.parse("http://www.google.com"));
            newCn = getIntentLauncherCn(pm, ti, apps, "browser");
            Log.i(TAG, "Browser newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mBrowser, newCn);
            mResourceMaps.put(newCn, "icon_browser");
        }
    }

    private void initCamera(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, CAMERA);
        if (newCn == null) {
            // If the image-capture handler is not itself in the launcher list, the keyword step
            // looks for a launcher activity in the same package whose class name contains
            // "camera".
            final Intent ti = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            newCn = getIntentLauncherCn(pm, ti, apps, "camera");
            Log.i(TAG, "Camera newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mCamera, newCn);
            mResourceMaps.put(newCn, "icon_camera");
        }
    }

    private void initGalley(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, GALLERY);
        if (newCn == null) {
            final Intent ti = new Intent(Intent.ACTION_VIEW);
            ti.setType("vnd.android.cursor.dir/image");
            newCn = getIntentLauncherCn(pm, ti, apps, "gallery");
            Log.i(TAG, "Galley newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mGallery, newCn);
            mResourceMaps.put(newCn, "icon_gallery");
        }
    }

    private void initClock(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, CLOCK);
        if (newCn == null) {
            // The DESK_DOCK category is the only intent probe for clocks; the "clock" keyword then
            // searches the handler's package.
            final Intent ti = new Intent("android.intent.action.MAIN");
            ti.addCategory("android.intent.category.DESK_DOCK");
            newCn = getIntentLauncherCn(pm, ti, apps, "clock");
            Log.i(TAG, "Clock newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mClock, newCn);
            mResourceMaps.put(newCn, "icon_clock");
        }
    }

    private void initCalculator(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, CALCULATOR);
        if (newCn == null) {
            // Calculator and calendar use the platform app categories, each with a keyword
            // matching its role.
            final Intent ti = new Intent("android.intent.action.MAIN");
            ti.addCategory("android.intent.category.APP_CALCULATOR");
            newCn = getIntentLauncherCn(pm, ti, apps, "calculator");
            Log.i(TAG, "Calculator newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mCalculator, newCn);
            mResourceMaps.put(newCn, "icon_calculator");
        }
    }

    private void initCalendar(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, CALENDAR);
        if (newCn == null) {
            final Intent ti = new Intent("android.intent.action.MAIN");
            ti.addCategory("android.intent.category.APP_CALENDAR");
            newCn = getIntentLauncherCn(pm, ti, apps, "calendar");
            Log.i(TAG, "Calendar newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mCalendar, newCn);
            mResourceMaps.put(newCn, "icon_calendar");
        }
    }

    private void initDownloadmanager(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, DOWNLOADMANAGER);
        if (newCn == null) {
            // The downloads view action; "download" matches class names such as DownloadList after
            // lowercasing.
            final Intent ti = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            newCn = getIntentLauncherCn(pm, ti, apps, "download");
            Log.i(TAG, "Downloadmanager newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mDownload, newCn);
            mResourceMaps.put(newCn, "icon_downloadmanager");
        }
    }

    private void initEmail(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, EMAIL);
        if (newCn == null) {
            final Intent ti = new Intent("android.intent.action.MAIN");
            ti.addCategory("android.intent.category.APP_EMAIL");
            // The keyword here is "welcome", not "email", so an email app whose launcher class
            // lacks that word stays unresolved on this path.
            newCn = getIntentLauncherCn(pm, ti, apps, "welcome");
            Log.i(TAG, "Email newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mEmail, newCn);
            mResourceMaps.put(newCn, "icon_email");
        }
    }

    private void initGmail(PackageManager pm, List<ResolveInfo> apps) {
        // No intent fallback and no placeholder, so this only tags a found activity with
        // icon_gmail.
        ComponentName newCn = findComponentName(apps, GMAIL);
        if (newCn != null) {
            mResourceMaps.put(newCn, "icon_gmail");
        }
    }

    private void initFilemanager(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, FILEMANAGER);
        if (newCn != null) {
            mCnMaps.put(mFilemanager, newCn);
            mResourceMaps.put(newCn, "icon_filemanager");
        }
    }

    private void initMmusic(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, MUSIC);
        if (newCn == null) {
            // MUSIC_PLAYER action, with "music" as the class-name keyword.
            final Intent ti = new Intent("android.intent.action.MUSIC_PLAYER");
            newCn = getIntentLauncherCn(pm, ti, apps, "music");
            Log.i(TAG, "Music newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mMusic, newCn);
            mResourceMaps.put(newCn, "icon_music");
        }
    }

    private void initRadio(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, RADIO);
        if (newCn != null) {
            mCnMaps.put(mRadio, newCn);
            mResourceMaps.put(newCn, "icon_radio");
        }
    }

    private void initRecorder(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, RECORDER);
        if (newCn == null) {
            // The sound-recording action, with "recorder" as the class-name keyword.
            final Intent ti = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            newCn = getIntentLauncherCn(pm, ti, apps, "recorder");
            Log.i(TAG, "Recorder newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mSoundRecord, newCn);
            mResourceMaps.put(newCn, "icon_recorder");
        }
    }

    private void initSearchbox(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, SEARCHBOX);
        if (newCn == null) {
            // The global search action, with "search" as the class-name keyword.
            final Intent ti = new Intent("android.search.action.GLOBAL_SEARCH");
            newCn = getIntentLauncherCn(pm, ti, apps, "search");
            Log.i(TAG, "Search newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mSearch, newCn);
            mResourceMaps.put(newCn, "icon_searchbox");
        }
    }

    private void initSettings(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, SETTINGS);
        if (newCn == null) {
            // The platform settings action, with "settings" as the class-name keyword.
            final Intent ti = new Intent(Settings.ACTION_SETTINGS);
            newCn = getIntentLauncherCn(pm, ti, apps, "settings");
            Log.i(TAG, "Settings newCn = " + newCn);
        }
        if (newCn != null) {
            mCnMaps.put(mSettings, newCn);
            mResourceMaps.put(newCn, "icon_settings");
        }
    }

    private void initVideo(PackageManager pm, List<ResolveInfo> apps) {
        ComponentName newCn = findComponentName(apps, VIDEO);
        if (newCn != null) {
            mCnMaps.put(mVideo, newCn);
            mResourceMaps.put(newCn, "icon_video");
        }
    }

    private void initNote(PackageManager pm, List<ResolveInfo> apps) {
        // No placeholder is mapped, so a found notes activity only gains the icon_note name.
        ComponentName newCn = findComponentName(apps, NOTE);
        if (newCn != null) {
            mResourceMaps.put(newCn, "icon_note");
        }
    }

    /**
     * 从系统应用中查找类名匹配的Activity
     */
    private static ComponentName findComponentName(List<ResolveInfo> apps, String[] activityNames) {
        // The outer loop runs over launcher apps and the inner loop over names, so the first
        // system app in query order wins. With apps [A non-system DeskClock, B system AlarmClock],
        // A is skipped and B is returned. An empty list or no match gives null.
        for (final ResolveInfo app : apps) {
            if ((app.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            for (final String an : activityNames) {
                // TextUtils.equals treats two nulls as equal and one null as unequal, so a null
                // class name never matches a listed name.
                if (TextUtils.equals(an, app.activityInfo.name)) {
                    return new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
                }
            }
        }
        return null;
    }

    /**
     * 优先返回能响应该Intent且可从桌面启动的系统Activity；
     * 否则在第一个响应的系统包中按类名关键字查找可启动的Activity
     */
    private static ComponentName getIntentLauncherCn(PackageManager pm, Intent in,
           List<ResolveInfo> apps, String forceClassName) {
        // Every activity that answers the intent, whether or not it appears in the launcher list;
        // an empty result leads straight to a null return.
        final List<ResolveInfo> ris = pm.queryIntentActivities(in, 0);

        ComponentName newCn = null;
        boolean found = false;
        String pkgName = null;

        for (final ResolveInfo ri : ris) {
            final String packageName = ri.activityInfo.packageName;
            // Handlers from non-system apps are ignored even when they are the only ones, so the
            // result always comes from a system package.
            if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }

            // An exact hit needs both package and class to equal a launcher entry. This is the
            // preferred result and ends the search at once.
            for (final ResolveInfo app : apps) {
                if (TextUtils.equals(ri.activityInfo.packageName, app.activityInfo.packageName)
                        && TextUtils.equals(ri.activityInfo.name, app.activityInfo.name)) {
                    newCn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                    found = true;
                    Log.i(TAG, "Resolve111 " + newCn + " success!");
                    break;
                }
            }
            // pkgName keeps only the first system handler that was not a launcher activity. With
            // handlers [p1/X, p2/Y] and neither launchable, only p1 is scanned by keyword, and p2
            // is never considered.
            if (found) {
                break;
            } else if (pkgName == null) {
                pkgName = ri.activityInfo.packageName;
                Log.i(TAG, "save pkgName " + pkgName);
            }
        }
        if (!found) {
            // The keyword scan needs both a keyword and a saved package. It walks the launcher
            // list in order and takes the first activity in that package whose lowercased class
            // name contains the keyword.
            if (forceClassName != null && pkgName != null) {
                Log.e(TAG, "Failed try = " + forceClassName + ", pkg = " + pkgName);
                for (final ResolveInfo app : apps) {
                    if (TextUtils.equals(pkgName, app.activityInfo.packageName)) {
                        final String name = app.activityInfo.name;
                        if (name.toLowerCase().contains(forceClassName)) {
                            newCn = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
                            Log.i(TAG, "Resolve222 " + newCn + " success!");
                            break;
                        }
                    }
                }
            }
        }

        // Null when no handler was launchable and the keyword scan found nothing or was skipped.
        return newCn;
    }
}
