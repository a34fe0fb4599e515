/*
 * Describes a widget entry for the launcher, built from an AppWidgetProviderInfo. It copies the
 * label, icon and provider and works out how many grid cells the widget spans. initilize is the
 * common path for both the provider constructor and setAppWidgetProviderInfo. getSpanForWidget
 * adds the platform's default widget padding before rectToCell converts the pixel sizes to cells.
 */
package com.mellario.launcher3d.pbc.model;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;

import com.badlogic.gdx.Gdx;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.util.ReflectUtil;

import java.lang.reflect.Method;

public class WidgetShortcutInfo extends LauncherAppWidgetInfo {
    public AppWidgetProviderInfo appWidgetInfo;
    public String title;
    public int icon;
    public int previewImage;
    public int minResizeWidth;
    public int minResizeHeight;
    
    public WidgetShortcutInfo(int itemId) {
        super(itemId);
    }

    /**
     * Copies only the listed fields, so minResizeWidth and minResizeHeight keep their default of
     * zero.
     */
    public WidgetShortcutInfo(WidgetShortcutInfo shortcutInfo) {
        this.title = shortcutInfo.title;
        this.icon = shortcutInfo.icon;
        this.previewImage = shortcutInfo.previewImage;
        this.appWidgetInfo = shortcutInfo.appWidgetInfo;
        this.spanX = shortcutInfo.spanX;
        this.spanY = shortcutInfo.spanY;
        this.minHeight = shortcutInfo.minHeight;
        this.minWidth = shortcutInfo.minWidth;
        this.provider = shortcutInfo.provider;
    }

    public WidgetShortcutInfo(AppWidgetProviderInfo appWidgetInfo) {
        initilize(appWidgetInfo);
    }

    public void setAppWidgetProviderInfo(AppWidgetProviderInfo info) {
        initilize(info);
    }

    /**
     * spanX starts as the screen width in pixels and is replaced only when both minimum sizes are
     * positive. In that branch minWidth and minHeight are locals that shadow the fields, so the
     * fields are set only in the else branch, where spanX keeps the screen width.
     */
    public void initilize(AppWidgetProviderInfo info) {
        appWidgetInfo = info;
        icon = info.icon;
        title = info.label;
        provider = info.provider;
        previewImage = 0;
        spanX = Gdx.graphics.getWidth(); //适应屏幕宽
        int minWidth = info.minWidth;
        int minHeight = info.minHeight;
        if (minWidth > 0 && minHeight > 0) {
            minHeight = TypedValue.complexToDimensionPixelSize(minHeight, LauncherApplication
                    .getInstance().getResources().getDisplayMetrics());
            minWidth = TypedValue.complexToDimensionPixelSize(minWidth, LauncherApplication
                    .getInstance().getResources().getDisplayMetrics());            
            
            // Above API 10 the converted pixel values are discarded and the provider's raw
            // minWidth and minHeight are used instead.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                minHeight = info.minHeight;
                minWidth = info.minWidth;
            }
                        
            int[] spans = getSpanForWidget(LauncherApplication.getInstance(), info.provider, minWidth, minHeight);
            spanX = spans[0];
            spanY = spans[1];
        } else {
            this.minWidth = info.minWidth;
            this.minHeight = info.minHeight;
        }
    }
  
    /**
     * Returns {spanX, spanY} from rectToCell. On API 14 and later it calls the static
     * AppWidgetHostView.getDefaultPaddingForWidget through reflection, passing a null Rect, and
     * adds the returned padding. For example, a width of 250 with left and right padding of 8
     * becomes 266 before conversion.
     */
    public static int[] getSpanForWidget(Context context, ComponentName component, int minWidth, int minHeight) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { 
            Method m = ReflectUtil.getMethod(AppWidgetHostView.class, 
                    "getDefaultPaddingForWidget", Context.class, 
                    ComponentName.class, Rect.class);
            Rect padding = (Rect) ReflectUtil.reflectMethod(m, null, 
                    context, component, null);
            minWidth += padding.left + padding.right;
            minHeight += padding.top + padding.bottom;
        }
        
        int[] span = rectToCell(minWidth, minHeight);
        return span;
    }
}
