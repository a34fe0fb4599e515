package com.mellario.launcher3d.pbc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Packs named Android bitmaps into large page bitmaps (rows of images, padding between them).
 * updateTextureAtlas uploads the changed pages as textures and keeps one atlas region per name;
 * a region object stays the same across replace and re-upload, so views holding it see the change.
 */
public class BitmapPacker {

    static class Page {
        final Bitmap bitmap;
        BitmapTexture texture;
        boolean dirty = true;
        int rowX;
        int rowY;
        int rowHeight;

        Page(int w, int h, Bitmap.Config config) {
            bitmap = Bitmap.createBitmap(w, h, config);
        }
    }

    private final int mPageWidth;
    private final int mPageHeight;
    private final Bitmap.Config mConfig;
    private final int mPadding;
    private final ArrayList<Page> mPages = new ArrayList<Page>();
    private final HashMap<String, BitmapRect> mRects = new HashMap<String, BitmapRect>();
    private final ArrayList<BitmapRect> mFreeSlots = new ArrayList<BitmapRect>();
    private final HashMap<String, TextureAtlas.AtlasRegion> mRegions = new HashMap<String, TextureAtlas.AtlasRegion>();
    private final ArrayList<String> mUnpacked = new ArrayList<String>();
    private final Canvas mCanvas = new Canvas();
    private final Paint mCopyPaint = new Paint();

