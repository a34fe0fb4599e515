/*
 * Shows a theme's preview images at full screen height in a swipeable pager and closes on a single
 * tap. onCreate splits the theme's preview list on semicolons. For an offline theme it loads one
 * bitmap per entry from a source chosen by theme type, while online themes keep only the entry
 * strings for the image loader to fetch. The inner adapter holds those bitmaps and names and
 * builds one image page per position, and a gesture listener on each page finishes the activity on
 * a tap. onDestroy recycles the loaded bitmaps and empties the adapter.
 */
package com.mellario.theme3d.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellario.theme3d.R;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.common.ThemeConstants;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.util.ExternalStorageUtil;

import java.util.ArrayList;

public class LocalThemeViewPagerActivity extends Activity {
    private ViewPager mViewPager;
    private MyPagerAdapter mViewPagerAdapter;
    private GestureDetector mGestureDetector;
    /**
     * Screen height in pixels, used as each page image's height and as the base for its width.
     */
    private int mDisplayHeight;
    private DisplayMetrics mDisplayMetrics;
    private ThemeInfo mThemeInfo;
    /**
     * True when the intent's online extra is set; it decides both how previews are gathered in
     * onCreate and how pages are filled in instantiateItem.
     */
    private boolean mOnline;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_preview);
        mGestureDetector = new GestureDetector(new MyGestureListener());
        mDisplayMetrics = getResources().getDisplayMetrics();
        mDisplayHeight = mDisplayMetrics.heightPixels;
        mThemeInfo = (ThemeInfo) getIntent().getSerializableExtra("themeinfo");
        mOnline = getIntent().getBooleanExtra("online", false);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPagerAdapter = new MyPagerAdapter();
        // Entries are separated by semicolons, and blank or whitespace-only entries are skipped,
        // so "a.png; ;b.png" gives two pages.
        String[] previews = mThemeInfo.getPreview().split(";");
        for (String preview : previews) {
            if (!preview.trim().equals("")) {

                preview = preview.trim();
                // Offline, every non-blank entry adds exactly one bitmap, possibly null, so the
                // bitmap list index matches the page position.
                if (!mOnline) {
                    if(mThemeInfo.getType() == ThemeConstants.THEME_TYPE_DEFAULT){
                        Bitmap bitmap = ThemeUtils.getDefaultPreview(preview);
                        mViewPagerAdapter.addBitmap(bitmap);
                    }else if(mThemeInfo.getType()==ThemeConstants.THEME_TYPE_PRESET)
                    {
                        Bitmap bitmap = ExternalStorageUtil.getPresetThemePreview(LocalThemeViewPagerActivity.this,
                                mThemeInfo.getId(), preview);
                        mViewPagerAdapter.addBitmap(bitmap);
                    }else if(mThemeInfo.getType()==ThemeConstants.THEME_TYPE_INTERNAL)
                    {
                        Bitmap bitmap = ExternalStorageUtil.getInternalThemePreview(LocalThemeViewPagerActivity.this,
                                mThemeInfo.getId(), preview);
                        mViewPagerAdapter.addBitmap(bitmap);
                    }else {
                        // The entry name is recorded here too, so a page whose bitmap is still
                        // null can fall back to the image loader by that name; among the offline
                        // branches only this one fills both lists.
                        Bitmap bitmap = ExternalStorageUtil.getLocalThemePreview(LocalThemeViewPagerActivity.this,
                                mThemeInfo.getId(), preview);
                        mViewPagerAdapter.addPreviewName(preview);
                        if (bitmap == null) {
                            // fall back to the preview stored under its disc cache file name
                            FileNameGenerator discCacheFileNameGenerator = ThemeApplication
                                    .getDiscCacheFileNameGenerator();
                            String newPreview = discCacheFileNameGenerator.generate(preview);
                            bitmap = ExternalStorageUtil.getLocalThemePreview(LocalThemeViewPagerActivity.this,
                                    mThemeInfo.getId(), newPreview);
                        }
                        mViewPagerAdapter.addBitmap(bitmap);
                    }
                } else {
                    // Online themes get no bitmaps at all, so getCount falls back to the number of
                    // names.
                    mViewPagerAdapter.addPreviewName(preview);
                }
            }

        }
        Intent intent = getIntent();
        // The adapter is attached before setCurrentItem, since ViewPager ignores a target position
        // while it has no adapter; an out-of-range position extra is clamped by ViewPager.
        mViewPager.setAdapter(mViewPagerAdapter);
        int position = intent.getIntExtra("position", 0);
        mViewPager.setCurrentItem(position);
        // Registered here and removed in onDestroy, so the two calls stay paired over the
        // activity's life.
        ThemeApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninitView();
        ThemeApplication.removeActivity(this);
    }

    
    /**
     * Recycles every non-null bitmap, then clears both lists so the adapter keeps no references to
     * recycled bitmaps; drawing a page that still showed one of them would fail after this.
     */
    private void uninitView()
    {
        
        for(int i=0;i<mViewPagerAdapter.getBitmapCount();i++)
        {
            Bitmap bitmap = mViewPagerAdapter.getBitmap(i);
            if(bitmap != null)
            {
                bitmap.recycle();
            }
        }
        mViewPagerAdapter.clean();
    }
    
    class MyPagerAdapter extends PagerAdapter {
        private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        private ArrayList<String> previewNames = new ArrayList<String>();

        public void addBitmap(Bitmap bitmap) {
            bitmaps.add(bitmap);
        }
        
        public Bitmap getBitmap(int position)
        {
            return bitmaps.get(position);
        }
        
        public void addPreviewName(String name) {
            previewNames.add(name);
        }

        public int getBitmapCount() {
            return bitmaps.size();
        }
        
        public void clean() {
            bitmaps.clear();
            previewNames.clear();
        }
        
        @Override
        public int getCount() {
            // Uses the bitmap count whenever any bitmap exists, which covers offline themes; only
            // when none were added, as for online themes, does the name count decide.
            return bitmaps.size() == 0 ? previewNames.size() : bitmaps.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.theme_imageview, null);
            ImageView imageview = (ImageView) v.findViewById(R.id.imgview);
            // The default thumbnail is set first, so a page whose bitmap is null and has no name
            // still shows something.
            imageview.setBackgroundResource(R.drawable.default_thumb);
            if (!mOnline) {
                // Offline pages index the bitmap list directly. A null bitmap is loaded by name
                // only when the name list reaches this position, which happens only for themes
                // that are not default, preset or internal.
                Bitmap bitmap = bitmaps.get(position);
                if (bitmap != null) {
                    imageview.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }else if (position < previewNames.size())
                {
                    imageLoader.displayImage(previewNames.get(position),imageview);
                }
            } else {
                imageLoader.displayImage(previewNames.get(position), imageview);
            }

            imageview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mGestureDetector.onTouchEvent(event);
                }
            });
            // keep a 480x854 aspect ratio at full display height
            int width = mDisplayHeight * ThemeConstants.THEME_VIEWPAGER_WIDTH / ThemeConstants.THEME_VIEWPAGER_HEIGHT;
            // Both dimensions are fixed in pixels on the image's layout params, so the page image
            // ignores the sizes given in its layout file.
            ViewGroup.LayoutParams layoutParams = imageview.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = mDisplayHeight;
            imageview.setLayoutParams(layoutParams);
            // The inflated LinearLayout, not the ImageView, is added and returned, so
            // isViewFromObject and destroyItem work on that same outer view.
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector keep following the gesture and later
            // report onSingleTapUp.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Any tap that lifts without a scroll or long press closes the preview.
            finish();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }

}
