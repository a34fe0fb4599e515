/*
 * Lays out the stub's title bar from left to right: a square back button as tall as the bar, then
 * an icon of the same square size, then the title text. The back button exists from construction,
 * while setIconAndTitle adds the icon and the title later. setIcon must run before setTitle,
 * because the title's x comes from the icon's position and width.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.Config;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.launcher3d.pbc.view.ImageView3D;
import com.mellario.launcher3d.pbc.view.TextView3D;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;
import com.mellario.view.config.View3DConfiguration;

class HostStubBar3D extends ViewGroup3D {
    private ImageView3D mBack;

    private ImageView3D mIcon;
    private TextView3D  mTitle;

    public HostStubBar3D(String name, float width, float height) {
        super(name, width, height);
        initilize();
    }

    private void initilize() {
        final TextureRegion back = TextureRegionUtil.createTextureRegionFromRes(R.drawable.preview_stub_bar_back);

        // A square with side getHeight(), so the back button's width also equals the bar's height.
        mBack = new ImageView3D("back", getHeight(), getHeight(), null);
        mBack.setImage(back);
        addView(mBack);
    }

    /**
     * 设置返回键监听
     * 
     * @param listener
     */
    public void setBackOnClickListener(View3D.OnClickListener listener) {
        if (mBack != null) {
            mBack.setOnClickListener(listener);
        }
    }

    public void clear() {
        dispose();
        removeAllViews();
    }

    /**
     * 添加图标和名称
     */
    public void setIconAndTitle(TextureRegion icon, String title) {
        setIcon(icon);
        setTitle(title);
    }

    private void setIcon(TextureRegion icon) {
        mIcon = new ImageView3D("icon", icon, null);
        mIcon.setSize(getHeight(), getHeight());
        // The icon starts where the back button ends; for example, a bar 48 high puts the icon at
        // x = 48 and the title at x = 96.
        mIcon.setPosition(mBack.getWidth(), mIcon.getY());
        addView(mIcon);
    }

    private void setTitle(String title) {
        View3DConfiguration config = new View3DConfiguration();
        config.textColor = Config.MAIN.loadMainBarTextColor();
        config.textSize = Config.MAIN.loadMainBarTextSize();
        config.textContent = title;
        mTitle = new TextView3D("title", config);
        // The title keeps the text's own measured width but takes the bar's height.
        mTitle.setSize(mTitle.getWidth(), getHeight());
        mTitle.setPosition(mIcon.getX() + mIcon.getWidth(), mTitle.getY());
        addView(mTitle);
    }
}
