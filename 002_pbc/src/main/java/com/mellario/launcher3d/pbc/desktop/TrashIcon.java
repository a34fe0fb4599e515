/*
 * A drop target that draws a delete-zone frame sequence or, in dismiss-folder mode, a
 * dismiss-folder frame followed by a text label. Static pack and repackIcon register the frames in
 * PackerUtil under an indexed name prefix. They also set the static counts sCount and sDfCount,
 * which every instance uses when it looks up regions in initTrashIcon and onThemeChanged. Drag
 * enter and exit start a frame animation that onDraw steps one frame per draw. A drop deletes,
 * uninstalls, disbands or removes whatever was dragged, depending on its tag.
 */
package com.mellario.launcher3d.pbc.desktop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.BitmapRect;
import com.mellario.launcher3d.pbc.IconCache;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.style.miui.FirmApplication;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.theme.ThemeHelper;
import com.mellario.launcher3d.pbc.theme.ThemeInterface;
import com.mellario.launcher3d.pbc.util.PackerUtil;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.view.View3D;
import com.mellario.view.config.View3DConfiguration;
import com.mellario.widget.drag.DropTarget3D;

import java.util.ArrayList;

public class TrashIcon extends View3D implements DropTarget3D , ThemeInterface{
	/**
	 * Region name prefix: frame i is registered as this prefix followed by i, so "delete_zone_0"
	 * is the first frame.
	 */
	private static final String DZNAME = "delete_zone_";
	/**
	 * Default frames from the style resources; their count also fixes the length of mDeleteZone.
	 */
	private static final int[] rids = {R.drawable.delete_zone_t0,R.drawable.delete_zone_t1,R.drawable.delete_zone_t2,R.drawable.delete_zone_t3,R.drawable.delete_zone_t4,R.drawable.delete_zone_t5};
	/**
	 * Number of usable delete-zone frames, rewritten by pack and repackIcon; onDraw treats sCount
	 * - 1 as the focused, last frame.
	 */
	private static int sCount = rids.length;
	private TextureRegion[] mDeleteZone;
	private static final String DFNAME = "dismiss_folder_";
	private static final int[] rifds = {R.drawable.dismiss_folder_01,R.drawable.dismiss_folder_02,R.drawable.dismiss_folder_03,R.drawable.dismiss_folder_04,R.drawable.dismiss_folder_05,R.drawable.dismiss_folder_06};
	private static int sDfCount = rifds.length;
	private TextureRegion[] mDismissFolder;
	/**
	 * Texture holding the rendered dismiss-folder label, drawn to the right of the dismiss-folder
	 * frame.
	 */
	private TextureRegion mDismissFoderString;
	/**
	 * Chooses which frame set onDraw uses and which count bounds the animation.
	 */
	private boolean mShowDisFolder = false;
	private View3DConfiguration mdismissconfig = new View3DConfiguration();
	/**
	 * True while a drag is over the icon; it decides whether the animation runs forward or
	 * backward.
	 */
	private boolean mFocus = false;
	private boolean mIsAnimate = false;
	/**
	 * Frame shown while mIsAnimate is true; it stays within 0 to the active count minus one.
	 */
	private int mCureentIndex = 0;
	public TrashIcon(String tag) {
		super(tag);
		initTrashIcon();
	}
	
