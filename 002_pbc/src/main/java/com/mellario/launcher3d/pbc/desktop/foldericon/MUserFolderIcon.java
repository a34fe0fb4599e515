/*
 * Draws a desktop folder icon as a shared background with a 2x2 preview of up to four contained
 * shortcuts, and merges dropped items into the folder. The background region is packed from the
 * current theme's bitmap by the pack callback, cached in a static field, and cleared by
 * repackBackground so the next draw looks it up again. The drag callbacks set mFolderMode, which
 * enlarges the background while a drag hovers. onDrop clears that mode, shrinks the dropped view
 * over the icon, then moves its item info into the folder and saves the folder to the database.
 */
package com.mellario.launcher3d.pbc.desktop.foldericon;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Cubic;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.desktop.Root3D;
import com.mellario.launcher3d.pbc.desktop.util.FolderViewUtil;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.theme.ThemeHelper;
import com.mellario.launcher3d.pbc.usertools.FakeViewUtils;
import com.mellario.launcher3d.pbc.util.PackerUtil;
import com.mellario.launcher3d.pbc.view.FolderIcon3D;
import com.mellario.launcher3d.pbc.view.ReflectView3D;
import com.mellario.view.View3D;

import java.util.ArrayList;

public class MUserFolderIcon extends FolderIcon3D
{
	private static final String TAG = "MUserFolderIcon";
	private static final boolean DEBUG = false;

	private static final int DRAW_ROWS = 2;

	private static final int DRAW_COLS = 2;

	private static final int DRAW_SIZE = 4;

	/**
	 * Gap in pixels between preview cells; it is also subtracted once from the icon size before
	 * that size is split into columns.
	 */
	private static final int DRAW_PADDING = 4;

	private static final String FIBG = "folder_icon_bg";

	/**
	 * Shared by every instance; null means the region is looked up again from the packer on next
	 * access.
	 */
	private static TextureRegion sBgTr;

	/**
	 * True while a drag hovers over this icon; drawIconBg scales the background by 1.2 in this
	 * mode.
	 */
	private boolean mFolderMode = false;

	public MUserFolderIcon(String name, Config.CellInfo ci)
	{
		super(name, ci);
		setIconBgTr(getFolderIconBg());
	}

	/**
	 * Only type 0 yields a callback; any other type returns null.
	 */
	public static PackerUtil.PackCallback newPCB(int type)
	{
		PackerUtil.PackCallback pcb = null;
		switch (type)
		{
		case 0:
			pcb = new MFolderIconPCB();
			break;

		default:
			pcb = null;
			break;
		}

		return pcb;
	}

	private static class MFolderIconPCB implements PackerUtil.PackCallback
	{
		public void pack()
		{
			// When the theme has no bitmap under this key, nothing is packed, so a later
			// findRegion may return null and no background is drawn.
			Bitmap b = ThemeHelper.getBitmap(Settings.getThemeName(), FIBG);
			if (b != null)
			{
				PackerUtil.packBitmap(FIBG, b);
			}
		}
	}

	public static TextureRegion getFolderIconBg()
	{
		if (sBgTr == null)
		{
			sBgTr = PackerUtil.findRegion(FIBG);
		}
		return sBgTr;
	}

	/**
	 * Swaps in the current theme's bitmap and drops the cached region so getFolderIconBg fetches
	 * the new one; if the theme has no bitmap, the old region and cache stay as they were.
	 */
	public static void repackBackground()
	{
		Bitmap b = ThemeHelper.getBitmap(Settings.getThemeName(), FIBG);
		if (b != null)
		{
			PackerUtil.replaceBitmap(FIBG, b);
			sBgTr = null;
		}
	}

	/**
	 * Linear search for the first content item whose screen field equals the slot index; returns
	 * null when no item claims that slot.
	 */
	private ShortcutInfo getShortcutInfoBySceen(FolderInfo info, int sceen)
	{
		ShortcutInfo si = null;

		for (int i = 0; i < info.contents.size(); ++i)
		{
			si = info.contents.get(i);
			if (si.screen == sceen)
			{
				return si;
			}
		}

		return null;
	}

	private void drawShortcutInfo(SpriteBatch batch, ShortcutInfo si, float x, float y, float size)
	{
		TextureRegion bgTr = getIconBgRegion(si);

		// When the fake-view path draws the icon, neither the per-item background nor the packed
		// icon region is drawn.
		final boolean fakeViewDraw = FakeViewUtils.tryFakeViewDrawIconToBuffer(si, batch, x, y, size, size);

		if (!fakeViewDraw)
		{
			if (bgTr != null)
			{
				batch.draw(bgTr, x, y, size, size);
			}

			TextureRegion tr = PackerUtil.findIconRegion(si);
			if (tr != null)
			{
				batch.draw(tr, x, y, size, size);
			}
		}
	}

