/*
 * Runs a single-pointer drag-and-drop session over a set of registered drop targets. startDrag
 * takes the source's views out of their parents and puts them in an internal drag view added to
 * this layer. Touch moves then move that drag view and walk the targets, newest first, firing
 * enter, exit and over callbacks. An up or cancel drops on the first target hit and reports the
 * result to the source, and to listeners through onCtrlEvent. Listeners read the tag, which holds
 * the current target after a target change and a Boolean success flag after the drag ends. The
 * touch handlers act only while the dragging flag is set.
 */
package com.mellario.widget.drag;

import aurelienribon.tweenengine.BaseTween;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.mellario.view.TouchEvent;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;

import java.util.ArrayList;

public class DragLayer3D extends ViewGroup3D {

    private static final String TAG = "DragLayer3D";

    private final boolean DEBUG = false;

    /**
     * Container that carries the dragged views; it is re-added to this layer at each drag start.
     */
    private final DragView3D mDragView; // 拖动视图

    /**
     * Views being dragged; the layer takes them over from the source's list, which startDrag
     * empties.
     */
    private final ArrayList<View3D> mDragList; // 拖动的控件列表

    /**
     * Order matters: hit tests walk this list from the end, so the target added last is checked
     * first.
     */
    private final ArrayList<DropTarget3D> mDropTargets; // 可以放置的目的地列表

    /**
     * Target the pointer was last over; it pairs enter with exit and is reset on each touch down.
     */
    private DropTarget3D mLastDropTarget = null; // 上次的放置目的地

    /**
     * Last pointer position from a down or an accepted move; drop() and a forced touch up use it.
     */
    private float mLastX = 0.0f; // 上次的X坐标

    private float mLastY = 0.0f; // 上次的Y坐标

    /**
     * Set by forceTouchUp so the next drop uses the last recorded point instead of the event's
     * point.
     */
    private boolean mMissingUpEvt = false; // 是否丢失触摸事件

    private boolean mIsDragging = false; // 是否处于拖动状态

    /**
     * Read and written only through the tween hooks setUser and getUser.
     */
    private float mBorderAlpha = 0; // 拖动控件的边框透明度

    private DragSource3D mDragSource = null; // 最初的DragSource
    
    public static abstract class Config {
        // 拖动控件的透明度
        public float getDragAlpha() { return 0.8f; }

        // 拖动控件边框的左侧图片
        public abstract Texture getLeftBorder();

        // 拖动控件边框的右侧图片
        public abstract Texture getRightBorder();

        // 拖动控件边框的宽度
        public abstract int getBorderWidth();

        // 拖动控件边框的高度
        public abstract int getBorderHeight();

        // 拖动控件的边框延展的高度
        public int getBorderPadding() { return 30; }

        // 拖动控件的边框显示动画的计时
        public abstract long getBorderShowDuration();
    }
    
    public DragLayer3D(String name, Config config)
    {
        super(name);

        mDragView = new DragView3D("DragLayer3D");

        mDragList = new ArrayList<View3D>();

        mDropTargets = new ArrayList<DropTarget3D>();

        initConfig(config);

        mDragView.setTransformEnable(true);
    }

    /**
     * Only the drag alpha is read here; Color.mul scales all four colour components, so the
     * default 0.8 lowers the drag view's red, green and blue as well as its alpha.
     */
    private void initConfig(Config config)
    {
        mDragView.getColor().mul(config.getDragAlpha());
    }
    