	/**
	 * Registers the defaults first, then overwrites them by index when the theme supplies ids. If
	 * a theme gives 4 ids and all 4 are replaced, sCount becomes 4, so instances read only frames
	 * 0 to 3.
	 */
	public static void pack(){
		Resources styleResources = LauncherApplication.getInstance().getStyleResources();
		Resources themeResources=LauncherApplication.getInstance().getThemeResources();
		int[] deletezoneIDS = ThemeHelper.getDeleteZoneIds(Settings.getThemeName());
		int[] trdismisFolderIDS=ThemeHelper.getDismisFolderIds(Settings.getThemeName());
		
		//delete zone未定制，载入style中默认资源
		for(int i = 0; i < sCount; ++i) {
            PackerUtil.packResource(DZNAME + i, styleResources,rids[i]); 
        }
		//delete zone有定制
		if(deletezoneIDS.length>0&&deletezoneIDS[0]>0){
			// The count is rebuilt from the replacements that returned a rect, rather than taken
			// from the id array length.
			sCount = 0;
			int size = deletezoneIDS.length; 
			for (int i = 0; i < size; ++i) {
				BitmapRect brect=PackerUtil.replaceResource(DZNAME+i, themeResources,deletezoneIDS[i]);
				if(brect!=null){
					sCount++;
				}
			}
		}
		
		//dismiss folder未定制,加载style中默认资源
		for(int i = 0; i < sDfCount; ++i) {
            PackerUtil.packResource(DFNAME + i, styleResources,rifds[i]); 
        }
		//dismiss folder定制
		if(trdismisFolderIDS.length>0&&trdismisFolderIDS[0]>0){
			sDfCount = 0;
			int size = trdismisFolderIDS.length; 
			for (int i = 0; i < size; ++i) {
				BitmapRect brect=PackerUtil.replaceResource(DFNAME+i, themeResources,trdismisFolderIDS[i]);
				if(brect!=null){
					sDfCount++;
				}
			}
		}	
	}
	
	public void setShowDismissFolder(boolean dismissfolder){
		mShowDisFolder = dismissfolder;
	}
	
	//初始化dismiss folder相关文本贴图
	private void initDismissFolderTexture(){
		// Disposes the earlier label texture before a new one is created, so repeated calls do not
		// keep old textures alive.
		if(mDismissFoderString != null) {
			mDismissFoderString.getTexture().dispose();
		}
		Resources styleResources= LauncherApplication.getInstance().getStyleResources();
		String desString = styleResources.getString(R.string.dismissfoder);
		mdismissconfig.textSize = styleResources.getDimensionPixelSize(R.dimen.tool_bar_title_font_size);
		mdismissconfig.textColor=Color.WHITE;
		mdismissconfig.textContent =desString;
		// The label is rendered white in the default bold typeface onto an ARGB_8888 bitmap and
		// wrapped as a region.
		mDismissFoderString=TextureRegionUtil.createTextureRegionWithText(Bitmap.Config.ARGB_8888, mdismissconfig, Typeface.DEFAULT_BOLD);
	}
	private void initTrashIcon() {
		// The array has room for all default frames, but only the first sCount slots are filled;
		// the slots past the count stay null.
		mDeleteZone= new TextureRegion[rids.length];
		for (int i = 0; i < sCount; ++i) {
			mDeleteZone[i] = PackerUtil.findRegion(DZNAME + i);
		}
		mDismissFolder = new TextureRegion[rifds.length];
		for(int i=0; i<sDfCount; ++i){
			mDismissFolder[i] = PackerUtil.findRegion(DFNAME+i);
		}
		initDismissFolderTexture();
	}