    /**
     * duplicateBorder is accepted for the PixmapPacker-like signature; borders are not copied.
     */
    public BitmapPacker(int pageWidth, int pageHeight, Bitmap.Config config, int padding, boolean duplicateBorder) {
        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
        mConfig = config;
        mPadding = padding;
        mCopyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Packs image under name and returns its place. A name already packed is replaced.
     */
    public synchronized BitmapRect pack(String name, Bitmap image) {
        if (mRects.containsKey(name)) {
            return replace(name, image);
        }
        BitmapRect r = allocate(image.getWidth(), image.getHeight());
        mRects.put(name, r);
        mUnpacked.remove(name);
        drawInto(r, image);
        return r;
    }

    /**
     * Puts image in place of the one packed under name, in the same slot when it fits. A name not
     * packed yet is packed.
     */
    public synchronized BitmapRect replace(String name, Bitmap image) {
        BitmapRect r = mRects.get(name);
        if (r == null) {
            return pack(name, image);
        }
        int w = image.getWidth();
        int h = image.getHeight();
        if (w > r.slotWidth || h > r.slotHeight) {
            freeSlot(r);
            BitmapRect n = allocate(w, h);
            r.page = n.page;
            r.x = n.x;
            r.y = n.y;
            r.slotWidth = n.slotWidth;
            r.slotHeight = n.slotHeight;
        } else {
            clearSlot(r);
        }
        r.width = w;
        r.height = h;
        drawInto(r, image);
        return r;
    }

    public synchronized Rectangle getRect(String name) {
        BitmapRect r = mRects.get(name);
        return r == null ? null : new Rectangle(r.x, r.y, r.width, r.height);
    }

    public synchronized BitmapRect findRect(String name) {
        return mRects.get(name);
    }

    /**
     * Frees the slot of name for later images and drops its region at the next atlas update.
     */
    public synchronized void unpack(String name) {
        BitmapRect r = mRects.remove(name);
        if (r != null) {
            freeSlot(r);
            mUnpacked.add(name);
        }
    }

    /**
     * Forgets the page textures (the atlas that owned them disposes them); the next update
     * uploads every page again and adds every region anew.
     */
    public synchronized void disposeTexture() {
        for (Page p : mPages) {
            if (p.texture != null && !p.texture.isDisposed()) {
                p.texture.dispose();
            }
            p.texture = null;
            p.dirty = true;
        }
        mRegions.clear();
        mUnpacked.clear();
    }

    /**
     * Uploads the pages changed since the last call and brings the atlas regions up to date.
     * Must run on the GL thread. Null filters keep the texture's default (linear).
     */
    public synchronized void updateTextureAtlas(TextureAtlas atlas, Texture.TextureFilter minFilter,
            Texture.TextureFilter magFilter) {
        for (String name : mUnpacked) {
            TextureAtlas.AtlasRegion region = mRegions.remove(name);
            if (region != null) {
                atlas.getRegions().removeValue(region, true);
            }
        }
        mUnpacked.clear();
        for (Page p : mPages) {
            if (!p.dirty) {
                continue;
            }
            BitmapTexture old = p.texture;
            p.texture = new BitmapTexture(p.bitmap);
            if (minFilter != null && magFilter != null) {
                p.texture.setFilter(minFilter, magFilter);
            }
            if (old != null) {
                atlas.getTextures().remove(old);
                old.dispose();
            }
            atlas.getTextures().add(p.texture);
            p.dirty = false;
        }
        for (Map.Entry<String, BitmapRect> e : mRects.entrySet()) {
            BitmapRect r = e.getValue();
            TextureAtlas.AtlasRegion region = mRegions.get(e.getKey());
            if (region == null) {
                region = atlas.addRegion(e.getKey(), r.page.texture, r.x, r.y, r.width, r.height);
                mRegions.put(e.getKey(), region);
            } else {
                region.setTexture(r.page.texture);
                region.setRegion(r.x, r.y, r.width, r.height);
                region.packedWidth = r.width;
                region.packedHeight = r.height;
                region.originalWidth = r.width;
                region.originalHeight = r.height;
            }
        }
    }

    private BitmapRect allocate(int w, int h) {
        BitmapRect best = null;
        for (BitmapRect s : mFreeSlots) {
            if (s.slotWidth >= w && s.slotHeight >= h
                    && (best == null || s.slotWidth * s.slotHeight < best.slotWidth * best.slotHeight)) {
                best = s;
            }
        }
        if (best != null) {
            mFreeSlots.remove(best);
            best.width = w;
            best.height = h;
            return best;
        }
        for (Page p : mPages) {
            BitmapRect r = allocateInPage(p, w, h);
            if (r != null) {
                return r;
            }
        }
        Page p = new Page(Math.max(mPageWidth, w), Math.max(mPageHeight, h), mConfig);
        mPages.add(p);
        return allocateInPage(p, w, h);
    }

    private BitmapRect allocateInPage(Page p, int w, int h) {
        int pw = p.bitmap.getWidth();
        int ph = p.bitmap.getHeight();
        if (p.rowX + w > pw || p.rowY + Math.max(p.rowHeight, h) > ph) {
            // start a new row under the current one
            int y = p.rowY + p.rowHeight + (p.rowHeight > 0 ? mPadding : 0);
            if (w > pw || y + h > ph) {
                return null;
            }
            p.rowX = 0;
            p.rowY = y;
            p.rowHeight = 0;
        }
        BitmapRect r = new BitmapRect(p, p.rowX, p.rowY, w, h);
        p.rowX += w + mPadding;
        p.rowHeight = Math.max(p.rowHeight, h);
        return r;
    }

    /** New slots and freed ones are clear, so only a slot drawn over in place is cleared first. */
    private void drawInto(BitmapRect r, Bitmap image) {
        mCanvas.setBitmap(r.page.bitmap);
        mCanvas.drawBitmap(image, r.x, r.y, mCopyPaint);
        mCanvas.setBitmap(null);
        r.page.dirty = true;
    }

    private void freeSlot(BitmapRect r) {
        clearSlot(r);
        mFreeSlots.add(new BitmapRect(r.page, r.x, r.y, r.slotWidth, r.slotHeight));
    }

    private void clearSlot(BitmapRect r) {
        r.page.bitmap.setPixels(new int[r.slotWidth * r.slotHeight], 0, r.slotWidth, r.x, r.y,
                r.slotWidth, r.slotHeight);
        r.page.dirty = true;
    }
}