    private void createDragView(float x, float y)
    {
        // 删除所有拖动列表的控件，因为所有的拖动
        // 控件都会添加到拖动视图里
        if ( mDragView.getChildCount() > 0 )
            mDragView.removeAllViews();

        // With an empty drag list the drag view is only emptied, not sized, moved or re-added.
        if ( mDragList.size() > 0 )
        {
            // The first dragged view alone sets the drag view's size and its centred origin.
            View3D view = mDragList.get(0);
            float w = view.getWidth();
            float h = view.getHeight();
            mDragView.setSize(w, h);
            
            // 拖动视图的中心点设为第一个拖动控件的中心，位置设到手指按下的位置
            mDragView.setOrigin(w/2, h/2, 0);
            mDragView.setPosition(x,y, 0);
            
            // 先将拖动视图从其父亲节点移除
            mDragView.removeFromParent();
            
            // 将拖动视图添加到当前视图中
            addView(mDragView);
            
            // 将拖动控件转换到拖动视图的坐标系下，并添加到拖动视图上
            for(View3D v : mDragList)
            {
                // Rebase each view onto the drag view's position so it keeps its place on screen:
                // a view at (100, 50) with the touch at (120, 60) becomes (-20, -10) inside a drag
                // view at (120, 60).
                v.setX( v.getX() - mDragView.getX() );
                v.setY( v.getY() - mDragView.getY() );
                
                mDragView.addView(v);
            }
        }
    }

    /**
     * The source from the latest startDrag; it is not cleared when the drag ends.
     */
    public DragSource3D getDragSource3D()
    {
        return mDragSource;
    }
    
    // 清理拖动控件
    public void cleanDragView()
    {
        // Detaches the drag view and its children but leaves mDragList as it is.
        mDragView.removeAllViews();
        mDragView.removeFromParent();
    }
    
    public void startDrag(DragSource3D dragSource, float x, float y)
    {
        mDragList.clear();

        mDragSource = dragSource;

        // A source that is also a target counts as the current target, so moving onto another
        // target fires its onDragExit.
        if ( dragSource instanceof DropTarget3D )
            mLastDropTarget = (DropTarget3D) dragSource;
        
        ArrayList<View3D> draglist = dragSource.getDragList();
        
        for (View3D v : draglist)
        {
            // 有父亲节点时，需要把其原点转到父亲节点坐标系下的坐标
            if ( v.getParent() != null )
            {
                // The new position is the view's origin mapped through its own transform into
                // parent coordinates, taken before the view is detached.
                v.toParentCoordinates(mPoint.set(0, 0));
                
                v.setX(mPoint.x);
                v.setY(mPoint.y);
            }
            
            v.removeFromParent();
            
            mDragList.add(v);
        }
        
        // The source's list is emptied, so the views now live only in mDragList.
        draglist.clear();
        
        createDragView(x, y);
        
        mIsDragging = true;
    }

    public void addDropTarget(DropTarget3D target)
    {
        // Duplicates are ignored, and a re-added target keeps its original place in the order.
        if ( !mDropTargets.contains(target) )
            mDropTargets.add(target);
    }

    public void removeDropTarget(DropTarget3D target)
    {
        if ( mDropTargets.contains(target) )
            mDropTargets.remove(target);
    }

    /**
     * Sets the flag that gates touch handling, without changing the drag list or the drag view.
     */
    public void setDraging(boolean draging)
    {
        mIsDragging = draging;
    }
    
    private DropTarget3D dragOver(float x, float y)
    {
        if ( mDropTargets.size() > 0 )
        {
            DropTarget3D target;
            boolean ret = false;
            // Newest target first; a target that rejects the drag-over does not stop the search,
            // so an older overlapping target can still accept it and become the last target.
            for (int i=(mDropTargets.size()-1); i>=0; i--)
            {
                target = mDropTargets.get(i);
               
                if ( target.pointerInAbs(x, y) 
                        && ((View3D)target).isVisible() 
                        && ((View3D)target).isEnabled() )
                {
                    // On a target change the new target gets onDragEnter before the old one gets
                    // onDragExit.
                    if ( mLastDropTarget != target )
                    {
                        if ( target != null )
                        {
                            // 进入新的Target
                            handleOnDragEnter(mDragList, target, x, y, 0);
                        }
                        
                        if ( mLastDropTarget != null )
                        {
                            // 离开上次的Target
                            handleOnDragExit(mDragList, mLastDropTarget, x, y, 0);
                        }

                        mLastDropTarget = target;
                        
                        // 记录当前的放置目的地
                        setTag(mLastDropTarget);
                    }

                    // 通知拖动的目标，拖动经过
                    ret = handleOnDragOver(mDragList, target, x, y, -1);

                    // 通知监听者拖动经过
                    onCtrlEvent(this, DragSource3D.MSG_DRAG_OVER);

                    // The search stops at the first accepting target; onTouchEvent does not use
                    // this result.
                    if ( ret )
                        return target;
                }
            }
        }
        
        // Null when no visible, enabled target under the point accepts the drag.
        return null;
    }

