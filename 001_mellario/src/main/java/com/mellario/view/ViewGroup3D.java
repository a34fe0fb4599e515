/*
 * Builds a tree of View3D children that the group draws, routes focus through, searches by name
 * and hands touch and key events to. Children are stored in one list whose order is both the
 * drawing order (the last child is drawn on top) and the reverse of the touch hit-test order. A
 * touch gesture is tied to the child that accepts the first pointer's down event in mTouchTarget
 * until an up or cancel. onInterceptTouchEvent can take the gesture back unless a descendant has
 * set the disallow flag. Focus is recorded as a chain of mFocused links up through the parents,
 * and the window reference is pushed down to every descendant.
 */
package com.mellario.view;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ViewGroup3D extends View3D {
    protected static final int FLAG_DISALLOW_INTERCEPT = 0x00000001;
    protected static final int FLAG_USE_CHILD_DRAWING_ORDER = 0x00000002;
    /**
     * Bit set made of FLAG_DISALLOW_INTERCEPT and FLAG_USE_CHILD_DRAWING_ORDER.
     */
    private int mGroupFlags;
    private final List<View3D> mChildren;
    /**
     * Child that accepted the current gesture's down event. It is null while this group handles
     * the gesture itself.
     */
    private View3D mTouchTarget;
    private View3D mFocused;

    public ViewGroup3D(String name) {
        super(name);
        mChildren = new ArrayList<View3D>();
        initViewGroup3D();
    }

    public ViewGroup3D(String name, float width, float height) {
        super(name, width, height);
        mChildren = new ArrayList<View3D>();
        initViewGroup3D();
    }

    private void initViewGroup3D() {

    }

    /**
     * With 3 children, index 3 appends, index 0 to 2 inserts and shifts the later children, and
     * index 5 or -1 throws.
     */
    private void addInArray(View3D child, int index) {
        int count = mChildren.size();
        if (index == count) {
            mChildren.add(child);
        } else if (index < count && index >= 0) {
            mChildren.add(index, child);
        } else {
            throw new IndexOutOfBoundsException("index=" + index + " count=" + count);
        }
    }

    protected void childrenChanged() {
    }

    public void addView(View3D child) {
        addViewAt(mChildren.size(), child);
    }

    /**
     * The child is inserted before its parent and window are set, so those setters see it already
     * in the list. Any exception from addInArray leaves the child detached, because
     * removeFromParent has already run.
     */
    public void addViewAt(int position, View3D child) {
        child.removeFromParent();
        addInArray(child, position);
        child.setParent(this);
        child.setWindow(mWindow);
        childrenChanged();
    }

    /**
     * If viewRef is at index 2, the child goes to index 3. If viewRef isn't a child, the child is
     * appended.
     */
    public void addViewAfter(View3D viewRef, View3D child) {
        int position = mChildren.indexOf(viewRef);
        if (position == -1) {
            position = mChildren.size();
        } else {
            position += 1;
        }
        addViewAt(position, child);
    }

    /**
     * If viewRef is at index 2, the child takes index 2 and viewRef moves to 3. If viewRef isn't a
     * child, the child is appended at the end.
     */
    public void addViewBefore(View3D viewRef, View3D child) {
        int position = mChildren.indexOf(viewRef);
        if (position == -1) {
            position = mChildren.size();
        }
        addViewAt(position, child);
    }

    public void removeView(View3D child) {
        int i = mChildren.indexOf(child);
        if (i >= 0) {
            mChildren.remove(i);
            child.setParent(null);
            child.setWindow(null);
            childrenChanged();
        }
    }

    /**
     * An out-of-range position gives a null child from getChildAt, which removeView doesn't find,
     * so nothing changes.
     */
    public void removeViewAt(int position) {
        View3D c = getChildAt(position);
        removeView(c);
    }

    @Override
    protected void setWindow(Window3D window3D) {
        super.setWindow(window3D);
        int n = mChildren.size();
        for (int i = 0; i < n; i++) {
            mChildren.get(i).setWindow(window3D);
        }
    }

    @Override
    protected void dispatchDraw(SpriteBatch batch, float parentAlpha, boolean transform) {
        drawChildren(batch, parentAlpha, transform);
    }

    protected boolean isChildrenDrawingOrderEnabled() {
        return (mGroupFlags & FLAG_USE_CHILD_DRAWING_ORDER) == FLAG_USE_CHILD_DRAWING_ORDER;
    }

    protected void setChildrenDrawingOrderEnabled(boolean enabled) {
        if (enabled) {
            mGroupFlags |= FLAG_USE_CHILD_DRAWING_ORDER;
        } else {
            mGroupFlags &= ~FLAG_USE_CHILD_DRAWING_ORDER;
        }
    }

    /**
     * Maps drawing step i to a list index and is used only while the flag is set. The default
     * keeps list order.
     */
    protected int getChildDrawingOrder(final int childCount, int i) {
        return i;
    }

    /**
     * Drops this group's own focus and unfocuses a different previously focused child. It then
     * repeats upward, so each ancestor's mFocused points to the branch that holds the focused
     * view.
     */
    public void requestChildFocus(View3D child, View3D focused) {
        super.unFocus();
        if (mFocused != child) {
            if (mFocused != null) {
                mFocused.unFocus();
            }
            mFocused = child;
        }
        if (mParent != null) {
            mParent.requestChildFocus(this, focused);
        }
    }

    public void clearChildFocus(View3D child) {
        mFocused = null;
        if (mParent != null) {
            mParent.clearChildFocus(this);
        }
    }

    public View3D getFocusedChild() {
        return mFocused;
    }

    @Override
    public boolean hasFocus() {
        // True when this view is focused itself or any descendant lies on the focus chain.
        return (mPrivateFlags & FOCUSED) != 0 || mFocused != null;
    }

    protected void drawChildren(SpriteBatch batch, float parentAlpha, boolean transform) {
        // Children receive the combined alpha. For example, a parentAlpha of 0.5 and this view's
        // alpha of 0.8 give 0.4. Invisible children are skipped entirely.
        float alpha = parentAlpha * getColor().a;
        boolean customOrder = isChildrenDrawingOrderEnabled();
        for (int i = 0, n = mChildren.size(); i < n; i++) {
            int childIndex;
            if (customOrder) {
                childIndex = getChildDrawingOrder(n, i);
            } else {
                childIndex = i;
            }

            View3D child = mChildren.get(childIndex);
            if (child.isVisible()) {
                child.tryTransform(batch, alpha, transform);
                child.draw(batch, alpha, transform);
                child.tryResetTransform(batch, alpha, transform);
            }
        }
    }

    @Override
    protected View3D findViewTraversal(String name) {
        View3D v = this;
        if (!name.equals(getName())) {
            int len = mChildren.size();
            for (int i = 0; i < len; i++) {
                v = mChildren.get(i);
                v = v.findViewByName(name);
                if (v != null) {
                    return v;
                }
            }
            v = null;
        }
        return v;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handle the key here when both private flag bits 0x02 and 0x10 are set,
        // otherwise pass it on to the focused child if that child has bit 0x10 set
        if ((mPrivateFlags & (FOCUSED | HAS_BOUNDS)) == (FOCUSED | HAS_BOUNDS)) {
            return super.dispatchKeyEvent(event);
        } else if (mFocused != null && (mFocused.mPrivateFlags & HAS_BOUNDS) == HAS_BOUNDS) {
            return mFocused.dispatchKeyEvent(event);
        }

        return false;
    }

    public boolean onInterceptTouchEvent(TouchEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(TouchEvent event) {
        int action = event.getAction();
        int xi = event.getX();
        int yi = event.getY();

        final boolean disallowIntercept = (mGroupFlags & FLAG_DISALLOW_INTERCEPT) != 0;

        // Only a down on pointer 0 starts a new gesture. Children are hit-tested from last to
        // first, so the topmost drawn child wins.
        if (action == TouchEvent.ACTION_DOWN && event.getPointer() == 0) {
            if (mTouchTarget != null) {
                mTouchTarget = null;
            }
            if (disallowIntercept || !onInterceptTouchEvent(event)) {
                for (int i = mChildren.size() - 1; i >= 0; --i) {
                    final View3D child = getChildAt(i);
                    if (child.isVisible()) {
                        // mPoint is reset from the original xi and yi for each child, because the
                        // conversion writes into it.
                        child.parentToLocalCoordinates(mPoint.set(xi, yi));
                        if (child.hit(mPoint.x, mPoint.y) != null) {
                            event.setX((int)mPoint.x);
                            event.setY((int)mPoint.y);
                            if (child.dispatchTouchEvent(event)) {
                                mTouchTarget = child;
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Up counts only for pointer 0, while cancel counts for any pointer.
        boolean isUpOrCancel= (action == TouchEvent.ACTION_UP &&
                event.getPointer() == 0) || (action == TouchEvent.ACTION_CANCEL);

        if (isUpOrCancel) {
            // Note, we've already copied the previous state to our local
            // variable, so this takes effect on the next event
            mGroupFlags &= ~FLAG_DISALLOW_INTERCEPT;
        }

        final View3D target = mTouchTarget;
        boolean handled;
        if (target == null) {
            // The coordinates are restored here, because the hit-test loop may have left a child's
            // local values in the event.
            event.setX(xi);
            event.setY(yi);
            handled = super.dispatchTouchEvent(event);
        } else if (disallowIntercept || !onInterceptTouchEvent(event)) {
            if (isUpOrCancel) {
                mTouchTarget = null;
            }
            target.parentToLocalCoordinates(mPoint.set(xi, yi));
            event.setX((int)mPoint.x);
            event.setY((int)mPoint.y);
            handled = target.dispatchTouchEvent(event);
        } else {
            // Interception sends the target a cancel in its own coordinates and then drops it, so
            // later events in the gesture reach this group's own handler.
            target.parentToLocalCoordinates(mPoint.set(xi, yi));
            event.setAction(TouchEvent.ACTION_CANCEL);
            event.setX((int)mPoint.x);
            event.setY((int)mPoint.y);
            target.dispatchTouchEvent(event);
            mTouchTarget = null;
            handled = true;
        }
        return handled;
    }

    /**
     * Sets or clears the flag here and in every ancestor, so no group above the caller intercepts
     * the rest of the gesture. dispatchTouchEvent clears it again on up or cancel.
     */
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept == ((mGroupFlags & FLAG_DISALLOW_INTERCEPT) != 0)) {
            // We're already in this state, assume our ancestors are too
            return;
        }

        if (disallowIntercept) {
            mGroupFlags |= FLAG_DISALLOW_INTERCEPT;
        } else {
            mGroupFlags &= ~FLAG_DISALLOW_INTERCEPT;
        }

        // Pass it up to our parent
        if (mParent != null) {
            mParent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    public View3D getChildAt(int index) {
        return ((index < 0 || index >= mChildren.size()) ? null : mChildren.get(index));
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public int getViewIndex(View3D child) {
        return mChildren.indexOf(child);
    }

    public boolean moveViewTo(View3D moveView, int position) {
        boolean success = false;
        int currPos = mChildren.indexOf(moveView);
        int maxPos = mChildren.size();
        // position must be below the current count. For example, with 4 children position 3 is
        // accepted, and after removal it equals the new count of 3, so the view is appended.
        if (currPos != -1 && position < maxPos) {
            removeView(moveView);
            addViewAt(position, moveView);
            success = true;
        }
        return success;
    }

    public boolean moveViewToLast(View3D view) {
        return moveViewTo(view, getChildCount() - 1);
    }

    public void removeAllViews() {
        // Children are detached without childrenChanged being called.
        for (int i = 0, len = mChildren.size(); i < len; i++) {
            View3D view = mChildren.get(i);
            view.setWindow(null);
            view.setParent(null);
        }
        mChildren.clear();
    }

    public void setColorAll(float r, float g, float b, float a) {
        // The color reaches this view and each direct child through setColor.
        super.setColor(r, g, b, a);
        Iterator<View3D> itor = mChildren.iterator();
        while (itor != null && itor.hasNext()) {
            itor.next().setColor(r, g, b, a);
        }
    }

    public void sortChildren(Comparator<View3D> comparator) {
        if (mChildren.size() > 0) {
            // Collections.sort is stable, so children that compare equal keep their order.
            Collections.sort(mChildren, comparator);
        }
    }

    /**
     * Both views must be children. Otherwise nothing changes and the method returns false.
     */
    public boolean swapView(View3D swapView1, View3D swapView2) {
        boolean success = false;
        int indexView1 = mChildren.indexOf(swapView1);
        int indexView2 = mChildren.indexOf(swapView2);
        if (indexView1 != -1 && indexView2 != -1) {
            success = swapViewByIndex(indexView1, indexView2);
        }
        return success;
    }

    public boolean swapViewByIndex(int index1, int index2) {
        boolean success = false;
        int maxCount = mChildren.size();
        if (index1 >= 0 && index1 < maxCount
                && index2 >= 0 && index2 < maxCount) {
            Collections.swap(mChildren, index1, index2);
            success = true;
        }
        return success;
    }


    @Override
    public void dispose() {
        // Children are disposed but stay in the list.
        for (View3D view : mChildren) {
            view.dispose();
        }
    }
}