	@Override
	public boolean onDrop(ArrayList<View3D> dragView, float x, float y,
			int xOffset) {
		// A null or empty drag list returns false without touching focus or the animation.
		if(dragView == null || dragView.size() == 0){
			return false;
		}
		boolean dropRet = false;
		View3D dragView3D=dragView.get(0);
		// Tag 0 holds the item's model; when it is null, the only case handled is a dragged page
		// (CellLayout3D).
		ItemInfo ii = (ItemInfo) dragView3D.getTag(0);
		if (ii != null) {
			if (ii.itemType == 1) {
				// A shortcut that FirmApplication accepts gets an uninstall request after 500 ms
				// and returns false; the view is not removed here.
				if (ii instanceof ShortcutInfo && FirmApplication.isFirmApplication((ShortcutInfo)ii)) {
					ShortcutInfo si = (ShortcutInfo) ii;
					SendMsgToAndroid.uninstallAPP(si, 500L);
					mFocus = false;
					stopAllAnimations();
					return dropRet;
				}
				// A widget view is unbound, removed from its cell layout and deleted from the DB,
				// then falls through to the common end that returns true.
				if(dragView3D instanceof MWidgetView3D){
					LauncherAppWidgetInfo lawi =(LauncherAppWidgetInfo)ii;
					SendMsgToAndroid.unbindWidget(lawi.appWidgetId);
					SendMsgToAndroid.removeInCellLayout(lawi.hostView,lawi.screen);
					dragView3D.removeFromParent();
					Root3D.deleteFromDB(ii);
				}else{
					dragView.get(0).removeFromParent();
					Root3D.deleteFromDB(ii);
					dropRet = true;
					mFocus = false;
					stopAllAnimations();
					return dropRet;
				}
			}
			else if(ii.itemType == 0){
				// Type 0 is handled as a ShortcutInfo uninstall, and the drop returns false.
				ShortcutInfo si = (ShortcutInfo) ii;
				SendMsgToAndroid.uninstallAPP(si, 500L);
				mFocus = false;
				stopAllAnimations();
				return dropRet;
			} else if (ii.itemType == 2) {
				// A type-2 drop hands the FolderInfo to Root3D to disband onto the workspace, then
				// detaches the dragged view.
				Root3D.getInstance().disbandFolderItemToWorkSpace((FolderInfo)ii);
				dragView.get(0).removeFromParent();
			}else if (ii.itemType == 4) {
				if(dragView3D instanceof MWidgetView3D){
					LauncherAppWidgetInfo lawi =(LauncherAppWidgetInfo)ii;
					SendMsgToAndroid.unbindWidget(lawi.appWidgetId);
					SendMsgToAndroid.removeInCellLayout(lawi.hostView,lawi.screen);
				}
				dragView.get(0).removeFromParent();
				Root3D.deleteFromDB(ii);
			}
		} else if(dragView3D instanceof CellLayout3D){
			// The page's parent is cast to Workspace3D, which removes the page and updates the DB.
			Workspace3D ws3d = (Workspace3D)dragView3D.getParent();
			ws3d.removeCellLayoutAndUpdateDB((CellLayout3D)dragView3D);
		}
		mFocus = false;
		stopAllAnimations();
		return true;
	}
	
	public void clearState(){
		mFocus = false;
		stopAllAnimations();
	}

	@Override
	protected void onDraw(SpriteBatch batch, float parentAlpha, boolean transform) {
		// The frame index r is the animated index while animating; otherwise it is the last frame
		// when focused and frame 0 when not.
		int r = 0;
		int x = 0;
		int y = 0;
		TextureRegion tmp = null;
		if(!mShowDisFolder){
			if (mIsAnimate) {
				r = mCureentIndex;
			} else {
				if (mFocus)
					r = sCount -1;
				else 
					r = 0;
			}
			// The frame is centred in the view. With a width of 100 and a region width of 60, x is
			// getX() + 20.
			x = (int) (getX() + (getWidth() - mDeleteZone[r]
					.getRegionWidth()) / 2);
			y = (int) (getY() + (getHeight() - mDeleteZone[r]
					.getRegionHeight()) / 2);
			tmp = mDeleteZone[r];
		}else{
			if (mIsAnimate) {
				r = mCureentIndex;
			} else {
				if (mFocus) {
					r = sDfCount -1;
				} else {
					r = 0;
				}
			}
			int tw = 0;
			if(mDismissFoderString != null){
				tw = mDismissFoderString.getRegionWidth();
			}
			// The frame and label are centred as a pair. With a width of 200, a 40 px frame and a
			// 100 px label, the frame starts at offset 30 and the label at 70.
			x = (int) (getX() + (getWidth() - mDismissFolder[r].getRegionWidth()-tw) / 2);
			y = (int) (getY() + (getHeight() - mDismissFolder[r].getRegionHeight())/ 2);
			tmp = mDismissFolder[r];
		}
		
		batch.draw(tmp, x, y);
		if(mShowDisFolder){
			if(mDismissFoderString != null){
				y = (int)(getY() + (getHeight() - mDismissFoderString.getRegionHeight()) / 2);
				x += mDismissFolder[r].getRegionWidth();
				batch.draw(mDismissFoderString, x, y);
			}
		}
		// Each draw advances one frame and calls invalidate to ask for the next draw. With sCount
		// 6 and focus, frames 0 to 4 are drawn while animating; the index then clamps at 5, the
		// animation stops, and frame 5 stays.
		if(mIsAnimate){
			if(mFocus){
				mCureentIndex++;
				if(!mShowDisFolder){
					if(mCureentIndex >= sCount - 1) {
						mCureentIndex = sCount - 1;
						mIsAnimate = false;
					}	
				}else{
					if(mCureentIndex >= sDfCount -1){
						mCureentIndex =sDfCount -1;
						mIsAnimate = false;
					}
				}
				
			}else{
				mCureentIndex--;
				if(mCureentIndex <= 0) {
					mCureentIndex = 0;
					mIsAnimate = false;
				}
			}
			invalidate();
		}
	}

