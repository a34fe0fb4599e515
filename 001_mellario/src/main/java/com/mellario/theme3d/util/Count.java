/*
 * Mutable int holder stored per theme by CountManager.
 */
package com.mellario.theme3d.util;

public class Count {
    private int mCount;

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

}
