/*
 * Orders ThemeInfo objects so those in the APPLIED state come first; any two in the same group
 * compare as equal.
 */
package com.mellario.theme3d.util;

import com.mellario.theme3d.bean.ThemeInfo;

import java.util.Comparator;

public class SortComparator implements Comparator<ThemeInfo> {

	@Override
	public int compare(ThemeInfo lhs, ThemeInfo rhs) {
		// Applied themes sort first
		if (lhs.getState() == ThemeInfo.State.APPLIED && rhs.getState() != ThemeInfo.State.APPLIED) {
			return -1;
		} else if (lhs.getState() != ThemeInfo.State.APPLIED && rhs.getState() == ThemeInfo.State.APPLIED) {
			return 1;
		} else {
			return 0;
		}
	}

}
