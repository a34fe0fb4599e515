/*
 * Contract for views that can animate in, animate out and reset.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

public interface ActionInterface {

	void showWithAnimation();
	
	void hideWithAnimation();
	
	void reset();
}
