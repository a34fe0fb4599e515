/*
 * Routes drawing and click handling for launcher items whose launch component is flagged as fake
 * to the MemoryClean singleton. Each of the four methods takes an intent from a ShortcutInfo or
 * ApplicationInfo (given directly, or found in a view's tag slot 0), reads the component's class
 * name and asks Root3D whether that component is fake. It then loads the class by name and checks
 * that it extends FakeViewAdapter. Only when every check passes is the work handed to MemoryClean
 * and true returned; otherwise false is returned and nothing is drawn or handled.
 */
package com.mellario.launcher3d.pbc.usertools;

import android.content.ComponentName;
import android.content.Intent;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mellario.launcher3d.pbc.adapter.FakeViewAdapter;
import com.mellario.launcher3d.pbc.desktop.Root3D;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.view.View3D;

public class FakeViewUtils {
    private static final boolean DEBUG = false;
    private static final String TAG = FakeViewUtils.class.getSimpleName();
    public static String MOPO_ACCELERATION_PKG = "com.mellario.launcher3d.pbc.style.miui";//MemoryClean的特例包名
    public static String MOPO_ACCELERATION_CLS = "com.mellario.launcher3d.pbc.usertools.MemoryClean";//MemoryClean的特例类名
    
    /**
     * Buffer variant that works from an item instead of a view, so MemoryClean draws from its
     * stored progress with no per-view animation state; a class that cannot be found is ignored
     * without logging.
     */
    public static boolean tryFakeViewDrawIconToBuffer(ItemInfo itemInfo, SpriteBatch batch, float x, float y, float width, float height) {
        //find tag = fake the view
        boolean selfDraw = false;
        String cls = null;
        // Items of any other type, or with no intent, leave selfDraw false and the method returns
        // false.
        if (itemInfo instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) itemInfo;
            Intent i = info.intent;
            if (i != null) {
                ComponentName cn = i.getComponent();
                if (cn != null) {
                    cls = cn.getClassName();
                }
                // Asked even when cn is null; the cls null check below still stops a missing
                // component from going further.
                selfDraw = Root3D.getInstance().isFakeComponent(cn);
            }
        } else if (itemInfo instanceof ApplicationInfo) {
            ApplicationInfo info = (ApplicationInfo) itemInfo;
            Intent i = info.intent;
            if (i != null) {
                ComponentName cn = i.getComponent();
                if (cn != null) {
                    cls = cn.getClassName();
                }
                selfDraw = Root3D.getInstance().isFakeComponent(cn);
            }
        }
        
        // A fake flag alone is not enough: the named class must also load and extend
        // FakeViewAdapter.
        if (selfDraw && cls != null) {
            try {
                // Class.forName loads and initialises the class through this class's loader, so
                // the named class must be reachable from the launcher's own classpath.
                Class<?> fkcls = Class.forName(cls);
                boolean isFakeView = FakeViewAdapter.class.isAssignableFrom(fkcls);
                if (isFakeView) {
                    // Whichever FakeViewAdapter subclass matched, drawing goes to MemoryClean's
                    // single instance.
                    MemoryClean.getInstance().drawIconToBuffer(batch, x, y, width, height);
                    return true;
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return false;
    }
    
    
    /**
     * Per-view variant: reads the item from tag slot 0 and lets MemoryClean draw the animated icon
     * from the view's user values; a class that is not found is logged and false returned.
     */
    public static boolean tryFakeViewDrawIcon(View3D v, SpriteBatch batch, float x, float y, float width, float height) {
        // A null tag, or one of any other type, skips both branches below.
        final Object tag = v.getTag(0);
        //find tag = fake the view
        boolean selfDraw = false;
        String cls = null;
        if (tag instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) tag;
            Intent i = info.intent;
            if (i != null) {
                ComponentName cn = i.getComponent();
                if (cn != null) {
                    cls = cn.getClassName();
                }
                selfDraw = Root3D.getInstance().isFakeComponent(cn);
            }
        } else if (tag instanceof ApplicationInfo) {
            ApplicationInfo info = (ApplicationInfo) tag;
            Intent i = info.intent;
            if (i != null) {
                ComponentName cn = i.getComponent();
                if (cn != null) {
                    cls = cn.getClassName();
                }
                selfDraw = Root3D.getInstance().isFakeComponent(cn);
            }
        }
        
        if (selfDraw && cls != null) {
            try {
                Class<?> fkcls = Class.forName(cls);
                boolean isFakeView = FakeViewAdapter.class.isAssignableFrom(fkcls);
                if (isFakeView) {
                    MemoryClean.getInstance().drawIcon(batch, v, x, y, width, height);
                    return true;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Same checks as tryFakeViewDrawIcon, but only the icon background is delegated.
     */
    public static boolean tryFakeViewDrawIconBg(View3D v, SpriteBatch batch, float x, float y, float width, float height) {
        final Object tag = v.getTag(0);
        //find tag = fake the view
        boolean selfDraw = false;
        String cls = null;
        if (tag instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) tag;
            Intent i = info.intent;
            if (i != null) {
                ComponentName cn = i.getComponent();
                if (cn != null) {
                    cls = cn.getClassName();
                }
                selfDraw = Root3D.getInstance().isFakeComponent(cn);
            }
        } else if (tag instanceof ApplicationInfo) {
            ApplicationInfo info = (ApplicationInfo) tag;
            Intent i = info.intent;
            if (i != null) {
                ComponentName cn = i.getComponent();
                if (cn != null) {
                    cls = cn.getClassName();
                }
                selfDraw = Root3D.getInstance().isFakeComponent(cn);
            }
        }
        
        if (selfDraw && cls != null) {
            try {
                Class<?> fkcls = Class.forName(cls);
                boolean isFakeView = FakeViewAdapter.class.isAssignableFrom(fkcls);
                if (isFakeView) {
                    MemoryClean.getInstance().drawIconBg(batch, v, x, y, width, height);
                    return true;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Returns true only when the click was passed to MemoryClean.onClick, which kills background
     * processes and starts the level animation on v.
     */
    public static boolean handleonClick(View3D v) {
        final Object tag = v.getTag(0);
        //find tag = fake the view
        boolean selfDraw = false;
        String cls = null;
        if (tag instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) tag;
            Intent i = info.intent;
            if (i != null) {
                ComponentName cn = i.getComponent();
                if (cn != null) {
                    cls = cn.getClassName();
                }
                selfDraw = Root3D.getInstance().isFakeComponent(cn);
            }
        } else if (tag instanceof ApplicationInfo) {
            ApplicationInfo info = (ApplicationInfo) tag;
            Intent i = info.intent;
            if (i != null) {
                ComponentName cn = i.getComponent();
                if (cn != null) {
                    cls = cn.getClassName();
                }
                selfDraw = Root3D.getInstance().isFakeComponent(cn);
            }
        }
        
        if (selfDraw && cls != null) {
            try {
                Class<?> fkcls = Class.forName(cls);
                boolean isFakeView = FakeViewAdapter.class.isAssignableFrom(fkcls);
                if (isFakeView) {
                    MemoryClean.getInstance().onClick(v);
                    return true;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
