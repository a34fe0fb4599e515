/*
 * Builds libgdx textures, texture regions and nine-patches from Android sources: solid colours,
 * text drawn with a Paint, app resources, assets, drawables and bitmaps. Most paths first render
 * or decode into an Android Bitmap, wrap it in a BitmapTexture, set linear min and mag filtering,
 * and wrap that texture in a TextureRegion that covers all of it. The resource helpers chain:
 * createTextureRegionFromRes goes through createTextureFromRes, then createBitmapTextureFromRes,
 * then createBitmapFromRes, which reads from the application's style resources. None of these
 * methods dispose the textures they return.
 */
package com.mellario.launcher3d.pbc.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;
import com.mellario.view.config.View3DConfiguration;

public class TextureRegionUtil {
	/**
	 * Fills a new w×h bitmap of the given config with one colour; drawColor covers every pixel, so
	 * the resulting region is uniform.
	 */
	public static TextureRegion createTextureRegionWithColor(int w, int h, int color,
			Config config) {
		Bitmap b = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas();
		canvas.setBitmap(b);
		canvas.drawColor(color);

		BitmapTexture t = new BitmapTexture(b, true);
		t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		TextureRegion tr = new TextureRegion(t);

		return tr;
	}
	
	/**
	 * Centres tc.textContent in a fixed w×h bitmap. The horizontal offset uses the tight text
	 * bounds and integer division. The vertical offset uses the font's ascent-to-descent height,
	 * then subtracts ascent (which is negative) to turn the top edge into a baseline. Example:
	 * h=100, ascent=-30 and descent=10 give tH=40 and y=(100-40)/2+30=60.
	 */
	public static TextureRegion createTextureRegionWithText(int w, int h, Config config, View3DConfiguration tc) {
		int color = tc.textColor;
		int size = tc.textSize;
		String text = tc.textContent;
		Typeface tf = Typeface.DEFAULT;
		Rect bounds = new Rect();
		Canvas canvas = new Canvas();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap b = Bitmap.createBitmap(w, h, config);
		canvas.setBitmap(b);
		paint.setTypeface(tf);
		paint.setColor(color);
		paint.setTextSize(size);
		paint.getTextBounds(text, 0, text.length(), bounds);
		FontMetrics fm = paint.getFontMetrics();
		float tH = fm.descent - fm.ascent;
		// If the text is wider than w, x goes negative and both ends are clipped by the bitmap
		// edges.
		float x = (w - bounds.width()) / 2;
		float y = (int) ((h - tH) / 2 - fm.ascent);
		canvas.drawText(text, x, y, paint);

		BitmapTexture t = new BitmapTexture(b, true);
		t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		TextureRegion tr = new TextureRegion(t);

		return tr;
	}

	/**
	 * Same as the three-argument form, using the default typeface.
	 */
	public static TextureRegion createTextureRegionWithText(Config config,
			View3DConfiguration tc) {
		return createTextureRegionWithText(config,tc,Typeface.DEFAULT);
	}
	
	/**
	 * Sizes the bitmap to the text itself rather than to a caller-chosen box. Width comes from
	 * measureText and height from fm.bottom - fm.top, which spans the font's full extent and
	 * leaves room for any glyph. Both are truncated to int before they are passed to
	 * BaseTextUtil.createTextBitmap.
	 */
	public static TextureRegion createTextureRegionWithText(Config config,
			View3DConfiguration tc, Typeface tf) {
		int color = tc.textColor;
		int size = tc.textSize;
		String text = tc.textContent;
		TextPaint tp = new TextPaint();
		tp.setAntiAlias(true);
		tp.setColor(color);
		tp.setTextSize(size);
		tp.setTypeface(tf);
		FontMetrics fm = tp.getFontMetrics();
		int textWidth = (int)tp.measureText(text);
		int textHeight = (int)(fm.bottom - fm.top);
		
		Bitmap textBitmap = BaseTextUtil.createTextBitmap(text, 1, color, size,  
				false, tf, null, TextUtils.TruncateAt.END, 0, textWidth, textHeight,
				0f, 0f ,0, 0);
		BitmapTexture t = new BitmapTexture(textBitmap);
		t.setFilter(TextureFilter.Linear,TextureFilter.Linear);
		TextureRegion tr = new TextureRegion(t);

		return tr;
	}

	/**
	 * Bitmap from android resource
	 */
	public static Bitmap createBitmapFromRes(int resid) {
		// Decoding goes through the style resources held by LauncherApplication, so resid must be
		// valid for that Resources object; BitmapFactory returns null when the data cannot be
		// decoded.
		Resources res = LauncherApplication.getInstance().getStyleResources();
		return BitmapFactory.decodeResource(res, resid);
	}
	
