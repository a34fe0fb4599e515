/*
 * Paged container that sorts bound views into grid pages: bindItem puts each view into the first
 * GridView3D child that still accepts one, or else asks the subclass for a new ContentGridView3D
 * page and adds it. Construction attaches a vertically centred ContentIndicator3D and a config
 * adapter reporting no loop support and a vertical effect.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import com.mellario.launcher3d.pbc.desktop.previewmenu.data.ContentDatasConstant;
import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.launcher3d.pbc.view.GridView3D;
import com.mellario.view.View3D;
import com.mellario.widget.page.IndicatorView;
import com.mellario.widget.page.PageView;

public abstract class ContentGroupBase3D extends AbstractGroupBase3D {

	private static final String TAG = "ContentGroupBase3D";

	public ContentGroupBase3D(String name, float w, float h) {
		super(name, w, h);
		initilize();
	}

	/**
	 * 子类一定要实现
	 * 
	 * @return GridView3D
	 */
	protected abstract ContentGridView3D createGridView();

	/**
	 * Runs from the constructor after field initialisers, so mConfigAdapter is already set when
	 * passed to setConfig. The indicator is centred in the indicator strip: a strip of 40 and an
	 * indicator of 20 give y=10.
	 */
	private void initilize() {
		setTransformEnable(true);
		IndicatorView indicator = obtainIndicator();
		indicator.setSize(indicator.getWidth(),indicator.getHeight());
		float y = ContentDatasConstant.getIndicatorHeight()
				- indicator.getHeight();
		indicator.setY(y / 2);
		
		setIndicator(indicator);
		setIndicatorApplyPageViewMatrix(true);
		setConfig(mConfigAdapter);
		setEffectType(13);
	}

	PageView.ConfigAdapter mConfigAdapter = new PageView.ConfigAdapter() {

		@Override
		public boolean loopSupport() {
			return false;
		}

		@Override
		public boolean verticalEffect() {
			return true;
		}

		@Override
		public boolean isRoateX(int effectType) {
			return false;
		}
	};

	/**
	 * 产生indicator对象，以便识别和统一控制page
	 * 
	 * @return IndicatorView
	 */
	protected IndicatorView obtainIndicator() {
		IndicatorView indicator = new ContentIndicator3D("default_indicator",
				1.0f);
		return indicator;
	}

	private ContentGridView3D addNewPage() {
		ContentGridView3D gridView = createGridView();
		addView(gridView);
		return gridView;
	}

	/**
	 * Scans children in order and stops at the first GridView3D whose enableAdd is true; with no
	 * such child, including when no page exists yet, a new page is added and takes the view. A
	 * null view is only logged.
	 */
	private void addInScreen(View3D view) {
		if (view != null) {
			boolean enableAdd = false;
			GridView3D lastGridView = null;
			for (int i = 0; i < getChildCount(); i++) {
				View3D obj = getChildAt(i);
				if (obj instanceof GridView3D) {
					lastGridView = (GridView3D) obj;
					if (lastGridView.enableAdd()) {
						enableAdd = true;
						break;
					}
				}
			}
			if (enableAdd) {
				lastGridView.bindView(view);
			} else {
				lastGridView = addNewPage();
				lastGridView.bindView(view);
			}
		} else {
			ULog.e(TAG, "adaddInScreen(View3D view), view == null");
		}

	}

	public void bindItem(View3D view) {
		addInScreen(view);
	}
}
