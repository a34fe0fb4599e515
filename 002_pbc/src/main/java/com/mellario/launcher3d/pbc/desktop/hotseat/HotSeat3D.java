/*
 * Dock bar group that builds an HsDockGroup child and passes binding, restore and package-removal
 * work to it. For enter, over and drop, the drag callbacks first skip null or empty lists and
 * widget drags. They then pass the event to child drop targets that are visible and under the
 * pointer, with the point converted into this group's space and screen -1. As a drag source it
 * collects the dragged views in mDragLists and, when a drop fails, puts a view back into its dock
 * slot. Show and hide tweens slide it between y 0 and minus its height, and repackIcon and
 * onThemeChanged walk the dock grid to refresh icons.
 */
package com.mellario.launcher3d.pbc.desktop.hotseat;

import android.content.ComponentName;
import android.content.Intent;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Quart;

import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.IconCache;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.desktop.MWidgetView3D;
import com.mellario.launcher3d.pbc.desktop.previewmenu.ActionViewGroup3D;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.theme.ThemeInterface;
import com.mellario.launcher3d.pbc.util.PackerUtil;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.view.View3D;
import com.mellario.widget.drag.DragSource3D;
import com.mellario.widget.drag.DropTarget3D;

import java.util.ArrayList;

public class HotSeat3D extends ActionViewGroup3D implements DragSource3D, DropTarget3D, ThemeInterface
{
	/**
	 * Created in buildElements, which init runs from the constructor; most public methods delegate
	 * to it.
	 */
	private HsDockGroup mDockGroup;

	/**
	 * Views added through MSG_ADD_DRAGLIST; getDragList returns this same list, and nothing in
	 * this class clears it.
	 */
	private ArrayList<View3D> mDragLists = new ArrayList<View3D>();

	public static final String TAG = "HotSeat3D";

	public HotSeat3D(String name)
	{
		super(name);
		init();
	}

	private void init()
	{
		// Pins the group at x 0 and y 0, the same y the show tween slides to, with its height
		// taken from the dock bar config.
		setPosition(0, 0, getZ());
		setSize(getWidth(), Config.DockbarConfig.sDockbarHeight);
		buildElements();
	}

	private void buildElements()
	{
		mDockGroup = new HsDockGroup("DockGroup", getWidth(), getHeight());
		addView(mDockGroup);
	}

	public void addbackToOriginalPosition(View3D v, int pos)
	{
		mDockGroup.addbackToOriginalPosition(v, pos);
	}

	@Override
	public boolean onCtrlEvent(View3D view, int action)
	{
		boolean result = true;
		switch (action)
		{
		// Records the view for the drag, copies its tag onto this group, and reports action MSG_START_DRAG
		// to the parent with this group as the source; every other action is forwarded unchanged.
		case DragSource3D.MSG_ADD_DRAGLIST:
			mDragLists.add(view);
			Object tag = view.getTag();
			setTag(tag);

			result = mParent.onCtrlEvent(this, DragSource3D.MSG_START_DRAG);
			break;
		default:

			result = mParent.onCtrlEvent(view, action);
			break;
		}

		return result;
	}

	public void bindItems(ArrayList<ItemInfo> items)
	{
		mDockGroup.bindItems(items);
	}

	public void bindItem(final ItemInfo item)
	{
		mDockGroup.bindItem(item);
	}

