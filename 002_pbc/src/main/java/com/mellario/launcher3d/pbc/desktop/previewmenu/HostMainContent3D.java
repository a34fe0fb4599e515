/*
 * Shows one of the preview menu's content groups at a time. initilize builds one grid group per
 * list entry, picking the grid shape from the list index, which matches a Config.MENUTYPE ordinal,
 * and then hides every group through reset. Indicator messages reach onCtrlEvent, and their last
 * digit picks which group changeVisible shows, counting groups from 1. The bind methods first
 * update the shared ContentDatas store. For wallpaper or theme changes they then rebuild that
 * group's children from the refreshed data, which relies on child order still matching the
 * ordinals.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import android.content.Intent;

import com.mellario.launcher3d.pbc.IconCache;
import com.mellario.launcher3d.pbc.desktop.DefaultIndicator3D;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.Config;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.ContentDatas;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.theme.ThemeInterface;
import com.mellario.util.ULog;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;
import com.mellario.widget.page.IndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览菜单内容区域
 */
class HostMainContent3D extends ViewGroup3D implements ThemeInterface {

    public HostMainContent3D(String name, float width, float height) {
        super(name, width, height);
    }

    /**
     * 初始化.
     * 
     * @param list
     */
    public void initilize(List<View3D>[] list) {
        final int num = list.length;
        final float w = getWidth();
        final float h = getHeight();
        for (int i = 0; i < num; i++) {
            ContentGroupBase3D view = null;
            // 加号布局是2x2
            if (i == Config.MENUTYPE.MENU_TYPE_ADD.ordinal()) {
                view = new ContentGroupView3D2X2("cgv", w, h);
            } else if (i == Config.MENUTYPE.MENU_TYPE_THEME.ordinal()) {
                view = new ContentGroupView3D3X1("cgv", w, h);
            } else if (i == Config.MENUTYPE.MENU_TYPE_WALLPAPER.ordinal()) {
                view = new ContentGroupView3D4X2("cgv", w, h);
            } else if (i == Config.MENUTYPE.MENU_TYPE_EFFECT.ordinal()) {
                view = new ContentGroupView3D3X2("cgv", w, h);
            }
            // The cast requires the caller to pass ArrayList instances; child i is added in list
            // order, so each child index equals the MENUTYPE ordinal that the bind methods look up
            // later.
            final ArrayList<View3D> l = (ArrayList<View3D>) list[i];
            bindBulk(view, l);
            addView(view);
        }
        // A freshly built menu starts with every group hidden, because reset passes -1, which no
        // 1-based position equals.
        reset();
    }

    /**
     * 壁纸刷新变化
     */
    public void bindItemsAdded(ArrayList<ApplicationInfo> apps) {
        ContentDatas.bindItemsAdded(apps);
        // Until initilize has added more than one child, only the ContentDatas store is updated
        // and no group is rebuilt.
        if (getChildCount() > 1) {
            View3D v = getChildAt(Config.MENUTYPE.MENU_TYPE_WALLPAPER.ordinal());
            if (v instanceof ContentGroupBase3D) {
                ContentGroupBase3D wallpaper = (ContentGroupBase3D) v;
                // Old items are removed before rebinding, so the wallpaper group holds only the
                // entries returned by initGroupWal and no copies of earlier ones.
                wallpaper.removeAllViews();
                ArrayList<View3D> l = ContentDatas.initGroupWal();
                bindBulk(wallpaper, l);
            }
        }

    }

    /**
     * 壁纸刷新变化
     */
    public void bindAppsRemoved(ArrayList<String> packageNames, boolean permanent) {
        // The removal is applied to ContentDatas first, so initGroupWal builds the wallpaper group
        // from the reduced data.
        ContentDatas.bindAppsRemoved(packageNames, permanent);
        if (getChildCount() > 1) {
            View3D v = getChildAt(Config.MENUTYPE.MENU_TYPE_WALLPAPER.ordinal());
            if (v instanceof ContentGroupBase3D) {
                ContentGroupBase3D wallpaper = (ContentGroupBase3D) v;
                wallpaper.removeAllViews();
                ArrayList<View3D> l = ContentDatas.initGroupWal();
                bindBulk(wallpaper, l);
            }
        }
    }

    /**
     * 壁纸刷新变化
     */
    public void bindAppsUpdated(ArrayList<ApplicationInfo> apps) {
        // The update must reach ContentDatas before initGroupWal reads from it to rebuild the
        // wallpaper group.
        ContentDatas.bindAppsUpdated(apps);
        if (getChildCount() > 1) {
            View3D v = getChildAt(Config.MENUTYPE.MENU_TYPE_WALLPAPER.ordinal());
            if (v instanceof ContentGroupBase3D) {
                ContentGroupBase3D wallpaper = (ContentGroupBase3D) v;
                wallpaper.removeAllViews();
                ArrayList<View3D> l = ContentDatas.initGroupWal();
                bindBulk(wallpaper, l);
            }
        }
    }