	// Draws up to four sub-icons in a 2x2 grid inside the folder icon
	private void drawIconInternal(SpriteBatch batch)
	{
		ArrayList<ShortcutInfo> contents = mFolderInfo.contents;
		// At most four items are drawn; with fewer items the remaining cells stay empty.
		final int cSize = Math.min(contents.size(), DRAW_COLS * DRAW_ROWS);
		final int size = getCellInfo().getIconSize();
		final float iconScale = getIconSizeScale();
		final int iconSize = Math.round(size * iconScale);
		// Example: icon size 96 and scale 0.75 give iconSize 72 and drawSize (72 - 4) / 2 = 34,
		// and the offsets below add round(96 * 0.25 / 2) = 12 to centre the scaled icon in the
		// cell.
		final int drawSize = (iconSize - DRAW_PADDING) / DRAW_COLS;
		int left = (int) (getX() + mPaddingLeft);
		// y grows upward in the batch, so the cell's bottom is the top edge minus the top padding
		// minus one icon size.
		int bottom = (int) (getY() + getHeight() - mPaddingTop - size);

		left += Math.round(size * (1.0f - iconScale) / 2f);
		bottom += Math.round(size * (1.0f - iconScale) / 2f);

		for (int i = 0; i < cSize; ++i)
		{
			// Slot i maps to row i / 2 and column i % 2, and row 0 gets the larger dy, so slots 0
			// and 1 form the top row; with drawSize 34, slot 0 sits at (1, 39) and slot 3 at (39,
			// 1).
			float dy = (1 - i / DRAW_ROWS) * (drawSize + DRAW_PADDING) + 1.f;
			float dx = (i % DRAW_COLS) * (drawSize + DRAW_PADDING) + 1.f;
			ShortcutInfo si = contents.get(i);
			// The item at list index i is used if its screen matches i; otherwise the slot takes
			// whichever item has screen i, or stays empty if none does.
			if (si.screen != i)
			{
				si = getShortcutInfoBySceen(mFolderInfo, i);
			}
			if (si != null)
			{
				drawShortcutInfo(batch, si, left + dx, bottom + dy, drawSize);
			}
		}
	}

	protected void drawIcon(SpriteBatch batch)
	{
		if (mShowIcon && mFolderInfo.contents.size() > 0)
		{
			drawIconInternal(batch);
		}
	}

	protected void drawIconBg(SpriteBatch batch)
	{
		TextureRegion bgTr = getFolderIconBg();
		if (mShowIconBg && bgTr != null)
		{
			// Example: icon size 100 in folder mode gives bgsize 120, so the background moves 10
			// left and its top rises 10, growing evenly on all sides around the normal icon
			// square.
			float f = mFolderMode ? 1.2f : 1.f;
			int size = getCellInfo().getIconSize();
			int bgsize = (int) (size * f);
			int left = (int) (getX() + mPaddingLeft) - (bgsize - size) / 2;
			int bottom = (int) (getY() + getHeight() - mPaddingTop + (bgsize - size) / 2 - bgsize);
			batch.draw(bgTr, left, bottom, bgsize, bgsize);
		}
	}

	@Override
	protected void drawIconShadow(SpriteBatch batch)
	{
		super.drawIconShadow(batch);
	}

	private void addViewInfoToFolder(View3D v)
	{
		// Items of type 2 are treated as folders and flattened: each content item is converted to
		// a shortcut if it is an ApplicationInfo, then added, and the source folder's record is
		// deleted. Any other item is added as a single shortcut.
		ItemInfo info = (ItemInfo) v.getTag(0);
		ShortcutInfo si = null;
		if (info.itemType == 2)
		{
			FolderInfo fi = (FolderInfo) info;
			for (int i = 0; i < fi.contents.size(); i++)
			{
				ItemInfo temp = fi.contents.get(i);
				if (temp instanceof ApplicationInfo)
				{
					ApplicationInfo aInfo = (ApplicationInfo) temp;
					si = aInfo.makeShortcut();
				}
				else
				{
					si = (ShortcutInfo) temp;
				}

				addItem(si);
			}

			/*删除folder中的itemtype记录*/
			Root3D.deleteFromDB(info);

		}
		else
		{
			if (info instanceof ApplicationInfo)
			{
				ApplicationInfo aInfo = (ApplicationInfo) info;
				si = aInfo.makeShortcut();
			}
			else
			{
				si = (ShortcutInfo) info;
			}
			addItem(si);
		}

		// The dragged view is detached and disposed only after its info has been added; the folder
		// is then marked changed and saved.
		v.removeFromParent();
		v.dispose();
		FolderInfo fi = (FolderInfo) getItemInfo();
		fi.itemsChanged();
		Root3D.updateFolderItemInDataBase(fi);
	}

