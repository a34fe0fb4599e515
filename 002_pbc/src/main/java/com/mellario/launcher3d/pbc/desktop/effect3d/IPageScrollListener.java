/*
 * Callbacks fired as a page starts, begins and ends moving.
 */
package com.mellario.launcher3d.pbc.desktop.effect3d;

interface IPageScrollListener {
    void onPageStartMoving();
    void onPageBeginMoving();
    void onPageEndMoving();
}
