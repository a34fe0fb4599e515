package com.mellario.view;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.mellario.util.ULog;
import com.mellario.view.config.BaseConfiguration;

import java.util.HashMap;

public class View3D extends GestureDetector.GestureAdapter implements TweenCallback {
	/**
	 * This view can receive focus and fire key events.
	 */
	static final int FOCUSABLE = 0x00000001;

	/**
	 * This view has had focus granted, as indicated by {@link #hasFocus()}.
	 */
	static final int FOCUSED = 0x00000002;

	/**
	 * This view is rendered as visible.
	 */
	static final int VISIBLE = 0x00000002;
	
	/**
	 * This view is enabled. Intrepretation varies by subclass.
	 */
	static final int ENABLED = 0x00000004;

	/**
	 * This view is selected.
	 */
	static final int SELECTED = 0x00000004;

	/**
	 * This view will get click events when the user clicks it.
	 */
	static final int CLICKABLE = 0x00000008;

	/**
	 * This view will get long click events when the user long presses it.
	 */
	static final int LONG_CLICKABLE = 0x00000010;

	/**
	 * Lives in mPrivateFlags and shares its value with LONG_CLICKABLE, which lives in mViewFlags.
	 * Several constants here share values (FOCUSED and VISIBLE, ENABLED and SELECTED), so each
	 * flag must only be tested against its own field.
	 */
	static final int HAS_BOUNDS = 0x00000010;
	
	static final int PFLAG_PRESSED = 0x00000040;

	/**
	 * Flag indicating that a view will accept touch events prior to performing
	 * standard processing of that event. This will be true for elements that
	 * perform an action upon press, so that the prepressed state is shown on
	 * down, not on up.
	 */
	static final int PFLAG_PREPRESSED = 0x00000080;

	/**
	 * Indicates that the origin was set explicitly instead of being kept at
	 * the center of the view.
	 */
	static final int PIVOT_EXPLICITLY_SET = 0x00000020;

	/**
	 * Delays passed to Timer are in seconds.
	 */
	private static final float PRESSED_STATE_DURATION = 0.2F;
	private static final float TAP_TIMEOUT = 0.18F;

	private final long TAPEXPIREDTIME = 500000000;

	public static final int TAG_KEY0 = 0;
	public static final int TAG_KEY1 = 1;
	public static final int TAG_KEY2 = 2;

	private static boolean sValidated = false;
	public static TweenManager sTm = new TweenManager();

	protected TextureRegion mTextureRegion;
	private HashMap<Integer, Object> mKeyedTags;
	private Object mTag;
	private float[] mTweenUserValue;

	private float x;
	private float y;
	private float z;
	private float width;
	private float height;
	private float originX;
	private float originY;
	private float originZ;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float scaleZ = 1.0f;
	private float rotationX;
	private float rotationY;
	private float rotationZ;
	private final Color color = new Color(1.0f, 1.0f, 1.0f, 1.0f);

	protected Window3D mWindow;
	protected ViewGroup3D mParent;
	private String name;
	protected BaseConfiguration.Gravity mGravity = BaseConfiguration.Gravity.CENTER;
	protected BaseTween<?> mCurrentTween;
	
	protected int mPaddingLeft;
	protected int mPaddingRight;
	protected int mPaddingTop;
	protected int mPaddingBottom;
	
	private final Matrix4 mOldBatchTransform = new Matrix4();
	private final Matrix4 mCurrentBatchTransform = new Matrix4();
	private boolean mTransformEnable;
	
	private NinePatch mBackground;
	private float mOldX;
	private float mOldY;

	/**
	 * Holds FOCUSABLE, VISIBLE, ENABLED, CLICKABLE and LONG_CLICKABLE. mPrivateFlags holds
	 * FOCUSED, HAS_BOUNDS, PIVOT_EXPLICITLY_SET, PFLAG_PRESSED and PFLAG_PREPRESSED.
	 */
	int mViewFlags;
	int mPrivateFlags;
	
	private UnsetPressedState mUnsetPressedState;
	private CheckForTap mPendingCheckForTap;

