/*
 * Draws a live memory-usage icon: a wave whose level and colour follow the share of system RAM in
 * use. A click kills background processes and animates the level down and back up to the new
 * reading. One shared instance holds the decoded background and mask bitmaps, the wave helper and
 * the last textures, and FakeViewUtils reaches it through getInstance. Usage is sampled into
 * mProgress and copied into the view's user value 0 whenever mLastProgress is -1. drawIcon turns
 * that value into a liquid height on every frame, building a new texture each time and disposing
 * the previous one.
 */
package com.mellario.launcher3d.pbc.usertools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Cubic;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.adapter.FakeViewAdapter;
import com.mellario.launcher3d.pbc.desktop.Root3D;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;
import com.mellario.view.View3D;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class MemoryClean extends FakeViewAdapter {
    private static final String TAG = MemoryClean.class.getSimpleName();

    private static MemoryClean sInstance;

    /**
     * -1 means the view's user value 0 and the wave colour must be re-synced from mProgress on the
     * next drawIcon; the refresh flags and drawIconToBuffer set it back to -1.
     */
    private int mLastProgress = -1;//初始值-1代表，需要获取系统内存测算使用值
    private int mProgress = 0;
    // 波浪函数工具
    private WaveUtils mWave = new WaveUtils();
    // 背景
    private Bitmap mBg = null;
    // 前景
    private Bitmap mMask = null;
    // style resources
    private Resources mRes = null;
    //上一帧贴图
    Texture mLastIcon = null;
    // icon背景
    Texture mLastBg = null;
    private final float ANIMATION_DURATION = 0.5f;
    /**
     * Size from the last drawIcon call, reused by drawIconToBuffer; it stays 72x72 until drawIcon
     * runs.
     */
    private float mWidth = 72; //用于生成前景背景的时候拷贝数据
    private float mHeight = 72;
    /**
     * Compared with >, so exactly 75% still draws green.
     */
    private int LOW_MEMORY_SIZE = 75;//当使用率超过此值，使用FILL_COLOR_RED
    private int FILL_COLOR_RED = 0xFFFF4141; //内存占用超过75%使用此颜色
    private int FILL_COLOR_GREEN = 0xFF53A800; //内存占用低于75%，使用此颜色
    
    public MemoryClean() {
        mRes = LauncherApplication.getInstance().getStyleResources();// 获取资源
        mBg = BitmapFactory.decodeResource(mRes, R.drawable.mopo_acceleration_cricle);
        mMask = BitmapFactory.decodeResource(mRes, R.drawable.mopo_acceleration_mask);
        mLastBg = new BitmapTexture(mBg, false);

        // 初始化进度为手机使用内存百分比
        mProgress = getMemUsed();
        // Each new instance replaces the shared one that getInstance returns.
        sInstance = this;
    }
    /**
     * 点击事件，来一发动画
     */
    @Override
    public void onClick(final View3D v) {
        // 设置液面高度为当前内存大小
        mLastProgress = mProgress;
        // 清理内存
        clearMemory();
        // User value 0 is the liquid level in percent and user value 1 is passed to the wave as
        // its speed; starting from the old usage makes the animation begin at the level shown
        // before cleaning.
        v.setUser(0, mLastProgress);
        // 内存清理完，液面下落的速度
        v.setUser(1, 15f);
        // 动画结束回调函数
        final Tween tween = v.obtainTween(View3D.TA.USER, Cubic.INOUT, ANIMATION_DURATION, 0, 0, 0).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                // Only the completion event acts: memory is re-read after the kill, and a second
                // 0.5 s tween runs toward the new usage with the wave colour picked for that
                // value.
                if (type == TweenCallback.COMPLETE) {

                    mProgress = getMemUsed();
                    Tween tween = v.obtainTween(View3D.TA.USER, Cubic.INOUT, ANIMATION_DURATION, mProgress, 0).setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {

                        }
                    });
                    // 更换液面颜色
                    if (mProgress > LOW_MEMORY_SIZE) {
                        mWave.setColor(FILL_COLOR_RED);
                    } else {
                        mWave.setColor(FILL_COLOR_GREEN);
                    }
                    v.setUser(1, 15f);
                    v.startTween(tween);
                }
            }
        });
        // 更换液面颜色
        if (mLastProgress > LOW_MEMORY_SIZE) {
            mWave.setColor(FILL_COLOR_RED);
        } else {
            mWave.setColor(FILL_COLOR_GREEN);
        }
        // The colour was chosen for the pre-clean level, so the first tween runs in the colour
        // already on screen.
        v.startTween(tween);

    }
    @Override
    public void drawIcon(SpriteBatch batch, View3D v, float x, float y, float width, float height) {
        mWidth = width;
        mHeight = height;
        // Re-initialised on every frame with the current size, so the wave follows size changes.
        mWave.initialize(width, height, 20, 0xFFDB0175, 10);
        // The first flag refreshes usage but lets a running tween continue; the second also kills
        // every tween on v so the new level shows at once. Each flag is cleared after use so it
        // acts only once.
        if (Root3D.getInstance() != null && Root3D.getInstance().getMemoryCleanRefreshFlagWidthOutStopAnimation()) {
            // 重新获取内存使用值，不停止动画
            mLastProgress = -1;
            mProgress = getMemUsed();
            Root3D.getInstance().setMemoryCleanRefreshFlagWidthOutStopAnimation(false);
        } else if (Root3D.getInstance() != null && Root3D.getInstance().getMemoryCleanRefreshFlag()) {
            mLastProgress = -1;
            mProgress = getMemUsed();
            //停掉动画
            View3D.sTm.killTarget(v);
            Root3D.getInstance().setMemoryCleanRefreshFlag(false);
        }
        
        if (mLastProgress == -1) {
            //刚进来，或者发生变化
            mLastProgress = mProgress;
            if (mLastProgress > LOW_MEMORY_SIZE) {
                mWave.setColor(FILL_COLOR_RED);
            } else {
                mWave.setColor(FILL_COLOR_GREEN);
            }

            v.setUser(0, mLastProgress);
        }
        
        
        // Worked example with height 186: blank is 24, so usage 60% gives (186 - 48) * 40 / 100 +
        // 24 = 79, 100% gives 24 and 0% gives 162, which keeps the level between blank and height
        // - blank.
        float blank = (24.0f * height / 186.0f);//黑色空白部分占图标高度多少像素
        // 下面这段代码作用是，根据手机使用内存百分比，得到液面的高度
        Bitmap b = mWave.draw((int) ((height - 2 * blank) * (100 - v.getUser(0)) / 100.0f + blank), mBg, mMask, (int) v.getUser(0), (int) v.getUser(1));
        // A new texture is built on every frame, so the previous one is disposed first.
        if (mLastIcon != null) {
            mLastIcon.dispose();
        }
        mLastIcon = new BitmapTexture(b, false);
        // Drawn at the texture's own size, unlike drawIconToBuffer, which scales to width and
        // height.
        batch.draw(mLastIcon, x, y);
    }
    
    @Override
    public void drawIconToBuffer(SpriteBatch batch, float x, float y, float width, float height) {
        // Uses the size stored by the last drawIcon and a wave speed of 0, with the level taken
        // straight from mProgress rather than from a view's animated value.
        mWave.initialize(mWidth, mHeight, 20, 0xFFDB0175, 10);
        // 更换液面颜色
        if (mProgress > LOW_MEMORY_SIZE) {
            mWave.setColor(FILL_COLOR_RED);
        } else {
            mWave.setColor(FILL_COLOR_GREEN);
        }
        float blank = (24.0f * mHeight / 186.0f);//黑色空白部分占图标高度多少像素
        // 下面这段代码作用是，根据手机使用内存百分比，得到液面的高度
        Bitmap b = mWave.draw((int) ((mHeight - 2 * blank) * (100 - mProgress) / 100.0f + blank), mBg, mMask, mProgress, 0);
        if (mLastIcon != null) {
            mLastIcon.dispose();
        }
        batch.draw(mLastBg, x, y, width, height);
        mLastIcon = new BitmapTexture(b, false);
        // Makes the next drawIcon copy mProgress back into its view and reset the colour.
        mLastProgress = -1;
        batch.draw(mLastIcon, x, y, width, height);
    }
    
    /**
     * Created lazily when no instance exists yet.
     */
    public static FakeViewAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryClean();
        }
        return sInstance;

    }

    @Override
    public void drawIconBg(SpriteBatch batch, View3D v, float x, float y, float width, float height) {
        // Draws the background texture built once in the constructor, at its own size.
        batch.draw(mLastBg, x, y);
    }

    /*
     * 清除内存
     * 不清自己+后台退出
     */
    public void clearMemory()
    {   
       ActivityManager activityManger = (ActivityManager)LauncherApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);   
       List<ActivityManager.RunningAppProcessInfo> list = activityManger.getRunningAppProcesses();   
       if(list != null){   
          for (int i = 0; i < list.size(); i++)   
          {   
               ActivityManager.RunningAppProcessInfo apinfo = list.get(i);   
                // The launcher's own process is matched by name and left running.
                if(apinfo.processName.equals(LauncherApplication.getInstance().getPackageName()))   
                {   
                     Log.d(TAG, "clearMemory not clear self");
                }   
                else   
                {
                     String[] pkgList = apinfo.pkgList;   
                     // 只清理后台级别及以下的进程
                     if(apinfo.importance>= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {    
                         // IMPORTANCE values grow as importance falls, so >= IMPORTANCE_SERVICE
                         // selects service-level and less important processes; every package in
                         // such a process is passed to killBackgroundProcesses.
                         for(int j = 0; j < pkgList.length; j++) {     
                             activityManger.killBackgroundProcesses(pkgList[j]); 
                         }
                     }
                }
           }   
       }
    }   
    
    /** 
     * 获取总的内存 
     */  
    public static long getTotalMemory() {  
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件  
        String firstLine;  
        // Stays 0 when the file cannot be read.
        long initial_memory = 0;  
  
        try {  
            FileReader fileReader = new FileReader(memInfoPath);  
            BufferedReader reader = new BufferedReader(  
                    fileReader, 8192);  
            // The first line holds a label, a number and kB, so token 1 after splitting on
            // whitespace is total RAM in kB; dividing by 1024 gives MB, for example 2048000 kB
            // gives 2000.
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小  
            initial_memory = Integer.valueOf((firstLine.split("\\s+"))[1])  
                    .intValue() / 1024;  
            reader.close();  
        } catch (IOException e) {  
        }  
        // 获得系统总内存，单位是kb ,转换为MB  
        return initial_memory;  
    }  

    /** 
     * 获取可用内存大小 
     *  
     * @param context 
     * @return 可用内存，单位MB
     */  
    public static long getAvailMemory(Context context) {  
        // 获取android当前可用内存大小  
        ActivityManager am = (ActivityManager) context  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        // availMem is in bytes; dividing by 1024 * 1024 gives whole MB.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
        am.getMemoryInfo(mi);  
        // mi.availMem; 当前系统的可用内存  
        return mi.availMem / (1024 * 1024);  
    }  
    /*** 
     * @return int 返回0-100
     * 获得系统内存使用百分比 
     */  
    public int getMemUsed() {  
         long availMem = getAvailMemory(LauncherApplication.getInstance());  
         long totalMem = getTotalMemory();  
         float avialPercent =( (float)availMem * 1.0f)/ (float)totalMem*100; 
         // Adding 0.5 before rounding usually raises the free share by one: 700 MB free of 2000 MB
         // is 35.0%, round(35.5) is 36, so 64 is returned.
         int usedPercent = 100 - Math.round(0.5f + avialPercent); 
         return usedPercent;
    }  
   

    
}