    // 根据XY进行投放，从最后添加的目的地开始查找，
    // 第一个命中的目的地的放置结果即为最终结果
    private DropTarget3D drop(float x, float y)
    {
        if ( mDropTargets.size() > 0 )
        {
            DropTarget3D target;
            boolean success = false;
            // Only the newest hit target is tried, and its onDrop result is final even when false;
            // the source receives the first dragged view together with that result.
            for (int i=(mDropTargets.size()-1); i>=0; i--)
            {
                target = mDropTargets.get(i);
                
                if ( target.pointerInAbs(x, y) 
                        && ((View3D)target).isVisible() 
                        && ((View3D)target).isEnabled() )
                {
                    success = handleOnDrop(mDragList, target, x, y, 0);

                    if ( mDragSource != null )
                        mDragSource.onDropCompleted(mDragList.get(0), success);

                    // A refused drop returns null, which tryDrop reports as a failed drag.
                    if ( !success )
                        target = null;
                    
                    return target;
                }
            }
            
            // 没有命中的目的地，通知上次的Target拖动离开
            if ( mLastDropTarget != null )
                handleOnDragExit(mDragList, mLastDropTarget, x, y, 0);

            // With no target hit, the last target gets onDragExit and the source a failed drop;
            // with no registered targets, neither callback runs.
            if ( mDragSource != null )
                mDragSource.onDropCompleted(mDragList.get(0), false);
        }
        
        return null;
    }

    public DropTarget3D drop()
    {
        // Nothing is dropped without dragged views; otherwise the last recorded pointer position
        // is used.
        if ( mDragList.size() <= 0 )
            return null;

        return drop(mLastX, mLastY);
    }

    private void endDrag(boolean success)
    {
        mIsDragging = false;
        // Listeners handling MSG_DRAG_END read the Boolean success flag from the tag.
        setTag(success);
        onCtrlEvent(this, DragSource3D.MSG_DRAG_END);
    }
    
    private void tryDrop(TouchEvent e)
    {
    	float x, y;
    	// A forced touch up replaces the event's point with the last recorded one, and only once.
    	if ( mMissingUpEvt )
        {
            x = mLastX;
            y = mLastY;
            mMissingUpEvt = false;
        }
        else
        {
            x = e.getX();
            y = e.getY();
        }
        
        DropTarget3D target = drop(x, y);
        endDrag( (target != null) ? true : false );
    }
    
    @Override
    public boolean onInterceptTouchEvent(TouchEvent e)
    {
        // Extra pointers are intercepted only while a drag runs.
        if ( e.getPointer() > 0 )
            return mIsDragging;

        int action = e.getAction();
        switch(action)
        {
            case TouchEvent.ACTION_DOWN: // 按下
                mLastX = e.getX();
                mLastY = e.getY();

                mLastDropTarget = null;
                break;
            case TouchEvent.ACTION_UP: // 抬起
            case TouchEvent.ACTION_CANCEL: // 取消
                // Ending a drag consumes the up or cancel; when no drag runs, control falls
                // through to the final return.
                if ( mIsDragging )
                {
                    tryDrop(e);
                    return true;
                }
        }
        
        // Every other event is intercepted only while dragging, so a started drag takes over touch
        // handling.
        return mIsDragging;
    }
    
