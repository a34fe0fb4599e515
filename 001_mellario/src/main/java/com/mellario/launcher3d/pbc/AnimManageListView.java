package com.mellario.launcher3d.pbc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The effect list of the style's animlist layout, inflated from its XML.
 */
public class AnimManageListView extends ListView {

	public AnimManageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
