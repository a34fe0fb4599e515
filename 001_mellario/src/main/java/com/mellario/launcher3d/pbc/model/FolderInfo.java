/*
 * Holds a user folder's items and tells every registered listener about each change, in the order
 * the listeners were added. add, remove and setTitle change the state and then notify, while
 * itemsChanged only notifies. findToRemoveInfolder takes one package's items out of a folder and
 * deletes them from the database as well.
 */
package com.mellario.launcher3d.pbc.model;

import android.content.ComponentName;
import android.content.ContentValues;

import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.LauncherModel;

import java.util.ArrayList;

/**
 * A user folder. contents are kept in the order of their screen field (the place in the folder).
 */
public class FolderInfo extends ItemInfo {

    public interface FolderListener {
        void onAdd(ShortcutInfo item);

        void onRemove(ShortcutInfo item);

        void onTitleChanged(CharSequence title);

        void onItemsChanged();
    }

    public boolean opened;

    public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

    private final ArrayList<FolderListener> mListeners = new ArrayList<FolderListener>();

    public FolderInfo() {
        itemType = 2;
    }

    public FolderInfo(FolderInfo info) {
        // The copy holds the same ShortcutInfo objects as the source and starts with no listeners.
        super(info);
        contents.addAll(info.contents);
    }

    public void add(ShortcutInfo item) {
        contents.add(item);
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onAdd(item);
        }
    }

    public void remove(ShortcutInfo item) {
        contents.remove(item);
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onRemove(item);
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTitleChanged(title);
        }
    }

    public void itemsChanged() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onItemsChanged();
        }
    }

    public void addListener(FolderListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(FolderListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Removes from the folder, and from the database, every item that starts an activity of
     * packageName.
     */
    public static void findToRemoveInfolder(ItemInfo info, String packageName) {
        if (!(info instanceof FolderInfo) || packageName == null) {
            return;
        }
        FolderInfo folder = (FolderInfo) info;
        // Matches are gathered first and removed afterwards, because remove changes contents and
        // would break the for-each loop over it.
        ArrayList<ShortcutInfo> removed = new ArrayList<ShortcutInfo>();
        for (ShortcutInfo si : folder.contents) {
            ComponentName cn = si.intent != null ? si.intent.getComponent() : null;
            // Items with no intent or no component are kept.
            if (cn != null && packageName.equals(cn.getPackageName())) {
                removed.add(si);
            }
        }
        for (ShortcutInfo si : removed) {
            folder.remove(si);
            LauncherModel.deleteItemFromDatabase(LauncherApplication.getInstance(), si);
        }
        // A single itemsChanged call follows all removals, and none is made when nothing matched.
        if (removed.size() > 0) {
            folder.itemsChanged();
        }
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // A null title is stored as a null column value.
        values.put("title", title != null ? title.toString() : null);
    }

    @Override
    public void unbind() {
        super.unbind();
        // With the listeners cleared, later changes to the folder notify no one.
        mListeners.clear();
    }

    @Override
    public String toString() {
        return "FolderInfo(id=" + id + " title=" + title + " size=" + contents.size() + ")";
    }
}
