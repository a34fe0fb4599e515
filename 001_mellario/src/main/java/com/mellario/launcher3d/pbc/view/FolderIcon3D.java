/*
 * Folder icon on the desktop or dock that tracks its FolderInfo and redraws its bitmap through a
 * callback. setItemInfo binds the model, registers this icon as a listener, and builds the icon
 * and title. Bitmaps come from FolderIconCallback, which picks the open or closed version by
 * FolderInfo.opened in setCellInfo and onItemsChanged. When an item is removed, the remaining
 * items' screen field is renumbered as their position and every item is written to the database.
 * As a drop target it accepts every drop.
 */
package com.mellario.launcher3d.pbc.view;

import android.graphics.Bitmap;
import android.util.Log;

import aurelienribon.tweenengine.Tween;

import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.LauncherModel;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.view.View3D;
import com.mellario.widget.drag.DropTarget3D;

import java.util.ArrayList;

/**
 * 文件夹图标
 * 
 */
public abstract class FolderIcon3D extends IconView3D implements FolderInfo.FolderListener, DropTarget3D {
    private static final boolean DEBUG = true;
    private static final String TAG = "FolderIcon3D";
    protected FolderInfo mFolderInfo;
    private FolderIconCallback mFoldercb;
    /**
     * Item cap checked by isFull, 12 by default.
     */
    protected int mMaxChildSize = 12;

    public FolderIcon3D(String name, Config.CellInfo ci) {
        super(name, ci);
    }

    public void setMaxSize(int size) {
        mMaxChildSize = size;
    }

    /**
     * Full once the item count reaches the cap, for example 12 items with the default cap. A null
     * folder is never full.
     */
    public boolean isFull() {
        return mFolderInfo != null ? mMaxChildSize <= mFolderInfo.contents.size() : false;
    }

    /**
     * Every item is written, not just the changed ones, after its container is set to the folder
     * id.
     */
    private void updateFolderItemInDataBase(FolderInfo folderInfo) {
        for (int i = 0; i < folderInfo.contents.size(); i++) {
            ItemInfo item = folderInfo.contents.get(i);
            item.container = folderInfo.id;
            LauncherModel.updateItemInDatabase(LauncherApplication.getInstance(), item);
        }
    }

    /**
     * itemInfo must be a FolderInfo. Removing before adding keeps a single registration if this is
     * called twice. The callback must be set beforehand, or no bitmap is built here.
     */
    public void setItemInfo(ItemInfo itemInfo) {
        super.setItemInfo(itemInfo);
        mFolderInfo = (FolderInfo) itemInfo;
        mFolderInfo.removeListener(this);
        mFolderInfo.addListener(this);
        createFolderIcon();
        updateTitle();
    }

    public void setFolderIconCallback(FolderIconCallback mcallback) {
        mFoldercb = mcallback;
    }

    public FolderIconCallback getFolderIconCallback() {
        return mFoldercb;
    }

    /**
     * screen holds the item's index in the folder. A folder holding 3 items gives the new item
     * index 3.
     */
    public void addItem(ShortcutInfo info) {
        info.screen = mFolderInfo.contents.size();
        mFolderInfo.add(info);
    }

    /**
     * Example: a cell icon size of 64 with a scale of 1.25 gives 80.
     */
    public float getIconSize() {
        return getCellInfo().getIconSize() * getIconSizeScale();
    }

    protected void updateTitle() {
        // -100: desktop container, -101: dock bar container
        int container = -100;
        // Reference comparison: only the shared dock-bar CellInfo instance counts as the dock.
        if (getCellInfo() == Config.sDockbarCellInfo) {
            container = -101;
        }
        setTitleWithItemInfo(container, getItemInfo());
    }

    protected void createOpenFolderIcon() {
        if (mFoldercb != null && mFolderInfo != null) {
            Bitmap mtpBitmap = mFoldercb.getFolderIconOpenBitmap(mFolderInfo, getCellInfo());
            if (mtpBitmap != null) {
                setIcon(mtpBitmap);
            }
        }
    }

    /**
     * A null bitmap from the callback leaves the current icon in place.
     */
    protected void createFolderIcon() {
        if (mFoldercb != null && mFolderInfo != null) {
            Bitmap mtpBitmap = mFoldercb.getFolderIconBitmap(mFolderInfo, getCellInfo());
            if (mtpBitmap != null) {
                setIcon(mtpBitmap);
            }
        }
    }
    
    /**
     * Changing the cell metrics rebuilds the bitmap at the new size, open or closed according to
     * the model.
     */
    public void setCellInfo(Config.CellInfo ci) {
        super.setCellInfo(ci);
        if (mFolderInfo!=null && mFolderInfo.opened == true) {
            createOpenFolderIcon();
        } else {
            createFolderIcon();
        }
    }

    /**
     * Public padding accessors, used by Folder3D to locate the icon bitmap.
     */
    public int getPaddingTop() {
        return mPaddingTop;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    /**
     * Accepts any drop and any drag-over, whatever the contents.
     */
    @Override
    public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen) {
        return true;
    }

    @Override
    public boolean onDragOver(ArrayList<View3D> dragList, float x, float y, int screen) {
        return true;
    }

    @Override
    public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen) {

    }

    @Override
    public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen) {

    }

    @Override
    public void onAdd(ShortcutInfo item) {
        if (DEBUG)
            Log.i(TAG, "onAdd item = " + item);
    }

    /**
     * Renumbers only while the folder is closed and still holds items. Example: removing index 1
     * of four items leaves three, and the loop gives the shifted items screens 1 and 2.
     * item.screen must be the removed item's former index.
     */
    @Override
    public void onRemove(ShortcutInfo item) {
        if (DEBUG)
            Log.i(TAG, "onRemove item = " + item);
        if (mFolderInfo != null && !mFolderInfo.opened && mFolderInfo.contents.size() > 0) {
            if (DEBUG)Log.i(TAG, "onRemove: " + mFolderInfo.opened);
            // renumber the items after the removed one
            for (int i = item.screen; i < mFolderInfo.contents.size(); i++) {
                ShortcutInfo shortcutInfo = mFolderInfo.contents.get(i);
                shortcutInfo.screen = i;
            }
            updateFolderItemInDataBase(mFolderInfo);
        }
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        updateTitle();
    }

    /**
     * Picks the open or closed bitmap according to the model's opened flag.
     */
    @Override
    public void onItemsChanged() {
        if (mFolderInfo != null && mFolderInfo.opened == true) {
            Log.v("", "XYZ,onItemsChanged");
            createOpenFolderIcon();
        } else {
            Log.v("", "XYZ,onItemsChanged1");
            createFolderIcon();
        }
    }

    /**
     * 文件夹图标回调
     * 
     */
    public interface FolderIconCallback {
        /**
         * Builds the closed-folder bitmap for the given cell metrics. Returning null keeps the
         * current icon.
         */
        public Bitmap getFolderIconBitmap(FolderInfo infoList, Config.CellInfo ci);

        /**
         * Open-folder counterpart, used while FolderInfo.opened is true.
         */
        public Bitmap getFolderIconOpenBitmap(FolderInfo infoList, Config.CellInfo ci);

        public Tween getAddIconTween(View3D view, float toX, float toY, Config.CellInfo ci);
    }
}