	@Override
	public boolean onDragOver(ArrayList<View3D> dragView, float x, float y,
			int xOffset) {
		// Only sets focus, so the animation already under way is not restarted.
		mFocus = true;
		return true;
	}

	@Override
	public void onDragEnter(ArrayList<View3D> dragView, float x, float y,
			int xOffset) {
		mFocus = true;
		// Focus is set before the animation starts, so startAllAnimations begins at frame 0 and
		// runs forward.
		startAllAnimations();
	}

	@Override
	public void onDragExit(ArrayList<View3D> dragView, float x, float y,
			int xOffset) {
		mFocus = false;
		// Clearing focus first makes the animation start from the last frame and run back to 0.
		startAllAnimations();
	}
	
	public void stopAllAnimations() {
		mIsAnimate = false;
		invalidate();
	}
	
	/**
	 * The start index is the end opposite the target: 0 when gaining focus, and the last frame of
	 * the active set when losing it.
	 */
	public void startAllAnimations() {
		mIsAnimate = true;
		if (mFocus) {
			mCureentIndex = 0;
		} else {
			if(!mShowDisFolder){
				mCureentIndex = sCount - 1;
			}else{
				mCureentIndex = sDfCount - 1;
			}
		}
		
		invalidate();
	}
	/**
	 * Unlike pack, both branches call replaceResource, so reverting to the defaults also recounts
	 * them from the style resources.
	 */
	public static void repackIcon(){
		int[] deletezoneIDS = ThemeHelper.getDeleteZoneIds(Settings.getThemeName());
		int[] trdismisFolderIDS=ThemeHelper.getDismisFolderIds(Settings.getThemeName());
		if(deletezoneIDS.length>0&&deletezoneIDS[0]>0){
			sCount = 0;
			Resources res = LauncherApplication.getInstance().getThemeResources();
			int size = deletezoneIDS.length; 
			for (int i = 0; i < size; ++i) {
				BitmapRect brect=PackerUtil.replaceResource(DZNAME+i, res, deletezoneIDS[i]);
				if(brect!=null){
					sCount++;
				}
			}
		}else{
			sCount = 0;
			Resources res = LauncherApplication.getInstance().getStyleResources();
			int size = rids.length; 
			for (int i = 0; i < size; ++i) {
				BitmapRect brect=PackerUtil.replaceResource(DZNAME+i, res,rids[i]);
				if(brect!=null){
					sCount++;
				}
			}
		}
		
		if(trdismisFolderIDS.length>0&&trdismisFolderIDS[0]>0){
			sDfCount = 0;
			Resources res = LauncherApplication.getInstance().getThemeResources();
			int size = trdismisFolderIDS.length; 
			for (int i = 0; i < size; ++i) {
				BitmapRect brect=PackerUtil.replaceResource(DFNAME+i, res, trdismisFolderIDS[i]);
				if(brect!=null){
					sDfCount++;
				}
			}
		}else{
			sDfCount = 0;
			Resources res = LauncherApplication.getInstance().getStyleResources();
			int size = rifds.length; 
			for (int i = 0; i < size; ++i) {
				BitmapRect brect=PackerUtil.replaceResource(DFNAME+i, res, rifds[i]);
				if(brect!=null){
					sDfCount++;
				}
			}
		}
	}
	
	/**
	 * Reloads only up to the static counts, so repackIcon must run first for the new counts to
	 * apply. The label texture is not rebuilt here.
	 */
	@Override
	public void onThemeChanged(String themePkgName, IconCache iconCache) {
		int size = 0;
		if (mDeleteZone != null) {
			size = sCount;
			for (int i = 0; i < size; ++i) {
				mDeleteZone[i] = PackerUtil.findRegion(DZNAME + i);
			}
		}
		if(mDismissFolder != null){
			size = sDfCount;
			for(int i = 0; i < size; ++i){
				mDismissFolder[i] = PackerUtil.findRegion(DFNAME+i);
			}
		}
	}
}