	private Tween getAddIconTween(View3D view3d)
	{
		view3d.setTransformEnable(true);
		// Shrinks the view to 0.4 scale over 0.3 seconds with a cubic ease-in.
		Tween tween = view3d.obtainTween(View3D.TA.SCALE_XYZ, Cubic.IN, 0.3f, 0.4f, 0.4f);

		return tween;
	}

	@Override
	public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen)
	{
		boolean result = true;
		// Every drop ends the hover state, so the background goes back to normal size.
		mFolderMode = false;
		if (dragList != null && dragList.size() != 0)
		{
			final View3D v = dragList.get(0);
			ItemInfo info = (ItemInfo) v.getTag(0);
			// Only item types 0, 1 and 2 are merged; other types are logged and the method still
			// returns true, while a null or empty drag list returns false.
			if (info != null && (info.itemType == 1 || info.itemType == 0 || info.itemType == 2))
			{
				Tween tween = getAddIconTween(v);
				if (tween != null)
				{
					// The view is moved onto the root and placed at this icon's position in parent
					// coordinates, so the shrink plays over the folder before the merge.
					Root3D.getInstance().addView(v);
					Vector2 parentCoords = new Vector2();
					toParentCoordinates(parentCoords);

					v.setPosition(parentCoords.x, parentCoords.y);
					TweenCallback callback = new TweenCallback() {
						public void onEvent(int type, BaseTween<?> source)
						{
							switch (type)
							{
							// The merge runs on event type 4 for the view this tween animates, so
							// it happens at most once per tween.
							case TweenCallback.END:
								clearTween();
								{
									if (v != null)
									{
										addViewInfoToFolder(v);
									}
								}
								break;

							default:
								break;
							}
						}
					};
					tween.setCallback(callback);
					v.startTween(tween);

				}
				else
				{
					// Without a tween the merge happens at once.
					addViewInfoToFolder(v);
				}
			}
			else
			{
				if (info != null)
					Log.i("NewFolder", "don't create folder itemtype:" + info.itemType);
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	@Override
	public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen)
	{
		mFolderMode = true;
		super.onDragEnter(dragList, x, y, screen);
	}

	@Override
	public boolean onDragOver(ArrayList<View3D> dragList, float x, float y, int screen)
	{
		if (!mFolderMode)
		{
			mFolderMode = true;
		}
		return super.onDragOver(dragList, x, y, screen);
	}

	@Override
	public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen)
	{
		mFolderMode = false;
		super.onDragExit(dragList, x, y, screen);
	}

	/**
	 * Create reflection view of this view.
	 */
	@Override
	public ReflectView3D createReflectView()
	{
		// copy self;
		//
		FolderInfo sourceInfo = (FolderInfo) getItemInfo();
		// The reflection gets a new FolderInfo built from this folder's info.
		FolderInfo newInfo = new FolderInfo(sourceInfo);

		MUserFolderIcon icon3D = FolderViewUtil.createFolderIconView3D(newInfo, this.getCellInfo());
		icon3D.setOrigin(getOriginX(), getOriginY());
		icon3D.setX(getX());
		icon3D.setY(getY());
		float alpha = 0.2f;
		// Alpha 0.2 on every channel dims the copy.
		icon3D.setColor(alpha, alpha, alpha, alpha);
		ItemInfo _info = icon3D.getItemInfo();
		if (_info != null)
		{
			// The reflection's info is given id -1L, so it does not carry the source item's id.
			_info.id = -1L;
		}

		return icon3D;
	}

	/**
	 * True when any content item's intent names the given component; a null component, a null
	 * folder info, and items without an intent or component never match.
	 */
	public boolean contains(ComponentName cmp)
	{
		if (cmp == null)
		{
			return false;
		}

		if (mFolderInfo == null)
		{
			return false;
		}

		if (mFolderInfo.contents.size() > 0)
		{
			for (int j = 0; j < mFolderInfo.contents.size(); j++)
			{
				ShortcutInfo iteInfo = mFolderInfo.contents.get(j);
				Intent intent = iteInfo.intent;
				if (intent != null)
				{
					ComponentName tmp = intent.getComponent();
					if (tmp != null && tmp.equals(cmp))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

}