	@Override
	public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen)
	{
		boolean result = false;

		// Children are tried in index order, and the first that accepts ends the loop, so later
		// overlapping targets never see the drop.
		if (dragList == null || dragList.size() <= 0)
		{
			return false;
		}

		if (dragList.get(0) instanceof MWidgetView3D)
		{
			return false;
		}

		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View3D child = getChildAt(i);

			if (child instanceof DropTarget3D)
			{
				DropTarget3D target = (DropTarget3D) child;
				mPoint.x = x;
				mPoint.y = y;
				// mPoint is shared across children and reset from x and y on each pass because
				// parentToLocalCoordinates converts it in place.
				parentToLocalCoordinates(mPoint);
				// The hit test uses the x and y as passed in, while the target receives the
				// converted point.
				if (!target.pointerInAbs(x, y) || !((View3D) target).isVisible())
					continue;
				result = target.onDrop(dragList, mPoint.x, mPoint.y, -1);
				if (result)
				{
					break;
				}
			}
		}

		return result;
	}

	@Override
	public boolean onDragOver(ArrayList<View3D> dragList, float x, float y, int screen)
	{
		boolean result = false;
		if (dragList == null || dragList.size() <= 0)
		{
			return false;
		}

		if (dragList.get(0) instanceof MWidgetView3D)
		{
			return false;
		}

		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View3D child = getChildAt(i);

			if (child instanceof DropTarget3D)
			{
				DropTarget3D target = (DropTarget3D) child;
				mPoint.x = x;
				mPoint.y = y;
				parentToLocalCoordinates(mPoint);
				if (!target.pointerInAbs(x, y) || !((View3D) target).isVisible())
					continue;
				// Same dispatch as onDrop; the return tells the caller whether some child handled
				// the hover.
				result = target.onDragOver(dragList, mPoint.x, mPoint.y, -1);
				if (result)
				{
					break;
				}
			}
		}

		return result;
	}

	@Override
	public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen)
	{
		if (dragList == null || dragList.size() <= 0)
		{
			return;
		}

		if (dragList.get(0) instanceof MWidgetView3D)
		{
			return;
		}

		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View3D child = getChildAt(i);

			if (child instanceof DropTarget3D)
			{
				DropTarget3D target = (DropTarget3D) child;
				mPoint.x = x;
				mPoint.y = y;
				parentToLocalCoordinates(mPoint);
				if (!target.pointerInAbs(x, y) || !((View3D) target).isVisible())
					continue;
				// Unlike drop and over, enter reaches every child target that passes the checks,
				// not just the first.
				target.onDragEnter(dragList, mPoint.x, mPoint.y, -1);
			}
		}
	}

	@Override
	public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen)
	{
		if (dragList == null || dragList.size() <= 0)
		{
			return;
		}

		if (dragList.get(0) instanceof MWidgetView3D)
		{
			return;
		}

		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View3D child = getChildAt(i);

			if (child instanceof DropTarget3D)
			{
				DropTarget3D target = (DropTarget3D) child;
				mPoint.x = x;
				mPoint.y = y;
				parentToLocalCoordinates(mPoint);
				// Exit checks only visibility, not the pointer, so children hovered earlier still
				// get the exit after the pointer has left them.
				if (!((View3D) target).isVisible())
					continue;
				target.onDragExit(dragList, mPoint.x, mPoint.y, -1);
			}
		}
	}

	@Override
	public ArrayList<View3D> getDragList()
	{
		return mDragLists;
	}

	private void dropListBacktoOrig(View3D dragvewView3d)
	{
		if (dragvewView3d != null)
		{
			ItemInfo itemInfo = (ItemInfo) dragvewView3d.getTag(0);
			// Only views whose item container is -101L are put back into the dock, at the slot
			// held in screen; other views are left where they are.
			if (itemInfo.container == -101L)
			{
				Vector2 inout = new Vector2();
				// Converting to parent coordinates first keeps the view at the same on-screen
				// place while it is re-added.
				dragvewView3d.toParentCoordinates(inout);
				dragvewView3d.setX(inout.x);
				dragvewView3d.setY(inout.y);
				addbackToOriginalPosition(dragvewView3d, itemInfo.screen);
			}

		}
	}

	@Override
	public void onDropCompleted(View3D view, boolean successful)
	{
		if (!successful)
		{
			dropListBacktoOrig(view);
		}
	}

	@Override
	protected BaseTween<?> createShowTween()
	{
		Tween t = obtainTween(View3D.TA.POS_XYZ, Quart.OUT, mAnimationDuration, getX(), 0.f, getZ());
		return t;
	}

	@Override
	protected BaseTween<?> createHideTween()
	{
		// Slides down by its own height to y = -height, keeping x and z.
		Tween t = obtainTween(View3D.TA.POS_XYZ, Quart.OUT, mAnimationDuration, getX(), -getHeight(), getZ());
		return t;
	}

	public void repackIcon()
	{
		// Icons are reached only through the first child, if it is an HsDockGroup, and that
		// group's first child, if it is an HsDockGridView; any other layout leaves every icon
		// untouched.
		int itemCount = getChildCount();

		IconCache iconCache = LauncherApplication.getInstance().getIconCache();
		if (itemCount > 0)
		{
			View3D child = getChildAt(0);
			if (child instanceof HsDockGroup)
			{
				HsDockGroup hsDock = (HsDockGroup) child;
				hsDock.getChildCount();

				View3D cellLayout = hsDock.getChildAt(0);
				if (cellLayout instanceof HsDockGridView)
				{
					HsDockGridView cellLayout3d = (HsDockGridView) cellLayout;

					itemCount = cellLayout3d.getChildCount();

					for (int i = 0; i < itemCount; i++)
					{
						View3D v = cellLayout3d.getChildAt(i);
						if (v instanceof IconView3D)
						{
							IconView3D iconView = (IconView3D) v;
							ItemInfo itemInfo = iconView.getItemInfo();
							if (itemInfo instanceof ApplicationInfo)
							{
								Intent intent = ((ApplicationInfo) itemInfo).intent;

								// Application items with a null intent are skipped.
								if (intent != null)
								{
									ComponentName component = intent.getComponent();
									iconCache.remove(component);
									iconCache.updateIcon(itemInfo, intent);
								}
							}
							else if (itemInfo instanceof ShortcutInfo)
							{
								Intent intent = ((ShortcutInfo) itemInfo).intent;
								ComponentName component = ((ShortcutInfo) itemInfo).intent.getComponent();
								if (component != null)
								{
									iconCache.remove(component);
									iconCache.updateIcon(itemInfo, intent);
								}
							}
							else if (itemInfo instanceof FolderInfo)
							{
								ArrayList<ShortcutInfo> contents = ((FolderInfo) itemInfo).contents;
								int size = contents.size();
								for (int k = 0; k < size; ++k)
								{
									ShortcutInfo si = contents.get(k);
									// Every shortcut inside a dock folder gets the same
									// remove-and-update pair, and the folder is then marked
									// changed.
									iconCache.remove(si.intent.getComponent());
									iconCache.updateIcon(si, si.intent);
								}
								((FolderInfo) itemInfo).itemsChanged();
							}
						}
					}

				}
			}
		}

	}

	public void onThemeChanged(String themePackage, IconCache iconCache)
	{
		int itemCount = getChildCount();
		if (itemCount > 0)
		{
			View3D child = getChildAt(0);
			if (child instanceof HsDockGroup)
			{
				HsDockGroup hsDock = (HsDockGroup) child;
				hsDock.getChildCount();

				View3D cellLayout = hsDock.getChildAt(0);
				if (cellLayout instanceof HsDockGridView)
				{
					HsDockGridView cellLayout3d = (HsDockGridView) cellLayout;

					itemCount = cellLayout3d.getChildCount();

					for (int i = 0; i < itemCount; i++)
					{
						View3D v = cellLayout3d.getChildAt(i);
						if (v instanceof IconView3D)
						{
							IconView3D iconView = (IconView3D) v;
							// Only application and shortcut icons get a new icon region and
							// background visibility; folder icons are not touched here.
							ItemInfo itemInfo = iconView.getItemInfo();
							if (itemInfo instanceof ApplicationInfo)
							{
								iconView.setIconBgVisible(itemInfo.requiresBg);
								// When the item needs no background, the background region is
								// cleared as well as hidden.
								if (!itemInfo.requiresBg)
								{
									iconView.setIconBgTr(null);
								}
								iconView.setIconTr(PackerUtil.findIconRegion((ApplicationInfo) itemInfo));

							}
							else if (itemInfo instanceof ShortcutInfo)
							{
								iconView.setIconBgVisible(itemInfo.requiresBg);
								if (!itemInfo.requiresBg)
								{
									iconView.setIconBgTr(null);
								}
								iconView.setIconTr(PackerUtil.findIconRegion((ShortcutInfo) itemInfo));
							}
						}
					}

				}
			}
		}

	}

	public void checkError()
	{
		mDockGroup.checkError();

	}

	public void removePackage(ArrayList<String> packageLists)
	{
		mDockGroup.removePackage(packageLists);
	}

}