	public View3D(String name) {
		// Defaults to the full screen size, so Gdx.graphics must already be available.
		this(name, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	/**
	 * Fields start at size 0, so a 0x0 size calls neither updateOrigin nor onSizeChanged.
	 */
	public View3D(String name, float width, float height) {
		this.mTweenUserValue = new float[3];
		this.mTransformEnable = false;
		this.name = name;
		initView3D();
		setBounds(0, 0, width, height);
		mTextureRegion = null;
	}

	public View3D(String name, Texture texture) {
		this(name, texture.getWidth(), texture.getHeight());
		// The region object is copied but the texture is shared. Later changes to the caller's
		// region do not affect this view.
		mTextureRegion = new TextureRegion(texture);
	}

	public View3D(String name, TextureRegion tr) {
		this(name, tr.getRegionWidth(), tr.getRegionHeight());
		mTextureRegion = new TextureRegion(tr);
	}

	public final float getX() {
		return x;
	}

	public final void setX(float x) {
		this.x = x;
	}

	public final float getY() {
		return y;
	}

	public final void setY(float y) {
		this.y = y;
	}

	public final float getZ() {
		return z;
	}

	public final void setZ(float z) {
		this.z = z;
	}

	public final float getWidth() {
		return width;
	}

	public final float getHeight() {
		return height;
	}

	/**
	 * The origin and onSizeChanged are updated only on a real change. Example: 200x100 centres the
	 * origin at (100,50) unless the pivot was set explicitly. onSizeChanged also runs from the
	 * constructor, before any subclass fields are initialised.
	 */
	public final void setSize(float width, float height) {
		float oldw = this.width;
		float oldh = this.height;
		if (width != oldw || height != oldh) {
			this.width = width;
			this.height = height;
			updateOrigin();
			onSizeChanged(width, height, oldw, oldh);
		}
	}
	
	public final void setBounds(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		setSize(width, height);	
	}

	public final float getScaleX() {
		return scaleX;
	}

	public final void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public final float getScaleY() {
		return scaleY;
	}

	public final void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public final void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public final void setScale(float scaleX, float scaleY, float scaleZ) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
	}

	public final float getRotationX() {
		return rotationX;
	}

	public final void setRotationX(float degrees) {
		rotationX = degrees;
	}

	public final void rotateX(float amountInDegrees) {
		rotationX += amountInDegrees;
	}

	public final float getRotationY() {
		return rotationY;
	}

	public final void setRotationY(float degrees) {
		rotationY = degrees;
	}

	public final void rotateY(float amountInDegrees) {
		rotationY += amountInDegrees;
	}

	public final float getRotationZ() {
		return rotationZ;
	}

	public final void setRotationZ(float degrees) {
		rotationZ = degrees;
	}

	public final void rotateZ(float amountInDegrees) {
		rotationZ += amountInDegrees;
	}

	private void initView3D() {
		mViewFlags = VISIBLE | ENABLED;
		mPrivateFlags = HAS_BOUNDS;
	}
	
    private void updateOrigin() {
        // originZ is never derived from size. Only explicit setters change it.
        if ((mPrivateFlags & PIVOT_EXPLICITLY_SET) == 0) {
            originX = width / 2.0f;
            originY = height / 2.0f;
        }
    }
    
    /**
     * Interface definition for a callback to be invoked when a view is clicked.
     */
    public interface OnClickListener {
        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        void onClick(View3D v, float x, float y);
    }

    /**
     * Interface definition for a callback to be invoked when a view has been clicked and held.
     */
    public interface OnLongClickListener {
    	boolean onLongClick(View3D v, float x, float y);
    }

    /**
     * Interface definition for a callback to be invoked when a key event is
     * dispatched to this view. The callback will be invoked before the key
     * event is given to the view.
     */
    public interface OnKeyListener {
        /**
         * Called when a key is dispatched to a view. This allows listeners to
         * get a chance to respond before the target view.
         *
         * @param v The view the key has been dispatched to.
         * @param keyCode The code for the physical key that was pressed
         * @param event The KeyEvent object containing full information about
         *        the event.
         * @return True if the listener has consumed the event, false otherwise.
         */
        boolean onKey(View3D v, int keyCode, KeyEvent event);
    }

    /**
     * Interface definition for a callback to be invoked when a touch event is
     * dispatched to this view. The callback will be invoked before the touch
     * event is given to the view.
     */
    public interface OnTouchListener {
        /**
         * Called when a touch event is dispatched to a view. This allows listeners to
         * get a chance to respond before the target view.
         *
         * @param v The view the touch event has been dispatched to.
         * @param event The TouchEvent object containing full information about
         *        the event.
         * @return True if the listener has consumed the event, false otherwise.
         */
        boolean onTouch(View3D v, TouchEvent event);
    }

    /**
     * Interface definition for a callback to be invoked when the focus state of
     * a view changed.
     */
    public interface OnFocusChangeListener {
        /**
         * Called when the focus state of a view has changed.
         *
         * @param v The view whose state has changed.
         * @param hasFocus The new focus state of v.
         */
        void onFocusChange(View3D v, boolean hasFocus);
    }
    
    private OnClickListener mOnClickListener;
    private OnLongClickListener mOnLongClickListener;
    private OnKeyListener mOnKeyListener;
    private OnTouchListener mOnTouchListener;
    
    /**
     * Register a callback to be invoked when this view is clicked. If this view is not
     * clickable, it becomes clickable.
     *
     * @param l The callback that will run
     *
     * @see #setClickable(boolean)
     */
    public void setOnClickListener(OnClickListener l) {
        // Also makes the view clickable when l is null. Clearing the listener does not clear
        // CLICKABLE.
        if (!isClickable()) {
            setClickable(true);
        }
        mOnClickListener = l;
    }
    
    /**
     * Register a callback to be invoked when this view is clicked and held. If this view is not
     * long clickable, it becomes long clickable.
     *
     * @param l The callback that will run
     *
     * @see #setLongClickable(boolean)
     */
    public void setOnLongClickListener(OnLongClickListener l) {
        // Also makes the view long-clickable when l is null.
        if (!isLongClickable()) {
            setLongClickable(true);
        }
        mOnLongClickListener = l;
    }
    
    /**
     * Register a callback to be invoked when a key is dispatched to this view.
     * The callback will be invoked before the key event is given to the view.
     *
     * @param l the key listener to attach to this view
     */
    public void setOnKeyListener(OnKeyListener l) {
        mOnKeyListener = l;
    }

    /**
     * Register a callback to be invoked when a touch event is dispatched to this view.
     * The callback will be invoked before the touch event is given to the view.
     *
     * @param l the touch listener to attach to this view
     */
    public void setOnTouchListener(OnTouchListener l) {
        mOnTouchListener = l;
    }
	
	/**
	 * Returns true whenever a listener is set, even when the click was swallowed.
	 */
	public boolean performClick(float x, float y) {
		if (null != mOnClickListener) {
			long t = System.nanoTime();
			// Clicks arriving too soon after the previous one are swallowed
			if ((t - mLastClickTime) >= TAPEXPIREDTIME) {
				mLastClickTime = t;
				mOnClickListener.onClick(this, x, y);
			}
			return true;
		}

		return false;
	}

	public boolean performLongClick(float x, float y) {
		return null != mOnLongClickListener ? mOnLongClickListener.onLongClick(this, x, y) : false;
	}

	public boolean onKeyEvent(KeyEvent event) {
		return false;
	}

	protected GestureDetector mGd;
	protected final Vector2 mPoint = new Vector2();
	private long mLastClickTime = 0;

	private void assureGestureDetector() {
		if (null == mGd) {
			mGd = new GestureDetector(this);
			// A tap square this large means dragging never cancels a tap or long press by
			// distance. That is why tap() and longPress() check hit() themselves.
			mGd.setTapSquareSize(1048576.0f); // 1024 * 1024
		}
	}

	/**
	 * Action codes: 0 down, 1 up, 2 drag, 3 cancel. Other values are ignored. Every pointer is
	 * reported as the left button.
	 */
	protected void addTouchEvent(TouchEvent ev) {
		assureGestureDetector();

		final int action = ev.getAction();

		switch (action) {
		case TouchEvent.ACTION_DOWN: {
			mGd.touchDown(ev.getX(), ev.getY(), ev.getPointer(), Input.Buttons.LEFT);
			break;
		}
		case TouchEvent.ACTION_UP: {
			mGd.touchUp(ev.getX(), ev.getY(), ev.getPointer(), Input.Buttons.LEFT);
			break;
		}
		case TouchEvent.ACTION_MOVE: {
			mGd.touchDragged(ev.getX(), ev.getY(), ev.getPointer());
			break;
		}
		case TouchEvent.ACTION_CANCEL: {
			mGd.cancel();
			break;
		}
		}
	}

	public void cancelLongPress() {
		if (null != mGd) {
			mGd.cancel();
		}
	}

	/**
	 * Handles a touch event for this view.
	 * 
	 * @param event
	 *            The touch event.
	 * @return True if the view is clickable or long clickable, false otherwise.
	 */
	public boolean onTouchEvent(TouchEvent event) {
		// A disabled view still consumes events if it is clickable, but shows no press and fires
		// no click.
		if (!isEnabled()) {
			return isClickable() || isLongClickable();
		}

		if (isClickable() || isLongClickable()) {
            detectPressedState(event);

			addTouchEvent(event);

			return true;
		}

		return false;
	}

	/**
	 * Sets the view flags selected by the mask.
	 * 
	 * @param flags
	 *            The new flag values.
	 * @param mask
	 *            The flags to change.
	 */
	void setFlags(int flags, int mask) {
		// Bits outside mask are kept. Example: flags 0 with mask CLICKABLE clears only CLICKABLE.
		int old = mViewFlags;
		mViewFlags = (mViewFlags & ~mask) | (flags & mask);

		int changed = mViewFlags ^ old;
	}

	/**
	 * Removes focus from this view and tells the parent.
	 * 
	 * @see #hasFocus()
	 * @see #findFocus()
	 * 
	 */
	public void clearFocus() {
		// Only a focused view notifies its parent. unFocus clears the same bit without notifying
		// it.
		if ((mPrivateFlags & FOCUSED) != 0) {
			mPrivateFlags &= ~FOCUSED;

			if (null != mParent) {
				mParent.clearChildFocus(this);
			}
		}
	}

	/**
	 * Returns this view if it currently has focus.
	 * 
	 * @return this view if focused, or null otherwise.
	 * 
	 * @see #hasFocus()
	 */
	public View3D findFocus() {
		return (mPrivateFlags & FOCUSED) != 0 ? this : null;
	}

	/**
	 * Called by the Window when the hierarchy focus changes to say that this
	 * View3D does not have focus.
	 * 
	 */
	void unFocus() {
		if ((mPrivateFlags & FOCUSED) != 0) {
			mPrivateFlags &= ~FOCUSED;
		}
	}
	
	/**
	 * Returns true if this view has focus.
	 * 
	 * @return True if this view has focus, false otherwise.
	 */
	public boolean hasFocus() {
		return (mPrivateFlags & FOCUSED) != 0;
	}

	/**
	 * Returns true if this view is visible and has the focusable flag.
	 * 
	 * @return True if this view is visible and focusable, false otherwise.
	 */
	public boolean hasFocusable() {
		// VISIBLE is tested in mViewFlags.
		return (mViewFlags & VISIBLE) == VISIBLE && isFocusable();
	}

    /**
     * Returns true if this view can take the focus.
     *
     * @return True if the view is focusable, false otherwise.
     */
    public final boolean isFocusable() {
        return FOCUSABLE == (mViewFlags & FOCUSABLE);
    }

    /**
     * Set whether this view can receive the focus.
     * 
     * @param focusable
     *            If true, this view can receive the focus.
     */
    public void setFocusable(boolean focusable) {
	setFlags(focusable ? FOCUSABLE : 0, FOCUSABLE);
    }

	/**
	 * Returns true if this view is clickable.
	 * 
	 * @return True if the view is clickable.
	 */
	public boolean isClickable() {
		return (mViewFlags & CLICKABLE) == CLICKABLE;
	}

	/**
	 * Enables or disables click events for this view. When a view is clickable
	 * it will change its state to "pressed" on every click. Subclasses should
	 * set the view clickable to visually react to user's clicks.
	 * 
	 * @param clickable
	 *            true to make the view clickable, false otherwise
	 * 
	 * @see #isClickable()
	 */
	public void setClickable(boolean clickable) {
		setFlags(clickable ? CLICKABLE : 0, CLICKABLE);
	}

	/**
	 * Returns true if this view is long clickable.
	 * 
	 * @return True if the view is long clickable.
	 */
	public boolean isLongClickable() {
		return (mViewFlags & LONG_CLICKABLE) == LONG_CLICKABLE;
	}

	/**
	 * Enables or disables long click events for this view.
	 * 
	 * @param longClickable
	 *            true to make the view long clickable, false otherwise
	 * 
	 * @see #isLongClickable()
	 * 
	 */
	public void setLongClickable(boolean longClickable) {
		setFlags(longClickable ? LONG_CLICKABLE : 0, LONG_CLICKABLE);
	}

	/**
	 * Returns whether the {@link #VISIBLE} flag is set on this view.
	 * 
	 * @return true if this view is visible.
	 * 
	 * @see #setVisible(boolean)
	 */
	public boolean isVisible() {
		return (mViewFlags & VISIBLE) == VISIBLE;
	}
	
	public void setVisible(boolean visible) {
		setFlags(visible ? VISIBLE : 0, VISIBLE);
	}

	public void show() {
		setFlags(VISIBLE, VISIBLE);
	}

	public void hide() {
		setFlags(0, VISIBLE);
	}
	
	/**
	 * Returns the enabled status for this view. The interpretation of the enabled state varies by
	 * subclass.
	 *
	 * @return True if this view is enabled, false otherwise.
	 */
	public boolean isEnabled() {
		return (mViewFlags & ENABLED) == ENABLED;
	}

	/**
	 * Set the enabled state of this view. The interpretation of the enabled
	 * state varies by subclass.
	 * 
	 * @param enabled
	 *            True if this view is enabled, false otherwise.
	 */
	public void setEnabled(boolean enabled) {
		if (enabled == isEnabled()) {
			return;
		}

		setFlags(enabled ? ENABLED : 0, ENABLED);
	}
	
	/**
	 * <p>
	 * Task that shows the pressed state once the tap timeout has passed
	 * </p>
	 * 
	 */
	private final class CheckForTap extends Timer.Task {
		private float touchX;
		private float touchY;

		private CheckForTap() {
			super();
		}

		private void setTouchPositin(float x, float y) {
			touchX = x;
			touchY = y;
		}

		@Override
		public void run() {
			mPrivateFlags &= ~PFLAG_PREPRESSED;
			
			setPressed(true, touchX, touchY);
		}
	}
	
	/**
	 * Remove the tap detection timer.
	 */
	private void removeTapCallback() {
		if (null != mPendingCheckForTap) {
			mPrivateFlags &= ~PFLAG_PREPRESSED;
			mPendingCheckForTap.cancel();
		}
	}

	/**
	 * One-shot callback to clear PFLAG_PRESSED after the pressed state has been displayed
	 * for a short period.
	 */
	private final class UnsetPressedState extends Timer.Task {
		@Override
		public void run() {
			setPressed(false, 0, 0);
		}
	}
    
	/**
	 * Sets the pressed state for this view.
	 *
	 * @see #isClickable()
	 * @see #setClickable(boolean)
	 *
	 * @param pressed Pass true to set the View's internal state to "pressed", or false to reverts
	 *        the View's internal state from a previously set "pressed" state.
	 */
	public void setPressed(boolean pressed, float x, float y) {
		final boolean needsRefresh = pressed != ((mPrivateFlags & PFLAG_PRESSED) == PFLAG_PRESSED);

		if (pressed) {
			mPrivateFlags |= PFLAG_PRESSED;
		} else {
			mPrivateFlags &= ~PFLAG_PRESSED;
		}

		dispatchSetPressed(pressed, x, y);
	}

	/**
	 * Dispatch setPressed to all of this View's children.
	 * 
	 * @see #setPressed(boolean, float, float)
	 * 
	 * @param pressed
	 *            The new pressed state
	 */
	protected void dispatchSetPressed(boolean pressed, float x, float y) {
	}

	/**
	 * Indicates whether the view is currently in pressed state. Unless you are
	 * implementing a custom view, you probably just want to use
	 * {@link #isClickable()} to determine whether a view is interactive.
	 * 
	 * @return true if the view is currently pressed, false otherwise
	 */
	public boolean isPressed() {
		return (mPrivateFlags & PFLAG_PRESSED) == PFLAG_PRESSED;
	}

	/**
	 * Only the first pointer drives the pressed state. A press is first marked PREPRESSED and
	 * becomes PRESSED after TAP_TIMEOUT seconds.
	 */
	protected void detectPressedState(TouchEvent event) {
		if (event.getPointer() != 0) {
			return;
		}

		final int tx = event.getX();
		final int ty = event.getY();

		switch (event.getAction()) {
		case TouchEvent.ACTION_DOWN: {
			mPrivateFlags |= PFLAG_PREPRESSED;
			if (null == mPendingCheckForTap) {
				mPendingCheckForTap = new CheckForTap();
			}
			mPendingCheckForTap.setTouchPositin(tx, ty);
			// The same task object is reused for every press, so any earlier pending run is
			// cancelled before it is queued again.
			mPendingCheckForTap.cancel();

			Timer.schedule(mPendingCheckForTap, TAP_TIMEOUT);
			break;
		}
		case TouchEvent.ACTION_UP: {
			final boolean prepressed = (mPrivateFlags & PFLAG_PREPRESSED) != 0;
			// If the view is released before TAP_TIMEOUT, it is shown pressed now and cleared
			// after PRESSED_STATE_DURATION. If it was already pressed, it is cleared at once on
			// the calling thread.
			if (prepressed || isPressed()) {
				if (prepressed) {
					// The button is being released before we actually
					// showed it as pressed. Make it show the pressed
					// state now to ensure the user sees it.
					setPressed(true, tx, ty);
				}

				if (null == mUnsetPressedState) {
					mUnsetPressedState = new UnsetPressedState();
				}
				if (prepressed) {
					mUnsetPressedState.cancel();
					Timer.schedule(mUnsetPressedState, PRESSED_STATE_DURATION);
				} else {
					mUnsetPressedState.run();
				}
				removeTapCallback();
			}
			break;
		}
		case TouchEvent.ACTION_MOVE: {
			// A drag leaving the bounds reported by hit() drops the pending tap and the pressed
			// state. Returning inside does not restore them.
			View3D view = hit(tx, ty);
			if (view != this) {
				// Moved outside the view: drop the pending tap and pressed state
				removeTapCallback();
				if (isPressed()) {
					setPressed(false, tx, ty);
				}
			}
			break;
		}
		case TouchEvent.ACTION_CANCEL: {
			setPressed(false, tx, ty);
			removeTapCallback();
			break;
		}
		}
	}

	/**
	 * Dispatch a key event to this view. The key listener, if any, gets the
	 * event first.
	 * 
	 * @param event
	 *            The key event to be dispatched.
	 * @return True if the event was handled, false otherwise.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Give any attached key listener a first crack at the event.
		//noinspection SimplifiableIfStatement
		if (null != mOnKeyListener && isEnabled()
				&& mOnKeyListener.onKey(this, event.getKeyCode(), event)) {
			return true;
		}
		return onKeyEvent(event);
	}

	/**
	 * Dispatch a touch event to this view. The touch listener, if any, gets
	 * the event first.
	 * 
	 * @param event
	 *            The touch event to be dispatched.
	 * @return True if the event was handled by the view, false otherwise.
	 */
	public boolean dispatchTouchEvent(TouchEvent event) {
		// The touch listener is consulted only while the view is enabled. If it returns false, the
		// view's own handling still runs.
		if (null != mOnTouchListener && isEnabled() && mOnTouchListener.onTouch(this, event)) {
			return true;
		}
		
		return onTouchEvent(event);
	}
	
	public void setTransformEnable(boolean enable) {
		mTransformEnable = enable;
	}
	
	public boolean isTransformEnable() {
		return mTransformEnable;
	}
	
	protected void setWindow(Window3D window3D) {
		mWindow = window3D;
	}
	
	public Window3D getWindow() {
		return mWindow;
	}
	
	public void bringToFront() {
		if (null != mParent) {
			mParent.moveViewToLast(this);
		}
	}

	/**
	 * Index 0 is the first position in the parent's order. Without a parent this does nothing.
	 */
	public void bringToBack() {
		setZIndex(0);  
	}

	/**
	 * Saves the batch matrix into a per-view field before multiplying it in place. Nested views
	 * each keep their own copy, but every call must be followed by resetTransform on the same
	 * view.
	 */
	private void applyTransform(SpriteBatch batch, Matrix4 transform) {
		final Matrix4 batchMatrix = batch.getTransformMatrix();
		mOldBatchTransform.set(batchMatrix);
		batchMatrix.mul(transform);
		batch.setTransformMatrix(batchMatrix);
	}

	private void resetTransform(SpriteBatch batch) {
		batch.setTransformMatrix(mOldBatchTransform);
	}

	/**
	 * Builds T(origin) * Rx * Ry * Rz * S * T(-origin), then adds the position to the translation.
	 * Rotation and scale therefore act about the origin. Example: a 100x50 view with origin
	 * (50,25), scale 2 and position (10,0) maps local (0,0) to (-40,-25). The returned matrix is a
	 * reused field, so it is overwritten by the next call.
	 */
	protected Matrix4 updateTransform() {
		final Matrix4 m4 = mCurrentBatchTransform;
		if (originX != 0 || originY != 0 || originZ != 0) {
			m4.setToTranslation(originX, originY, originZ);
		} else {
			m4.idt();
		}

		if (rotationX != 0) {
			m4.rotate(1, 0, 0, rotationX);
		}
		if (rotationY != 0) {
			m4.rotate(0, 1, 0, rotationY);
		}
		if (rotationZ != 0) {
			m4.rotate(0, 0, 1, rotationZ);
		}

		if (scaleX != 1 || scaleY != 1 || scaleZ != 1) {
			m4.scale(scaleX, scaleY, scaleZ);
		}

		if (originX != 0 || originY != 0 || originZ != 0) {
			m4.translate(-originX, -originY, -originZ);
		}

		m4.trn(x, y, z);
		
		return mCurrentBatchTransform;
	}

	/**
	 * Coordinates are local to this view. Bounds are half-open, so x == width misses. Returns null
	 * on a miss.
	 */
	public View3D hit(float x, float y) {
		if (x >= 0.0f && x < getWidth() && y >= 0 && y < getHeight()) {
			return this;
		}
		return null;
	}

	public void setBackground(NinePatch background) {
		if (mBackground != background) {
			mBackground = background;
			backgroundChanged();
		}
	}
	
	public NinePatch getBackground() {
		return mBackground;
	}
	
	protected void backgroundChanged() {
		
	}

	/**
	 * Drawn at the current x and y, which are 0 inside a transformed draw.
	 */
	protected void drawBackGround(SpriteBatch batch, float parentAlpha, boolean t) {
		if (null != mBackground) {
			mBackground.draw(batch, getX(), getY(), width, height);
		}
	}
	
	/**
	 * Must be paired with tryResetTransform, using the same t, with mTransformEnable and the
	 * parent's position unchanged in between. In the transform path, the view's position is folded
	 * into the batch matrix and x, y are zeroed, so drawing at getX(), getY() lands at the matrix
	 * origin. mOldX and mOldY keep the real values. In the other path, x and y temporarily become
	 * the parent's position plus the local one.
	 */
	void tryTransform(SpriteBatch batch, float parentAlpha, boolean t) {
		if (mTransformEnable || t) {
			mOldX = x;
			mOldY = y;
			// With t false and transforms enabled, this reads mParent without a null check, so a
			// parent is required here.
			if (!t) {
				setX(mParent.getX() + getX());
				setY(mParent.getY() + getY());
			}
			
			applyTransform(batch, updateTransform());
			setX(0);
			setY(0);
		} else {
			if (null != mParent) {
				setX(mParent.getX() + getX());
				setY(mParent.getY() + getY());
			}
		}
	}
	
	/**
	 * Undoes tryTransform. The subtraction only restores the local position if the parent's x and
	 * y have not moved since tryTransform.
	 */
	void tryResetTransform(SpriteBatch batch, float parentAlpha, boolean t) {
		if (mTransformEnable || t) {
			resetTransform(batch);
			setX(mOldX);
			setY(mOldY);
		} else {
			if (null != mParent) {
				setX(getX() - mParent.getX());
				setY(getY() - mParent.getY());
			}
		}
	}

	private float mTmpColor;
	/**
	 * Saves the batch colour and multiplies all four channels of this view's colour by a. Example:
	 * white at a = 0.5 gives (0.5, 0.5, 0.5, 0.5). Only one colour is saved per view, so
	 * applyColor and resetColor must alternate.
	 */
	void applyColor(SpriteBatch batch, float a) {
		mTmpColor = batch.getColor().toFloatBits();
		batch.setColor(color.r * a, color.g * a, color.b * a, color.a * a);
	}

	void resetColor(SpriteBatch batch) {
		batch.setPackedColor(mTmpColor);
	}

	public void draw(SpriteBatch batch, float parentAlpha, boolean t) {
		if (sValidated) {
			sValidated = false;
		}
		// Returns before applyColor, so there is no colour to reset on this path.
		if (parentAlpha == 0 || getColor().a == 0) {
	            return;
		}
		
		final boolean tb = (t || mTransformEnable);
		
		applyColor(batch, parentAlpha);
		
		drawBackGround(batch, parentAlpha, tb);
		onDraw(batch, parentAlpha, tb);
		dispatchDraw(batch, parentAlpha, tb);
		
		resetColor(batch);
	}

	protected void onSizeChanged(float w, float h, float oldw, float oldh) {
	}

	protected void dispatchDraw(SpriteBatch batch, float parentAlpha, boolean t) {
	}

	/**
	 * Draws the region at its own pixel size, not at width and height.
	 */
	protected void onDraw(SpriteBatch batch, float parentAlpha, boolean t) {
		if (null != mTextureRegion) {
			batch.draw(mTextureRegion, getX(), getY());
		}
	}
	
	public void invalidate() {
		invalidate(true);
	}

	void invalidate(boolean invalidateCache) {
		if (!View3D.sValidated) {
			Gdx.graphics.requestRendering();
		}
	}

	public BaseTween<?> getTween() {
		return mCurrentTween;
	}

	/**
	 * Only one tween is tracked per view. Starting a different one kills the current one first.
	 * All views share the static manager sTm.
	 */
	public void startTween(BaseTween<?> tween) {
		if (null != mCurrentTween && mCurrentTween != tween) {
			clearTween();
		}
		mCurrentTween = tween;
		mCurrentTween.start(sTm);
		this.invalidate();
	}

	public void clearTween() {
		if (null != mCurrentTween) {
			mCurrentTween.kill();
			mCurrentTween = null;
			invalidate();
		}
	}
	
    public void setTag(Object tag) {
        mTag = tag;
    }
    
    public Object getTag() {
        return mTag;
    }
    
    public Object getTag(int key) {
        return null != mKeyedTags ? mKeyedTags.get(key) : null;
    }
    
    public void setTag(int key, Object tag) {
        setKeyedTag(key, tag);
    }
  
    /**
     * The map is created on first use, so getTag(int) returns null until then.
     */
    private void setKeyedTag(int key, Object tag) {
        if (null == mKeyedTags) {
            mKeyedTags = new HashMap<Integer, Object>(4);
        }
        mKeyedTags.put(key, tag);
    }
    
    /**
     * This base version matches only this view's own name. name must be non-null.
     */
    protected View3D findViewTraversal(String name) {
	    if(name.equals(getName())){
		    return this; 
	    }
	    
	    return null;
    }

    /**
     * Find the view in the hierarchy rooted at this view.
     *
     * @param name The name of the view to find.
     *
     * @return The view if found or null otherwise.
     */
    public final View3D findViewByName(String name) {
        if (null == name) {
            return null;
        }
        return findViewTraversal(name);
    }
    
    /**
     * Index must be 0 to 2.
     */
    public float getUser(int index) {
    	return mTweenUserValue[index];
    }
    
    public void setUser(int index, float value) {
    	mTweenUserValue[index] = value;
    }
	
	public float getOriginX() {
		return originX;
	}

	public void setOriginX(float originX) {
		// Marks the pivot explicit so later resizes stop recentring it. resetOrigin clears the
		// mark.
		mPrivateFlags |= PIVOT_EXPLICITLY_SET;
		this.originX = originX;
	}

	public float getOriginY() {
		return originY;
	}

	public void setOriginY(float originY) {
		mPrivateFlags |= PIVOT_EXPLICITLY_SET;
		this.originY = originY;
	}

	public float getOriginZ() {
		return originZ;
	}

	public void setOriginZ(float originZ) {
		mPrivateFlags |= PIVOT_EXPLICITLY_SET;
		this.originZ = originZ;
	}

    public float getScaleZ() {
        return this.scaleZ;
    }

    public void setScaleZ(float scaleZ) {
        this.scaleZ = scaleZ;
    }
    
    public void setPosition(float x, float y) {
	    this.x = x;
	    this.y = y;
    }

    public void setPosition(float x, float y, float z) {
	    this.x = x;
	    this.y = y;
	    this.z = z;
    }
    
	public void setOrigin(float originX, float originY) {
		mPrivateFlags |= PIVOT_EXPLICITLY_SET;
		this.originX = originX;
		this.originY = originY;
	}

	public void setOrigin(float originX, float originY, float originZ) {
		mPrivateFlags |= PIVOT_EXPLICITLY_SET;
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
	}

    /**
     * Recentres only x and y. originZ keeps its value.
     */
    public void resetOrigin() {
            mPrivateFlags &= ~PIVOT_EXPLICITLY_SET;
            updateOrigin();
    }
	
	public void setColor(Color color) {
		this.color.set(color);
	}

	public void setColor(float r, float g, float b, float a) {
		this.color.set(r, g, b, a);
	}

	public Color getColor() {
		return color;
	}

	public String getName() {
    	return name;
    }

	public void setName(String name) {
    	this.name = name;
    }

	/**
	 * Only scale and rotationZ are applied, about the origin. Rotation X/Y and z are ignored.
	 * Example: origin (50,25), scale 2, x = 10 maps local x 0 to (0-50)*2+50+10 = -40.
	 */
	public Vector2 localToParentCoordinates(Vector2 localCoords) {
		final float rotation = -rotationZ;
		final float scaleX = this.scaleX;
		final float scaleY = this.scaleY;
		final float x = this.x;
		final float y = this.y;
		if (rotation == 0) {
			if (scaleX == 1 && scaleY == 1) {
				localCoords.x += x;
				localCoords.y += y;
			} else {
				final float originX = this.originX;
				final float originY = this.originY;
				localCoords.x = (localCoords.x - originX) * scaleX + originX + x;
				localCoords.y = (localCoords.y - originY) * scaleY + originY + y;
			}
		} else {
			final float cos = (float)Math.cos(rotation * MathUtils.degreesToRadians);
			final float sin = (float)Math.sin(rotation * MathUtils.degreesToRadians);
			final float originX = this.originX;
			final float originY = this.originY;
			final float tox = localCoords.x - originX;
			final float toy = localCoords.y - originY;
			localCoords.x = (tox * cos + toy * sin) * scaleX + originX + x;
			localCoords.y = (tox * -sin + toy * cos) * scaleY + originY + y;
		}
		
		return localCoords;
	}

	/**
	 * Inverse of localToParentCoordinates. It divides by scale, so a zero scale gives infinite or
	 * NaN results. Example: parent x -40 with x = 10, origin 50 and scale 2 gives (-40-10-50)/2+50
	 * = 0.
	 */
	public Vector2 parentToLocalCoordinates(Vector2 parentCoords) {
		final float rotation = rotationZ;
		final float scaleX = this.scaleX;
		final float scaleY = this.scaleY;
		final float childX = x;
		final float childY = y;
		if (rotation == 0) {
			if (scaleX == 1 && scaleY == 1) {
				parentCoords.x -= childX;
				parentCoords.y -= childY;
			} else {
				final float originX = this.originX;
				final float originY = this.originY;
				parentCoords.x = (parentCoords.x - childX - originX) / scaleX + originX;
				parentCoords.y = (parentCoords.y - childY - originY) / scaleY + originY;
			}
		} else {
			final float cos = (float)Math.cos(rotation * MathUtils.degreesToRadians);
			final float sin = (float)Math.sin(rotation * MathUtils.degreesToRadians);
			final float originX = this.originX;
			final float originY = this.originY;
			final float tox = parentCoords.x - childX - originX;
			final float toy = parentCoords.y - childY - originY;
			parentCoords.x = (tox * cos + toy * sin) / scaleX + originX;
			parentCoords.y = (tox * -sin + toy * cos) / scaleY + originY;
		}
		
		return parentCoords;
	}
	
	/**
	 * Stops at the first view without a parent, whose own transform is not applied. The vector is
	 * modified in place.
	 */
	public void toLocalCoordinates(Vector2 inout) {
		if (null != mParent) {
			mParent.toLocalCoordinates(inout);
			parentToLocalCoordinates(inout);
		}
	}
	
	public void toParentCoordinates(Vector2 inout) {
		if (null != mParent) {
			localToParentCoordinates(inout);
			mParent.toParentCoordinates(inout);
		}
	}
	
	/**
	 * Overwrites the shared scratch vector mPoint. Bounds are half-open: [0, width) by [0, height)
	 * in local coordinates.
	 */
	public boolean pointerInAbs(float x, float y) {
		mPoint.x = x;
		mPoint.y = y;
		toLocalCoordinates(mPoint);
		
		return mPoint.x >= 0f && mPoint.x < getWidth() && mPoint.y >= 0f && mPoint.y < getHeight();
	}
	
	public boolean pointerInParent(float x, float y) {
		return pointerInAbs(x, y);
	}
	
	public boolean hasParent() {
		return null != mParent;
	}
	
	public ViewGroup3D getParent() {
		return mParent;
	}
	
	public void setParent(ViewGroup3D parent) {
		mParent = parent;
	}
	
	public void setZIndex(int index) {
		if (null != mParent) {
			mParent.moveViewTo(this, index);
		}
	}

	/**
	 * Returns -1 when the view has no parent.
	 */
	public int getZIndex() {
		return null != mParent ? mParent.getViewIndex(this) : -1;
	}
	
	public boolean removeFromParent() {
		if (null != mParent) {
			mParent.removeView(this);

			return true;
		}
		
		return false;
	}
	
	/**
	 * Disposes the texture itself, which affects any other view or region using the same texture.
	 */
	public void dispose() {
		if (null != mTextureRegion && null != mTextureRegion.getTexture()) {
			mTextureRegion.getTexture().dispose();
			mTextureRegion.setTexture(null);
			mTextureRegion = null;
		}
	}
	
	public boolean isShown() {
		// Every ancestor up to the root must be visible. The first hidden one returns false.
		View3D current = this;
		//noinspection ConstantConditions
		do { 
			if (!current.isVisible()) {
				return false;
			}
			final ViewGroup3D parent = current.mParent;
			if (null == parent) {
				return true;
			}
			current = parent;
		} while (null != current);

		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		boolean r = false;

		if (hit(x, y) != this) {
			ULog.w(getName(), "longPress not hit x = " + x + ", y = " + y
					+ ", viewX = " + getX() + ", viewY = " + getY() + ", viewW = "
					+ getWidth() + ", viewH = " + getHeight());
		} else {
			setPressed(false, x, y);
			r = performLongClick(x, y);
		}
		
		return r;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		boolean r = false;

		if (hit(x, y) != this) {
			ULog.w(getName(), "tap not hit x = " + x + ", y = " + y
					+ ", viewX = " + getX() + ", viewY = " + getY() + ", viewW = "
					+ getWidth() + ", viewH = " + getHeight());
		} else {
			setPressed(false, x, y);
			r = performClick(x, y);
		}

		return r;
	}
	
	public static void RegisterView3DTA() {
		// Registers the accessor only once, however many times this is called.
		if (null == Tween.getRegisteredAccessor(View3D.class)) {
			Tween.registerAccessor(View3D.class, new TA());
		}
	}
	
	public static void UpdateView3DTA() {
		// Uses the raw frame delta, so tweens advance by real elapsed time.
		sTm.update(Gdx.graphics.getRawDeltaTime());
	}
	
	public static void DisposeView3DTA() {
		sTm.killAll();
	}
	
	/**
	 * The number of target values must match the count getValues returns for the type: one for
	 * OPACITY, three for the others.
	 */
	public final Tween obtainTween(int type, TweenEquation tq, float duration, float targetValue1) {
		final Tween t = obtainTween(type, tq, duration);
		t.target(targetValue1);
		return t;
	}
	
	public final Tween obtainTween(int type, TweenEquation tq, float duration, float targetValue1, float targetValue2) {
		final Tween t = obtainTween(type, tq, duration);
		t.target(targetValue1, targetValue2);
		return t;
	}
	
	public final Tween obtainTween(int type, TweenEquation tq, float duration, float targetValue1, float targetValue2, float targetValue3) {
		final Tween t = obtainTween(type, tq, duration);
		t.target(targetValue1, targetValue2, targetValue3);
		return t;
	}
	
	/**
	 * Callback triggers 0xFFFF make onEvent fire for every tween event. That is how each step
	 * requests a redraw and completion releases mCurrentTween.
	 */
	private final Tween obtainTween(int type, TweenEquation tq, float duration) {
		final Tween t = Tween.to(this, type, duration);
		t.ease(tq);
		t.setCallback(this);
		t.setCallbackTriggers(0xFFFF);
		
		return t;
	}

	@Override
	public void onEvent(int type, BaseTween<?> source) {
		// On completion the tween is killed and forgotten, so getTween() returns null afterwards.
		// Any other event only requests a redraw.
		if (type == TweenCallback.COMPLETE) {
			clearTween();
		} else {
			this.invalidate();
		}
	}
	
	/**
	 * Bubbles up the parent chain. Returns false at the root.
	 */
	public boolean onCtrlEvent(View3D view3D, int action) {
		return null != mParent ? mParent.onCtrlEvent(view3D, action) : false;
	}
	
	public void setPaddingTop(int pTop) {
		mPaddingTop = pTop;
	}
	
	public void setPaddingLeft(int pLeft) {
		mPaddingLeft = pLeft;
	}
	
	public void setPaddingRight(int pRight) {
		mPaddingRight = pRight;
	}
	
	public void setPaddingBottom(int pBottom) {
		mPaddingBottom = pBottom;
	}
	
	public void setPaddings(int pTop, int pLeft, int pRight, int pBottom) {
		mPaddingTop = pTop;
		mPaddingLeft = pLeft;
		mPaddingRight = pRight;
		mPaddingBottom = pBottom;
	}
	
	public void setGravity(BaseConfiguration.Gravity pGravity) {
		mGravity = pGravity;
	}
	
	public static class TA implements TweenAccessor<View3D> {
		/**
		 * Pos x, y, z
		 * 
		 * @see View3D#setPosition(float, float, float)
		 * @see View3D#getX()
		 * @see View3D#getY()
		 * @see View3D#getZ()
		 */
		public static final int POS_XYZ = 1;

		/**
		 * Centered Pos x, y
		 * 
		 * @see View3D#setPosition(float, float, float)
		 * @see View3D#getX()
		 * @see View3D#getY()
		 */
		public static final int CPOS_XYZ = 2;

		/**
		 * Scale x, y, z
		 * 
		 * @see View3D#setScaleX(float)
		 * @see View3D#setScaleY(float)
		 * @see View3D#setScaleZ(float)
		 * @see View3D#getScaleX()
		 * @see View3D#getScaleY()
		 * @see View3D#getScaleZ()
		 */
		public static final int SCALE_XYZ = 3;

		/**
		 * Rotation x, y, z
		 * 
		 * @see View3D#setRotationX(float)
		 * @see View3D#setRotationY(float)
		 * @see View3D#setRotationZ(float)
		 * @see View3D#getRotationX()
		 * @see View3D#getRotationY()
		 * @see View3D#getRotationZ()
		 */
		public static final int ROTATION_XYZ = 4;

		/**
		 * Opactity
		 * 
		 * @see View3D#getColor()
		 */
		public static final int OPACITY = 5;

		/**
		 * Tint
		 * 
		 * @see View3D#getColor()
		 */
		public static final int TINT = 6;

		/**
		 * USER x, y, z
		 * 
		 * @see View3D#setUser(int, float)
		 * @see View3D#getUser(int)
		 */
		public static final int USER = 7;

		@Override
		public int getValues(View3D target, int tweenType, float[] returnValues) {
			int returnValue = 1;
			
			switch (tweenType) {
			case POS_XYZ:
				returnValues[0] = target.getX();
				returnValues[1] = target.getY();
				returnValues[2] = target.getZ();

				returnValue = 3;
				break;
			case CPOS_XYZ:
				// Tweens the centre rather than the corner. Example: x = 20 and width 100 give 70.
				// setValues subtracts the half-size back and always sets z to 0.
				returnValues[0] = target.getX() + target.getWidth() / 2f;
				returnValues[1] = target.getY() + target.getHeight() / 2f;
				returnValues[2] = 0f;

				returnValue = 3;
				break;
			case SCALE_XYZ:
				returnValues[0] = target.getScaleX();
				returnValues[1] = target.getScaleY();
				returnValues[2] = target.getScaleZ();

				returnValue = 3;
				break;
			case ROTATION_XYZ:
				returnValues[0] = target.getRotationX();
				returnValues[1] = target.getRotationY();
				returnValues[2] = target.getRotationZ();

				returnValue = 3;
				break;
			case OPACITY:
				returnValues[0] = target.getColor().a;

				returnValue = 1;
				break;
			case TINT:
				final Color c = target.getColor();
				returnValues[0] = c.r;
				returnValues[1] = c.g;
				returnValues[2] = c.b;

				returnValue = 3;
				break;
			case USER:
				returnValues[0] = target.getUser(0);
				returnValues[1] = target.getUser(1);
				returnValues[2] = target.getUser(2);

				returnValue = 3;
				break;
			default:
				assert false;
				// Unknown tween types return -1 when assertions are disabled.
				returnValue = -1;
				break;
			}
			
			return returnValue;
		}
		
		@Override
		public void setValues(View3D target, int tweenType, float[] newValues) {
			target.invalidate();
			
			switch (tweenType) {
			case POS_XYZ:
				target.setPosition(newValues[0], newValues[1], newValues[2]);
				break;
			case CPOS_XYZ:
				target.setPosition(newValues[0] - target.getWidth() / 2f,
						newValues[1] - target.getHeight() / 2f, 0f);
				break;
			case SCALE_XYZ:
				target.setScaleX(newValues[0]);
				target.setScaleY(newValues[1]);
				target.setScaleZ(newValues[2]);
				break;
			case ROTATION_XYZ:
				target.setRotationX(newValues[0]);
				target.setRotationY(newValues[1]);
				target.setRotationZ(newValues[2]);
				break;
			case OPACITY:
				final float a = newValues[0];
				// Writes alpha into r, g and b as well, which discards any tint. getValues reads
				// only a, so this type uses the one-value obtainTween.
				target.getColor().set(a, a, a, a);
				break;
			case TINT:
				final Color color = target.getColor();
				color.set(newValues[0], newValues[1], newValues[2], color.a);
				break;
			case USER:
				target.setUser(0, newValues[0]);
				target.setUser(1, newValues[1]);
				target.setUser(2, newValues[2]);
				break;
			default:
				assert false;
				break;
			}
		}
	}
}