    /**
     * Binds each view in list order, so the item order in the grid follows the list.
     */
    private void bindBulk(ContentGroupBase3D view, ArrayList<View3D> list) {
        for (View3D v : list) {
            view.bindItem(v);
        }
    }

    /**
     * 初始化时就进入子菜单，其他时候第一次进主菜单
     * 
     * @param i
     */
    public void init(int i) {
        // The position is 1-based as in changeVisible, so 0 or a value above the group count
        // leaves every group hidden.
        changeVisible(i);
    }

    /**
     * reset to main
     */
    public void reset() {
        changeVisible(-1);
    }

    /**
     * 选择某个view可见这里与主菜单的indicator对应一致
     * 
     * @param position
     */
    private void changeVisible(int position) {
        // Only ContentGroupBase3D children are counted, so position p means the p-th such child;
        // every group also returns to page 0 on each call.
        final int count = getChildCount();
        int sp = 0;
        for (int i = 0; i < count; i++) {
            final View3D view = getChildAt(i);
            if (view instanceof ContentGroupBase3D) {
                // Pre-increment numbers the first group 1, so changeVisible(1) shows the first
                // group and hides all the others.
                view.setVisible((++sp) == position);
                ((ContentGroupBase3D) view).setCurrentPage(0);
            } else if (view instanceof ContentGroupBase3D) {
                view.setVisible((++sp) == position);
                ((ContentGroupBase3D) view).setCurrentPage(0);
            }
        }
        // Redraws so the new visibility and the page resets appear at once.
        invalidate();
    }

    /**
     * indicator的动作码是 110001~110005，个位数对应子菜单位置
     * 
     * @param action
     */
    private void handleChangeMsg(int action) {
        // Example: action 110003 gives 110003 % 10 = 3, so the third group is shown; a last digit
        // of 0 or 6 to 9 only logs an error.
        int tmp = action % 10;
        if (tmp > 0 && tmp < 6) {
            changeVisible(tmp);
        } else {
            ULog.e("HostMainContent3D", "changeVisible params error, " + tmp);
        }
    }

    @Override
    public boolean onCtrlEvent(View3D view3d, int action) {
        // The five show messages are consumed here and return true; any other action goes to the
        // inherited handler, and its result is returned.
        boolean result = true;
        switch (action) {
            case HostMain3D.MSG_MAIN_SHOW_1:
            case HostMain3D.MSG_MAIN_SHOW_2:
            case HostMain3D.MSG_MAIN_SHOW_3:
            case HostMain3D.MSG_MAIN_SHOW_4:
            case HostMain3D.MSG_MAIN_SHOW_5:
                handleChangeMsg(action);
                break;
            default:
                result = super.onCtrlEvent(view3d, action);
                break;
        }
        return result;
    }

    /**
     * Forwards the theme change to each group's page indicator when it is a DefaultIndicator3D or
     * a ContentIndicator3D; groups whose indicator is neither, including null, are skipped.
     */
    public void onThemeChanged(String themePkgName, IconCache iconCache) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View3D view = getChildAt(i);
            if (view instanceof ContentGroupBase3D) {
                IndicatorView indicator = ((ContentGroupBase3D) view).getIndicator();
                if (indicator instanceof DefaultIndicator3D) {
                    ((DefaultIndicator3D) indicator).onThemeChanged(themePkgName, iconCache);
                } else if (indicator instanceof ContentIndicator3D) {
                    ((ContentIndicator3D) indicator).onThemeChanged(themePkgName, iconCache);

                }
            }
        }
    }

    public void bindThemeAdded(Intent intent) {
        ContentDatas.bindThemeAdded(intent);
        // Same refresh as for wallpaper, but it rebuilds the group at the MENU_TYPE_THEME ordinal
        // from initGroupTheme.
        if (getChildCount() > 1) {
            View3D v = getChildAt(Config.MENUTYPE.MENU_TYPE_THEME.ordinal());
            if (v instanceof ContentGroupBase3D) {
                ContentGroupBase3D themelist = (ContentGroupBase3D) v;
                themelist.removeAllViews();
                ArrayList<View3D> l = ContentDatas.initGroupTheme();
                bindBulk(themelist, l);
            }
        }

    }

    public void bindThemeRemoved(String id) {
        // The removal is applied to ContentDatas first, so initGroupTheme rebuilds the theme group
        // without the removed entry.
        ContentDatas.bindThemeRemoved(id);
        if (getChildCount() > 1) {
            View3D v = getChildAt(Config.MENUTYPE.MENU_TYPE_THEME.ordinal());
            if (v instanceof ContentGroupBase3D) {
                ContentGroupBase3D themelist = (ContentGroupBase3D) v;
                themelist.removeAllViews();
                ArrayList<View3D> l = ContentDatas.initGroupTheme();
                bindBulk(themelist, l);
            }
        }
    }

    public void bindThemeChanged(Intent it) {
        // Only the ContentDatas store is updated here; no group is cleared or rebound.
        ContentDatas.bindThemeChanged(it);
    }

}
