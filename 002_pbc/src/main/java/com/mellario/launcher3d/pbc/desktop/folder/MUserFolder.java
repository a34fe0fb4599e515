/*
 * Shows an opened launcher folder as a 3D view: a title strip and a content grid of shortcut
 * icons, plus a toolbar in normal mode or a nine-patch frame in edit mode. In normal mode it
 * builds a blurred, downscaled copy of the wallpaper on the launcher's posted runnable and draws
 * it as a texture behind the folder. setFolderInfo sizes the content and title, childLayout places
 * them, and bindItem fills the grid with icon views. The open and close tweens animate the content
 * between the folder icon's rectangle and its laid-out place. Drag callbacks route drops to the
 * content or the toolbar; leaving the content arms an alarm that closes the folder, and deletes it
 * if it became empty.
 */
package com.mellario.launcher3d.pbc.desktop.folder;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.enrique.stackblur.StackBlurManager;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.desktop.Alarm;
import com.mellario.launcher3d.pbc.desktop.Root3D;
import com.mellario.launcher3d.pbc.desktop.Toolbar;
import com.mellario.launcher3d.pbc.desktop.Workspace3D;
import com.mellario.launcher3d.pbc.desktop.foldericon.MUserFolderIcon;
import com.mellario.launcher3d.pbc.desktop.hotseat.HsDockGridView;
import com.mellario.launcher3d.pbc.desktop.previewmenu.Host3D;
import com.mellario.launcher3d.pbc.desktop.util.ViewUtil;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;
import com.mellario.launcher3d.pbc.view.Folder3D;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.view.TouchEvent;
import com.mellario.view.View3D;
import com.mellario.widget.drag.DropTarget3D;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MUserFolder extends Folder3D {

	public static final String TAG = "MUserFolder";
	/**
	 * The open mode is fixed when the folder is built; normal mode gets the wallpaper backdrop and
	 * toolbar, edit mode gets the nine-patch frame and closes on touches outside the content.
	 */
	public static final int FOLDER_OPEN_MODE_NORMAL = 0;
	public static final int FOLDER_OPEN_MODE_EDIT = 1;

	public static final int FOLDER_TITLE_POS_T = 1;
	public static final int FOLDER_TITLE_POS_L = 2;
	public static final int FOLDER_TITLE_POS_B = 3;
	public static final int FOLDER_TITLE_POS_R = 3;
	/**
	 * Delay handed to Alarm.setAlarm before mCloseAlarmListener runs, each time a drag leaves the
	 * content area.
	 */
	public static int FOLDER_CLOSE_ALARM_DURTION = 50;

	private View3D addView3d;
	private MFolderTitle3D mTitle3d;
	private MFolderContent3D mContent3d;

	private Bitmap mBg = null;
	private Bitmap wp = null;

	private TextureRegion mBGTextureRegion = null;

	/**
	 * Nothing in this class assigns another value, so childLayout and checkDrageRange always take
	 * their top-title branch.
	 */
	private int mTitlePosition = FOLDER_TITLE_POS_T;

	/**
	 * Read from Config in initUserFolder; childLayout may shrink mTitleBottom, and the smaller
	 * value then stays for later layouts.
	 */
	private int mTitleHeight, mTitleBottom;

	private boolean mContentEditMOde = false;

	/**
	 * Reused by onDragOver for every move so no array is allocated per drag event.
	 */
	private float[] mDragViewVisualCenter = new float[2];

	/**
	 * Margin around the content rectangle counted as inside by checkDrageRange; it is 0, so the
	 * test uses the bare rectangle.
	 */
	private float mMinPad = 0;
	/**
	 * Content rectangle recorded by childLayout and read by checkDrageRange to decide whether a
	 * drag is over the content.
	 */
	private float mFolderWidth;
	private float mFolderHeight;
	private float mFolderX;
	private float mFolderY;
	private int mfolderOpenMode = FOLDER_OPEN_MODE_NORMAL;

	/**
	 * Static, so one nine-patch is loaded on first edit-mode build and shared by all folders.
	 */
	private static NinePatch bgNinePatch = null;

	private Toolbar mToolbar = null;
	/**
	 * Set while a drag is over the toolbar, so that the first move back onto the content or off
	 * both sends the toolbar exactly one onDragExit.
	 */
	private boolean mToolbarStateChange = false;

	private Alarm mFolderCloseAlarm = new Alarm();

	private Workspace3D mWorkspace = null;

	/**
	 * Runs when the close alarm fires after a drag has stayed outside the content: ends the
	 * content's drag, removes an emptied folder, then closes the open folder whether or not it was
	 * removed.
	 */
	private Alarm.OnAlarmListener mCloseAlarmListener = new Alarm.OnAlarmListener() {

		@Override
		public void onAlarm(Alarm alarm) {
			if (mContent3d instanceof DropTarget3D) {
				((DropTarget3D) mContent3d).onDragExit(null, 0, 0, 0);
			}
			// 若删除后item个数为0，则删除文件夹
			if (mFolderInfo != null && mFolderInfo.contents.size() == 0) {
				// The database row goes first; the icon is then detached and disposed.
				Root3D.deleteFromDB(mFolderInfo);
				View3D folderIcon = getFolderIcon();
				View3D parent = (View3D) folderIcon.getParent();
				if (parent instanceof HsDockGridView) {
					HsDockGridView hsGd = (HsDockGridView) parent;
					// The tag is read before the icon is detached and disposed so its screen index
					// can still be used to close the gap in the dock.
					Object tag = folderIcon.getTag(0);
					ItemInfo info = null;
					if (tag instanceof ItemInfo) {
						info = (ItemInfo) tag;
					}
					folderIcon.removeFromParent();
					folderIcon.dispose();
					if (info != null) {
						// Asks the dock to reorder from the removed icon's slot up to its current
						// child count.
						hsGd.reOrderItems(info.screen, hsGd.getChildCount(),
								false, true);
					}
				} else {
					getFolderIcon().removeFromParent();
					getFolderIcon().dispose();
				}
			}

			Root3D.getInstance().closeOpenFolder(false);
		}
	};

	private BitmapDrawable mWallpaperDrawable;
	private final WallpaperManager mWallpaperManager;
	private Canvas mCanvas = new Canvas();
	private Paint mPaint = new Paint();
	private Rect mSrc = new Rect();
	private Rect mDst = new Rect();
	static {
		// Runs once when the class loads, before any constructor, so the edit-mode nine-patch load
		// in initUserFolder comes after this init.
		MFCache.init();
	}

	public MUserFolder(String name, int type, Workspace3D workspace) {
		super(name);
		mWorkspace = workspace;
		mWallpaperManager = WallpaperManager.getInstance(LauncherApplication
				.getInstance());
		// The mode must be set before initUserFolder, which branches on it to build either the
		// toolbar and wallpaper backdrop or the nine-patch frame.
		mfolderOpenMode = type;
		initUserFolder();
	}

	/**
	 * Leaves mfolderOpenMode at its field default, so this constructor always builds a normal-mode
	 * folder.
	 */
	public MUserFolder(String name, Workspace3D workspace) {
		super(name);
		mWallpaperManager = WallpaperManager.getInstance(LauncherApplication
				.getInstance());
		mWorkspace = workspace;
		initUserFolder();
	}

	private boolean isLiveWallpaperInUse() {
		// Android returns wallpaper info only when a live wallpaper is set, so a non-null result
		// means the static drawable cannot be used.
		return mWallpaperManager.getWallpaperInfo() != null;
	}

	/**
	 * Shrinks the bitmap to one sixth per side, e.g. 1080x1920 becomes 180x320, reusing this
	 * instance's canvas, paint and rects instead of allocating new ones.
	 */
	private Bitmap createScaleWp(Bitmap wp) {
		int w = (wp.getWidth() / 6);
		int h = (wp.getHeight() / 6);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(b);
		mSrc.set(0, 0, wp.getWidth(), wp.getHeight());
		mDst.set(0, 0, w, h);
		mCanvas.drawBitmap(wp, mSrc, mDst, mPaint);
		return b;
	}

	/**
	 * Reads the hidden DisplayMetrics field by reflection and returns -1 when it is missing or
	 * unreadable; callers treat any value not above 0 as absent.
	 */
	private static int getNoncompatDensityDpi(DisplayMetrics metrics) {
		int noncompatDensityDpi = -1;
		try {
			Field fd = DisplayMetrics.class
					.getDeclaredField("noncompatDensityDpi");
			if (fd != null) {
				fd.setAccessible(true);
				try {
					noncompatDensityDpi = fd.getInt(metrics);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return noncompatDensityDpi;
	}

	/**
	 * Creates an image the size of the device's screen, with the given
	 * bitmap scaled up if needed and centered on it.
	 */
	Bitmap generateBitmap(Bitmap bm) {
		// A null bitmap is returned unchanged.
		if (bm == null) {
			bm = null;
		} else {
			Context context = LauncherApplication.getInstance().getLauncher();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			int height = dm.heightPixels;

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			int noncompatDensityDpi = getNoncompatDensityDpi(metrics);
			// The density is set on the source so it matches the new bitmap made below; a failure
			// here is only printed and the work continues.
			if (noncompatDensityDpi > 0 && Build.VERSION.SDK_INT > 3) {
				try {
					bm.setDensity(noncompatDensityDpi);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A new screen-sized bitmap is made only when both screen sizes are positive and the
			// source differs in either dimension.
			if (width > 0 && height > 0
					&& (bm.getWidth() != width || bm.getHeight() != height)) {

				try {
					Bitmap newbm = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					if (noncompatDensityDpi > 0 && Build.VERSION.SDK_INT > 3) {
						newbm.setDensity(noncompatDensityDpi);
					}
					Canvas c = new Canvas(newbm);

					Rect targetRect = new Rect();
					targetRect.right = bm.getWidth();
					targetRect.bottom = bm.getHeight();

					int deltaw = width - targetRect.right;
					int deltah = height - targetRect.bottom;

					// When the source is short on either axis, it is scaled by the ratio on the
					// axis with the larger pixel shortfall: a 1000x1000 bitmap on a 1080x1920
					// screen has shortfalls 80 and 920, so scale = 1920/1000 = 1.92, giving
					// 1920x1920 and new deltas -840 and 0.
					if (deltaw > 0 || deltah > 0) {
						float scale = 1.0f;
						if (deltaw > deltah) {
							scale = width / (float) targetRect.right;
						} else {
							scale = height / (float) targetRect.bottom;
						}

						targetRect.right = (int) (targetRect.right * scale);
						targetRect.bottom = (int) (targetRect.bottom * scale);
						deltaw = width - targetRect.right;
						deltah = height - targetRect.bottom;
					}

					// Halving the deltas centers the image; negative deltas, as in -420 for the
					// example above, push it left so equal overhangs are cropped on both sides.
					targetRect.offset(deltaw / 2, deltah / 2);

					Paint paint = new Paint();
					paint.setFilterBitmap(true);
					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.SRC));
					c.drawBitmap(bm, null, targetRect, paint);
					bm = newbm;
				} catch (OutOfMemoryError e) {
					Log.w(TAG, "Can't generate default bitmap", e);
				}
			}
		}

		return bm;
	}

	private void initUserFolder() {
		mTitle3d = new MFolderTitle3D("foldertitle");
		mContent3d = new MFolderContent3D("foldercontent");
		this.addView(mTitle3d);
		this.addView(mContent3d);
		// Root3D may not exist yet when a folder is built, so the memory-clean flag is set only if
		// it does.
		if (Root3D.getInstance() != null) {
			Root3D.getInstance().setMemoryCleanRefreshFlag(true);
		}
		// 获取文件夹头部高度以及底部高
		mTitleHeight = Config.FolderConfig.sFolderTitleHeight;
		mTitleBottom = Config.FolderConfig.sFolderTitleBottom;

		mTitle3d.setOnClickListener(new View3D.OnClickListener() {

			// Maps the title's origin into the folder's coordinates and turns its bottom-up y into
			// a distance from the screen top, rounded by the +0.5f, so the rename window can sit
			// where the title was.
			@Override
			public void onClick(View3D v, float x, float y) {
				// 显示编辑文件夹名称的窗口，并隐藏标题
				Intent intent = new Intent();
				Vector2 vector2 = new Vector2();
				mTitle3d.toParentCoordinates(vector2);
				int value = (int) (Gdx.graphics.getHeight() - vector2.y
						- mTitle3d.getHeight() + 0.5f);
				intent.putExtra("foldname", getFolderInfo().title.toString());
				intent.putExtra("margintop", value);
				SendMsgToAndroid.sendRenameFolderMsg(intent);
				// The title stays hidden until RenameFolder shows it again.
				mTitle3d.setVisible(false);
			}
		});
		mMinPad = 0;

		// The backdrop is built later on the launcher's postRunnable, so the folder's width and
		// height read inside are whatever they are when the runnable runs.
		if (mfolderOpenMode == FOLDER_OPEN_MODE_NORMAL) {
			if (mBGTextureRegion == null && mBGTextureRegion == null) {
				LauncherApplication.getInstance().getLauncher()
						.postRunnable(new Runnable() {

							@Override
							public void run() {
								mWallpaperDrawable = (BitmapDrawable) mWallpaperManager
										.getDrawable();
								Log.i("pbcdev", "initUserFolder mWallpaperDrawable= "
										+ mWallpaperDrawable);
								// With a live wallpaper or no static drawable, the backdrop is a
								// folder-sized opaque black bitmap.
								if (isLiveWallpaperInUse()
										|| mWallpaperDrawable == null) {
									if (mBg != null) {
										mBg.recycle();
									}
									mBg = Bitmap.createBitmap((int) getWidth(),
											(int) getHeight(),
											Bitmap.Config.ARGB_8888);
									Canvas canvas = new Canvas();
									canvas.setBitmap(mBg);
									canvas.drawColor(0xff000000);
								} else {

									if (mBg != null) {
										mBg.recycle();
									}

									if (mWallpaperDrawable != null) {
										wp = mWallpaperDrawable.getBitmap();
									}
									Bitmap ww;
									// From API 14 the wallpaper is first fitted to the screen size
									// and then cut to one sixth; older versions only cut the
									// wallpaper to one sixth. Blurring the small copy keeps the
									// radius-15 blur cheap.
									if (Build.VERSION.SDK_INT >= 14) {
										ww = createScaleWp(generateBitmap(wp));
									} else {
										ww = Bitmap.createScaledBitmap(wp,
												wp.getWidth() / 6,
												wp.getHeight() / 6, false);
									}
									Log.i("pbcdev", "initUserFolder ww= " + ww);
									Bitmap bg = new StackBlurManager(ww, null)
											.processNatively(15);
									Log.i("pbcdev", "initUserFolder bg= " + bg);

									mBg = bg;
									// Only the blurred result is kept in mBg, so the downscaled
									// copy is recycled.
									ww.recycle();

								}

								Log.i("pbcdev", "initUserFolder 0= " + mBg);
								// If no backdrop was produced, a shared translucent black bitmap
								// is made once, or again after it was recycled, and used in its
								// place.
								if (mBg == null) {
									if (mDefaultBlurBitmap == null
											|| mDefaultBlurBitmap.isRecycled()) {
										mDefaultBlurBitmap = Bitmap
												.createBitmap((int) getWidth(),
														(int) getHeight(),
														Bitmap.Config.ARGB_8888);
										Canvas canvas = new Canvas();
										canvas.setBitmap(mDefaultBlurBitmap);
										canvas.drawColor(0xef000000);
									}
									Texture t = new BitmapTexture(
											mDefaultBlurBitmap, true);
									t.setFilter(Texture.TextureFilter.Linear,
											Texture.TextureFilter.Linear);
									mBGTextureRegion = new TextureRegion(t, 0,
											0, mDefaultBlurBitmap.getWidth(),
											mDefaultBlurBitmap.getHeight());
								} else {
									Texture t = new BitmapTexture(mBg, true);
									t.setFilter(Texture.TextureFilter.Linear,
											Texture.TextureFilter.Linear);
									mBGTextureRegion = new TextureRegion(t, 0,
											0, mBg.getWidth(), mBg.getHeight());
									invalidate();
									Log.i("pbcdev", "initUserFolder width ="
											+ mBg.getWidth() + "height ="
											+ mBg.getHeight());
								}
							}
						});
			}
		}

		// The toolbar exists only in normal mode, which is why setFolderInfo relies on it there
		// and the other methods null-check it.
		if (mfolderOpenMode == FOLDER_OPEN_MODE_NORMAL) {
			mToolbar = new Toolbar("folder_toolbar");
			addView(mToolbar);
			mToolbar.setPosition(0, Gdx.graphics.getHeight());
		} else {
			// The frame's bottom padding becomes the content's bottom padding so the grid stays
			// inside the drawn frame.
			if (bgNinePatch == null) {
				bgNinePatch = MFCache.loadEditScreenBg();
			}
			this.mContent3d
					.setPaddingBottom((int) (bgNinePatch.getPadBottom()));
		}

	}

	/**
	 * Static fallback backdrop shared by every folder whose own blur bitmap is null.
	 */
	private static Bitmap mDefaultBlurBitmap = null;

	private void drawMUserFolderBackGround(SpriteBatch batch,
			float parentAlpha, boolean flag) {
		// Only edit mode draws the nine-patch frame; normal mode relies on the wallpaper texture
		// drawn in onDraw.
		if (bgNinePatch != null
				&& mfolderOpenMode != FOLDER_OPEN_MODE_NORMAL) {
			bgNinePatch.draw(batch, getX(), getY(), getWidth(), getHeight());
		}
	}

	/**
	 * Saves the new title to the database, updates the title text and shows the title again after
	 * the click handler hid it.
	 */
	public void RenameFolder(String text) {
		getFolderInfo().setTitle(text);
		Root3D.updateItemInDB(getFolderInfo());
		mTitle3d.setTitleText(text);
		mTitle3d.setVisible(true);
		invalidate();
	}

	@Override
	public void setFolderInfo(FolderInfo folderInfo) {
		// Content height is the folder height minus the title and its gap, minus the toolbar in
		// normal mode or the editing-screen top and bottom paddings in edit mode.
		if (folderInfo != null) {
			if (mfolderOpenMode == FOLDER_OPEN_MODE_EDIT) {
				mContent3d.setBounds(0, 0, this.getWidth(), this.getHeight()
						- mTitleHeight - mTitleBottom
						- Config.DesktopConfig.sEditingScreenBottomPadding
						- Config.DesktopConfig.sEditingScreenTopPadding);
			} else {
				mContent3d.setBounds(0, 0, this.getWidth(), this.getHeight()
						- mToolbar.getHeight() - mTitleHeight - mTitleBottom);
			}

			if (mfolderOpenMode == FOLDER_OPEN_MODE_EDIT) {
				mContent3d.setFolderItemSize(folderInfo.contents.size(), true);
			} else if (Config.FolderConfig.sFolderAddButton) {
				// 因为编辑文件夹时不需要add按钮。
				mContent3d.setFolderItemSize(folderInfo.contents.size() + 1,
						false);
			} else {
				mContent3d.setFolderItemSize(folderInfo.contents.size(), false);
			}
			mContent3d.setFolderInfo(folderInfo);
			// The title takes the content's width, so it must be sized after the content.
			mTitle3d.setBounds(0, 0, mContent3d.getWidth(), mTitleHeight);
			mTitle3d.setTitleText(folderInfo.title.toString());
		}
		super.setFolderInfo(folderInfo);
	}

	@Override
	protected void onDraw(SpriteBatch batch, float parentAlpha, boolean flag) {

		// The backdrop is skipped while the folder animation state is set; flushing before and
		// after keeps earlier sprites beneath it and the children drawn by super on top.
		if (mBGTextureRegion != null && !getFolderAminState()) {
			batch.flush();
			batch.draw(mBGTextureRegion, getX(), getY(), getWidth(),
					getHeight());
			batch.flush();
		}

		if (!getFolderAminState()) {
			drawMUserFolderBackGround(batch, parentAlpha, flag);
		}
		super.onDraw(batch, parentAlpha, flag);
	}

	@SuppressWarnings("unused")
	public void childLayout() {
		float titlewidth = 0, titleheight = 0;
		if (mTitle3d != null) {
			titlewidth = mTitle3d.getWidth();
			titleheight = mTitle3d.getHeight();
		}
		float contentwidth = 0, contentheight = 0;
		if (mContent3d != null) {
			contentwidth = mContent3d.getWidth();
			contentheight = mContent3d.getHeight();
		}
		float Childwidth = contentwidth > titlewidth ? contentwidth
				: titlewidth;
		float startx = (getWidth() - Childwidth) / 2;
		float starty = (getHeight() - contentheight - titleheight - mTitleBottom) / 2;
		if (starty < 0) {
			starty = 0;
		}
		if (mTitlePosition == FOLDER_TITLE_POS_T) {
			if (mContent3d != null) {
				mContent3d.setPosition(startx, starty);
				mFolderX = startx;
				mFolderY = starty;
				mFolderHeight = contentheight;
				mFolderWidth = Childwidth;
				starty += mContent3d.getHeight();
			}
			if (mTitle3d != null) {
				// If the room left under the toolbar after the title is less than the gap, the gap
				// is set to half of the room left without it: height 1000, toolbar 100, y 780,
				// title 80, gap 30 leaves 10, so the gap becomes (1000-100-780-80)/2 = 20.
				if (mToolbar != null
						&& getHeight() - mToolbar.getHeight() - starty
								- mTitleBottom - mTitle3d.getHeight() < mTitleBottom) {
					mTitleBottom = (int) ((getHeight() - mToolbar.getHeight()
							- starty - mTitle3d.getHeight()) / 2f);
				}
				starty += mTitleBottom;
				mTitle3d.setPosition(startx, starty);
			}

		} else if (mTitlePosition == FOLDER_TITLE_POS_B) {
			if (mTitle3d != null) {
				mTitle3d.setPosition(startx, starty);
				starty += mTitle3d.getHeight();
			}
			if (mContent3d != null) {
				mContent3d.setPosition(startx, starty);
				mFolderX = startx;
				mFolderY = starty;
				mFolderHeight = contentheight;
				mFolderWidth = Childwidth;
			}
		}
	}

	public View3D createShortcut(ShortcutInfo shortcutInfo) {
		IconView3D v = ViewUtil.createIconView3DFolder(shortcutInfo);
		return v;
	}

	/**
	 * Each shortcut's screen field is its slot in the grid; an edit-mode folder switches to edit
	 * mode only after every item is added.
	 */
	public void bindItem(FolderInfo folderInfo) {
		final int size = folderInfo.contents.size();
		for (int i = 0; i < size; i++) {
			// Every folder item is a ShortcutInfo, and its screen field is used as the slot
			// index.
			ShortcutInfo shortcutInfo = folderInfo.contents.get(i);
			View3D view = createShortcut(shortcutInfo);
			mContent3d.addFolderItemView(view, shortcutInfo.screen);
		}
		if (mfolderOpenMode == FOLDER_OPEN_MODE_EDIT) {
			setFolderEditMode(true);
		}
	}

	@Override
	public void setFolderEditMode(boolean editmode) {
		super.setFolderEditMode(editmode);
		mContentEditMOde = editmode;
		if (mContentEditMOde) {
			if (addView3d != null) {
				addView3d.setVisible(false);
			}
			// Only normal mode has a toolbar to show or hide with the edit state.
			if (mfolderOpenMode == FOLDER_OPEN_MODE_NORMAL) {
				if (mToolbar != null) {
					mToolbar.showWithAnimation();
				}
			}
		} else {
			if (addView3d != null) {
				addView3d.setVisible(true);
			}
			if (mfolderOpenMode == FOLDER_OPEN_MODE_NORMAL) {
				if (mToolbar != null) {
					mToolbar.hideWithAnimation();
				}
			}
		}
		if (mContent3d != null) {
			mContent3d.setContentEditMode(editmode);
		}
	}

	@Override
	public void dispose() {
		// The background texture is disposed; each child is disposed, detached and nulled so later
		// null checks skip it, and super runs last.
		if (mBGTextureRegion != null) {
			mBGTextureRegion.getTexture().dispose();
		}
		if (mTitle3d != null) {
			mTitle3d.dispose();
			mTitle3d.removeFromParent();
			mTitle3d = null;
		}
		if (mContent3d != null) {
			mContent3d.dispose();
			mContent3d.removeFromParent();
			mContent3d = null;
		}
		if (mToolbar != null) {
			mToolbar.dispose();
			mToolbar.removeFromParent();
			mToolbar = null;
		}
		super.dispose();
	}

	/**
	 * Scales the 8-unit slop by screen density, e.g. density 2.0 gives 16 pixels.
	 */
	public int touchSlop() {
		final float density = com.badlogic.gdx.Gdx.graphics.getDensity();
		return (int) (TOUCH_SLOP * density);
	}

	/**
	 * Set on ACTION_DOWN in edit mode and reset to -1 after each ACTION_UP or ACTION_CANCEL.
	 */
	protected float mLastTouchX, mLastTouchY;

	private static final int TOUCH_SLOP = 8;

	@Override
	public boolean onInterceptTouchEvent(TouchEvent event) {
		// Only edit mode checks gestures here; the event is always passed on to super afterwards.
		if (mfolderOpenMode == FOLDER_OPEN_MODE_EDIT) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mLastTouchX = event.getX();
				mLastTouchY = event.getY();

			}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				float x = event.getX();
				float y = event.getY();
				int xDiff = (int) Math.abs(x - mLastTouchX);
				int yDiff = (int) Math.abs(y - mLastTouchY);
				int touchSlop = Math.round(1 * touchSlop());
				boolean xMoved = xDiff > touchSlop;
				boolean yMoved = yDiff > touchSlop;
				// Checked case by case: a horizontal-only move past the slop always closes the
				// folder, any vertical move closes it only when the content's scroll bar state is
				// false, and a move within the slop never closes it.
				if ((xMoved || yMoved)
						&& (!yMoved || (yMoved && !mContent3d
								.getScrollBarState()))
						|| (!xMoved && yMoved && !mContent3d.getScrollBarState())) {
					Root3D.getInstance().closeOpenFolder(false);
				}
				mLastTouchX = -1;
				mLastTouchY = -1;
			}
				break;
			}
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(TouchEvent event) {
		boolean result = true;
		// In edit mode a touch that hits nothing in the content closes the folder and the event is
		// consumed; normal mode defers to super.
		if (mfolderOpenMode == FOLDER_OPEN_MODE_EDIT) {
			if (mContent3d != null
					&& mContent3d.hit(event.getX() - mContent3d.getX(),
							event.getY() - mContent3d.getY()) == null) {
				Root3D.getInstance().closeOpenFolder(false);
			}
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	public boolean checkDrageRange(float x, float y) {
		// True only for a point strictly inside the content rectangle that childLayout recorded,
		// widened by mMinPad, and only while the title is on top.
		if ((mTitlePosition == FOLDER_TITLE_POS_T)
				&& (mFolderX - mMinPad < x && x < mFolderX + mFolderWidth
						+ mMinPad && y > mFolderY - mMinPad && y < mFolderY
						+ mFolderHeight + mMinPad)) {
			return true;
		} else
			return false;

	}

	@Override
	protected void openFolderTweenEnd() {
		super.openFolderTweenEnd();
		// Once opened, the content no longer needs transforms, which the open tween had switched
		// on for scaling.
		mContent3d.setTransformEnable(false);
	}

	public void setOpenFolderTween(boolean isEnable, TweenCallback cb) {

		// Does nothing when isEnable is false; the content is shrunk and placed over the folder
		// icon, then tweened back to its laid-out scale and position.
		if (isEnable) {
			if (getFolderIcon() instanceof IconView3D) {
				((IconView3D) getFolderIcon()).setIconVisible(false);
			}
			if (mContent3d != null) {
				float startx = mContent3d.getX();
				float starty = mContent3d.getY();
				mContent3d.setTransformEnable(true);
				mContent3d.setOrigin(0, 0);
				// Scales both axes by icon width over content width, e.g. an 80-wide icon and a
				// 400-wide content give 0.2; origin 0,0 makes the scale act from the content's
				// corner.
				mContent3d
						.setScale(getFolderIconWidthSize()
								/ mContent3d.getWidth(),
								getFolderIconWidthSize()
										/ mContent3d.getWidth());
				// Places the scaled content so its far edge lines up with the icon's, since its
				// scaled height is subtracted from the icon's y plus height.
				mContent3d.setPosition(
						getFolderIconBitmapX(),
						getFolderIconBitmapY()
								+ getFolderIconHeightSize()
								- mContent3d.getHeight()
								* mContent3d.getScaleY());
				// 3：缩放，1：位置
				Tween tween = mContent3d.obtainTween(View3D.TA.SCALE_XYZ,
						Linear.INOUT, Config.FolderConfig.sFolderIconAminDuration,
						1, 1);
				Tween tween2 = mContent3d.obtainTween(View3D.TA.POS_XYZ,
						Linear.INOUT, Config.FolderConfig.sFolderIconAminDuration,
						startx, starty);
				Timeline timeline = Timeline.createParallel()
						.push(tween).push(tween2)
						.setCallbackTriggers(65535);
				// The callback is attached only when given, so callers may pass null.
				if (cb != null) {
					timeline.setCallback(cb);
				}
				mContent3d.startTween(timeline);

				// The title starts fully transparent and fades to opaque over the same duration as
				// the content tween.
				mTitle3d.setColor(1, 1, 1, 0);
				// 5：透明度
				Tween tween3 = mTitle3d.obtainTween(View3D.TA.OPACITY,
						Linear.INOUT, Config.FolderConfig.sFolderIconAminDuration, 1);
				mTitle3d.startTween(tween3);
			}

		}
	}

	public void setCloseFolderTween(boolean isenable, TweenCallback cb) {

		// Mirrors the open tween: the content shrinks to the icon's width ratio and moves onto the
		// icon, and the title is hidden at once rather than faded; mContent3d and mTitle3d must
		// not have been disposed.
		if (isenable) {
			float startx = getFolderIconBitmapX();
			float starty = getFolderIconBitmapY() + getFolderIconHeightSize();
			float scalx = getFolderIconWidthSize() / mContent3d.getWidth();
			mContent3d.setTransformEnable(true);
			mTitle3d.setVisible(false);
			Tween tween = mContent3d.obtainTween(View3D.TA.SCALE_XYZ, Linear.INOUT,
					Config.FolderConfig.sFolderIconAminDuration, scalx, scalx);
			Tween tween2 = mContent3d.obtainTween(View3D.TA.POS_XYZ, Linear.INOUT,
					Config.FolderConfig.sFolderIconAminDuration, startx, starty
							- mContent3d.getHeight() * scalx);
			Timeline timeline = Timeline.createParallel().push(tween)
					.push(tween2).setCallbackTriggers(65535);
			if (cb != null) {
				timeline.setCallback(cb);
			}
			mContent3d.startTween(timeline);
		}
	}

	@Override
	public void onDropCompleted(View3D view, boolean successful) {
		super.onDropCompleted(view, successful);

		// 拖拽失败时：文件夹还在则把item加回来，否则交给workspace处理
		if (!successful) {
			// After a failed drop the item goes back at the end of this folder if its icon is
			// still attached, otherwise the workspace is asked to place it in the current screen.
			View3D folderIcon = getFolderIcon();
			if (folderIcon != null && getFolderIcon().getParent() != null) {
				if (mFolderInfo != null) {
					// 恢复itmeview 的screen
					mCurrentDragInfo.screen = mFolderInfo.contents.size();
					mFolderInfo.add(mCurrentDragInfo);
					mFolderInfo.itemsChanged();
				}
			} else if (mWorkspace != null) {
				mWorkspace.onCtrlEvent(view, Host3D.MSG_HOST_NOTIFY_DROP_ITEM_IN_CURRENT_SCREEN);
			}
		}
		// Slot indexes are renumbered and saved after every drop, successful or not.
		if (mContent3d != null) {
			mContent3d.updateFoldreItemIndex();
		}
		if (this.mFolderInfo != null) {
			Root3D.updateFolderItemInDataBase(mFolderInfo);
		}
	}

	@Override
	protected void closeFolderTweenEnd() {
		super.closeFolderTweenEnd();
		// Items are renumbered and saved when the folder finishes closing, then the icon hidden by
		// the open tween is shown again at full opacity.
		if (mContent3d != null) {
			mContent3d.updateFoldreItemIndex();
		}
		if (this.mFolderInfo != null) {
			Root3D.updateFolderItemInDataBase(mFolderInfo);
		}
		if (getFolderIcon() instanceof MUserFolderIcon) {
			MUserFolderIcon nFolderIcon = (MUserFolderIcon) getFolderIcon();
			nFolderIcon.setIconVisible(true);
			nFolderIcon.setColor(1, 1, 1, 1);
		}
	}

	@Override
	public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen) {
		// Any pending close is cancelled first so the alarm cannot close the folder while the drop
		// is handled.
		mFolderCloseAlarm.cancelAlarm();
		Log.v("DRG", "DRG,0");
		// A drop on the visible toolbar goes to the toolbar with raw coordinates; what follows
		// depends on the first dragged item's type.
		if (mToolbar != null && mToolbar.isVisible()
				&& mToolbar.hit(x - mToolbar.getX(), y - mToolbar.getY()) != null) {
			mFolderCloseAlarm.cancelAlarm();
			if (mToolbar instanceof DropTarget3D) {
				Log.v("DRG", "DRG,1");
				DropTarget3D dropTarget3D = (DropTarget3D) mToolbar;
				dropTarget3D.onDrop(dragList, x, y, screen);
				ItemInfo info = (ItemInfo) dragList.get(0).getTag(0);
				// For type 1 the content ends its drag, edit mode ends and positions update; if
				// that left the folder empty, the folder row and icon are removed and the folder
				// is closed.
				if (info.itemType == 1) {
					if (mContent3d instanceof DropTarget3D) {
						dropTarget3D = (DropTarget3D) mContent3d;
						dropTarget3D.onDragExit(dragList, x - mContent3d.getX(),
								y - mContent3d.getY(), screen);
						setFolderEditMode(false);
					}
					updateViewNewPos();
					// 若删除后item个数为0，则删除文件夹
					if (mFolderInfo != null && mFolderInfo.contents.size() == 0) {
						Root3D.deleteFromDB(mFolderInfo);
						View3D folderIcon = getFolderIcon();
						View3D parent = (View3D) folderIcon.getParent();
						Object tag = folderIcon.getTag(0);
						getFolderIcon().removeFromParent();
						getFolderIcon().dispose();
						if (parent instanceof HsDockGridView && tag instanceof ItemInfo) {
							HsDockGridView hsGd = (HsDockGridView) parent;
							hsGd.reOrderItems(((ItemInfo) tag).screen,
									hsGd.getChildCount(), false, true);
						}
						Root3D.getInstance().closeOpenFolder(false);
					}
					return true;
				} else {
					// For other types the dragged item is added back and onDragExit arms the close
					// alarm.
					mFolderInfo.add(mCurrentDragInfo);
					mFolderInfo.itemsChanged();
					onDragExit(dragList, x, y, screen);
				}
				return true;
			}
		}
		if (mContent3d instanceof DropTarget3D) {
			Log.v("DRG", "DRG,2");
			DropTarget3D dropTarget3D = (DropTarget3D) mContent3d;
			// Off the toolbar the dragged item is added to the folder data before the content
			// handles the drop in its own coordinates, then edit mode ends.
			mFolderInfo.add(mCurrentDragInfo);
			dropTarget3D.onDrop(dragList, x - mContent3d.getX(), y
					- mContent3d.getY(), screen);
			setFolderEditMode(false);
		}
		return true;
	}

	@Override
	public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen) {
		Log.v("DRG", "DRG,3");
		// Cancelling before setting keeps a single pending close alarm, so repeated exits restart
		// the countdown.
		mFolderCloseAlarm.cancelAlarm();
		mFolderCloseAlarm.setOnAlarmListener(mCloseAlarmListener);
		mFolderCloseAlarm.setAlarm(FOLDER_CLOSE_ALARM_DURTION);

	}

	@Override
	public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen) {
		Log.v("DRG", "DRG,4");
		if (mContent3d instanceof DropTarget3D) {
			Log.v("DRG", "DRG,4");
			DropTarget3D dropTarget3D = (DropTarget3D) mContent3d;
			dropTarget3D.onDragEnter(dragList, x, y, screen);
		}
	}

	@Override
	public boolean onDragOver(ArrayList<View3D> dragList, float x, float y, int screen) {
		// The hit test uses the drag view's visual center rather than the touch point.
		View3D view3d = dragList.get(0);
		mDragViewVisualCenter = getDragViewVisualCenter(x, y, view3d.getX(),
				view3d.getY(), view3d, mDragViewVisualCenter);
		// Over the content the close alarm is cancelled, a toolbar hover is ended, and the
		// content's own result is returned for coordinates shifted into its space.
		if (checkDrageRange(mDragViewVisualCenter[0], mDragViewVisualCenter[1])) {
			mFolderCloseAlarm.cancelAlarm();
			if (mToolbarStateChange) {
				if (mToolbar instanceof DropTarget3D) {
					((DropTarget3D) mToolbar).onDragExit(dragList, x, y, screen);
				}
				mToolbarStateChange = false;
			}
			if (mContent3d instanceof DropTarget3D) {
				Log.v("DRG", "DRG,5");
				DropTarget3D dropTarget3D = (DropTarget3D) mContent3d;
				return dropTarget3D.onDragOver(dragList, x - mContent3d.getX(),
						y - mContent3d.getY(), screen);
			}
		} else {
			// Over the visible toolbar the alarm is cancelled and the hover is marked, so the next
			// move elsewhere sends the toolbar an exit.
			if (mToolbar != null && mToolbar.isVisible()
					&& mToolbar.hit(x - mToolbar.getX(), y - mToolbar.getY()) != null) {
				Log.v("DRG", "DRG,6");
				mFolderCloseAlarm.cancelAlarm();
				mToolbarStateChange = true;
				if (mToolbar instanceof DropTarget3D) {
					DropTarget3D dropTarget3D = (DropTarget3D) mToolbar;
					dropTarget3D.onDragOver(dragList, x, y, screen);
				}
				return true;
			}
			Log.v("DRG", "DRG,7");
			// Outside both, the close alarm is restarted on every move, so the folder closes only
			// once the delay passes without the drag returning to the content or toolbar.
			mFolderCloseAlarm.cancelAlarm();
			mFolderCloseAlarm.setOnAlarmListener(mCloseAlarmListener);
			mFolderCloseAlarm.setAlarm(FOLDER_CLOSE_ALARM_DURTION);
			if (mToolbarStateChange) {
				if (mToolbar instanceof DropTarget3D) {
					DropTarget3D dropTarget3D = (DropTarget3D) mToolbar;
					dropTarget3D.onDragExit(dragList, x, y, screen);
				}
				mToolbarStateChange = false;
			}
		}
		return true;
	}

	public void addReflectView(View3D view) {
		mContent3d.addReflectView(view);
	}

	private float[] getDragViewVisualCenter(float x, float y, float xOffset,
			float yOffset, View3D dragView, float[] recycle) {
		final float res[];
		if (recycle == null) {
			res = new float[2];
		} else {
			res = recycle;
		}
		float left = x + xOffset;
		float top = y + yOffset;
		res[0] = left + dragView.getWidth() / 2;
		res[1] = top + dragView.getHeight() / 2;
		return res;
	}

	@Override
	public void updateViewNewPos() {
		super.updateViewNewPos();
		// The content's icons are moved to their new positions after super updates its own.
		mContent3d.updateIconNewPos();
	}
}