	public static Bitmap createBitmapFromDrawable(Drawable dw){
		// Only a BitmapDrawable is accepted; any other Drawable throws ClassCastException here.
		BitmapDrawable bmdraw = (BitmapDrawable)dw;
		Bitmap btmNew = Bitmap.createBitmap(bmdraw.getBitmap());
		return btmNew;
	}

	public static BitmapTexture createBitmapTextureFromRes(int resid) {
		BitmapTexture t = new BitmapTexture(TextureRegionUtil.createBitmapFromRes(resid), true);
		t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		return t;
	}
	
	/**
	 * Returns the BitmapTexture built from the resource, typed as a plain Texture.
	 */
	public static Texture createTextureFromRes(int resid){
		Texture t = TextureRegionUtil.createBitmapTextureFromRes(resid);
		t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		return t;
	}

	// get TextureRegion from Android resource
	public static TextureRegion createTextureRegionFromRes(int resid) {
		Texture t = TextureRegionUtil.createTextureFromRes(resid);
		t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		TextureRegion tr = new TextureRegion(t);
		return tr;
	}

	// libgdx Assets Image
	public static TextureRegion createTextureRegionFromAsset(String fname) {
		// Reads through libgdx internal files, so fname is a path inside the app's assets, and Gdx
		// must already be initialised by the backend.
		Texture t = new Texture(Gdx.files.internal(fname));
		t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		TextureRegion tr = new TextureRegion(t);

		return tr;
	}
	
	public static TextureRegion createTextureRegionFromDrawable(Drawable dw){
		// Like createBitmapFromDrawable, this needs a BitmapDrawable, and the texture keeps the
		// bitmap's own size.
		BitmapDrawable bmpDraw = (BitmapDrawable) dw;
		Bitmap btmNew = Bitmap.createBitmap(bmpDraw.getBitmap());
		Texture tex = new BitmapTexture(btmNew);
		tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		TextureRegion texr = new TextureRegion(tex);
		return texr;
	}
	
	public static TextureRegion createTextureRegionFromBitmap(Bitmap btmNew){
		BitmapTexture tex = new BitmapTexture(btmNew);
		tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		TextureRegion texr = new TextureRegion(tex);
		return texr;
	}
	
	public static TextureRegion createTextureRegionFromDrawable(Drawable dw,int w, int h){
		BitmapDrawable bmpDraw = (BitmapDrawable) dw;
		// Scales the drawable's bitmap to w×h with filtering before upload, so the texture takes
		// the caller's size rather than the bitmap's.
		Bitmap btmNew = Bitmap.createScaledBitmap(bmpDraw.getBitmap(), w, h, true);
		Texture tex = new BitmapTexture(btmNew);
		tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		TextureRegion texr = new TextureRegion(tex);
		return texr;
	}

	/**
	 * Rasterises the drawable at its intrinsic size and uses its content padding as the split
	 * sizes of a libgdx NinePatch. Only a NinePatchDrawable fills p; for any other drawable p
	 * stays all zero, so the patch has zero-width borders. Intrinsic width and height must be
	 * positive, since Bitmap.createBitmap rejects zero or negative sizes.
	 */
	public static NinePatch createNinePatchFromRes(int resid) {
		Resources res = LauncherApplication.getInstance().getStyleResources();
		Drawable d = res.getDrawable(resid);
		Rect p = new Rect();
		if (d instanceof NinePatchDrawable) {
			NinePatchDrawable npd = (NinePatchDrawable) d;
			npd.getPadding(p);
			Log.i("createNinePatchFromRes", "padding = " + p);
		}
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		Bitmap b = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(b));
		
		Texture t = new BitmapTexture(b, true);
		NinePatch np = new NinePatch(t, p.left, p.right, p.top, p.bottom);

		return np;
	}
	
	/**
	 * Follows the same steps as createNinePatchFromRes for a drawable the caller already holds. As
	 * a side effect, setBounds changes that drawable's bounds.
	 */
	public static NinePatch createNinePatchFromDrawable(Drawable dw){
		Rect p = new Rect();
		if (dw instanceof NinePatchDrawable) {
			NinePatchDrawable npd = (NinePatchDrawable) dw;
			npd.getPadding(p);
			Log.i("createNinePatchFromDrawable", "padding = " + p);
		}
		
		int w = dw.getIntrinsicWidth(), h = dw.getIntrinsicHeight();
		Bitmap b = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		dw.setBounds(0, 0, w, h);
		dw.draw(new Canvas(b));
		

		Texture t = new BitmapTexture(b, true);
		NinePatch np = new NinePatch(t, p.left, p.right, p.top, p.bottom);
		return np;
	}

}