    @Override
    public boolean onTouchEvent(TouchEvent e) {
        if ( !mIsDragging )
            return false;

        // 只保留1个触摸点，多余的触摸点直接消费
        if ( e.getPointer() > 0 )
            return true;
        
        boolean consume = true;

        int action = e.getAction();
        float x = e.getX();
        float y = e.getY();
        switch(action)
        {
            case TouchEvent.ACTION_DOWN: // 按下
            {
                mLastX = x;
                mLastY = y;

                mLastDropTarget = null;
            }
            break;
            case TouchEvent.ACTION_UP: // 抬起
            case TouchEvent.ACTION_CANCEL: // 取消
            {
                if ( mIsDragging )
                    tryDrop(e);
            }
            break;
            case TouchEvent.ACTION_MOVE: // 拖动
            {
                float deltaX = e.getX() - mLastX;
                float deltaY = e.getY() - mLastY;

                // Moves under one unit on both axes are skipped without updating the last point,
                // so small steps add up: starting from (10, 10), a move to (10.6, 10.4) is skipped
                // and a later one to (11.2, 10.5) is handled.
                if ( Math.abs(deltaX) < 1.0f
                        && Math.abs(deltaY) < 1.0f )
                    break;

                mLastX = x;
                mLastY = y;

                // The drag view follows the raw pointer, but targets are tested with the point
                // mapped into this layer's parent coordinates.
                mDragView.setPosition(x, y, 0);
                
                Vector2 vect = new Vector2(x, y);
                toParentCoordinates(vect);
                
                dragOver(vect.x, vect.y);
            }
            break;
            default:
                break;
        }
        
        return consume;
    }

    // 强制触笔抬起，当可能存在丢失事件时，
    // 开发人员手动触发
    public void forceTouchUp()
    {
        // Has effect only during a drag; the next tryDrop consumes the flag.
        if ( mIsDragging )
            mMissingUpEvt = true;
    }

    public ArrayList<View3D> getDragList()
    {
        // Returns the live list itself, so callers see and change the layer's drag state.
        return mDragList;
    }

    /**
     * Tween hooks: the index is ignored, and both read or write the single border alpha value.
     */
    @Override
    public void setUser(int index, float value)
    {
        mBorderAlpha = value;
    }

    @Override
    public float getUser(int index)
    {
        return mBorderAlpha;
    }

    @Override
    public void onEvent(int type, BaseTween<?> source)
    {
        super.onEvent(type, source);
    }
    
    @Override
    public void draw(SpriteBatch batch, float parentAlpha, boolean t) {
        super.draw(batch, parentAlpha, t);
    }

    // 转换坐标为目的地的局部坐标系下的坐标
    private Vector2 point2TargetCoordinate(DropTarget3D target, float x, float y)
    {
        // Null for a target that is not a View3D; the handlers below dereference the result, so
        // registered targets must be views.
        Vector2 vector = null;
        if ( target instanceof View3D )
        {
            vector = new Vector2(x, y);
            View3D view = (View3D) target;
            view.toLocalCoordinates(vector);
        }

        return vector;
    }

    /**
     * Each handler converts the point into the target's local space before calling the target.
     */
    private void handleOnDragEnter(ArrayList<View3D> dragList, DropTarget3D target, float x, float y, int screen)
    {
        // 把坐标的点转换到目标的本地坐标系下坐标
        Vector2 vector = point2TargetCoordinate(target, x, y);

        target.onDragEnter(dragList, vector.x, vector.y, screen);
    }

    private void handleOnDragExit(ArrayList<View3D> dragList, DropTarget3D target, float x, float y, int screen)
    {
        // 把坐标的点转换到目标的本地坐标系下坐标
        Vector2 vector = point2TargetCoordinate(target, x, y);

        target.onDragExit(dragList, vector.x, vector.y, screen);
    }
    
    private boolean handleOnDragOver(ArrayList<View3D> dragList, DropTarget3D target, float x, float y, int screen)
    {
        // 把坐标的点转换到目标的本地坐标系下坐标
        Vector2 vector = point2TargetCoordinate(target, x, y);

        return target.onDragOver(dragList, vector.x, vector.y, screen);
    }
    
    private boolean handleOnDrop(ArrayList<View3D> dragList, DropTarget3D target, float x, float y, int screen)
    {
        // 把坐标的点转换到目标的本地坐标系下坐标
        Vector2 vector = point2TargetCoordinate(target, x, y);
        
        return target.onDrop(dragList, vector.x, vector.y, screen);
    }
}
