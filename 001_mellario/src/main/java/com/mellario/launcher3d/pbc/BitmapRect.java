package com.mellario.launcher3d.pbc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A bitmap packed into a page of a BitmapPacker: the page and the area the image takes in it.
 * The slot size is the room reserved in the page, at least the image size.
 */
public class BitmapRect {

    BitmapPacker.Page page;
    int x;
    int y;
    int width;
    int height;
    int slotWidth;
    int slotHeight;

    BitmapRect(BitmapPacker.Page page, int x, int y, int width, int height) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        slotWidth = width;
        slotHeight = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Draws the packed image with its top-left corner at (left, top) of the canvas.
     */
    public void draw(Canvas canvas, int left, int top) {
        Rect src = new Rect(x, y, x + width, y + height);
        Rect dst = new Rect(left, top, left + width, top + height);
        canvas.drawBitmap(page.bitmap, src, dst, null);
    }

    /**
     * A new bitmap holding a copy of the packed image.
     */
    public Bitmap createBitmap() {
        return Bitmap.createBitmap(page.bitmap, x, y, width, height);
    }

    @Override
    public String toString() {
        return "BitmapRect(" + x + "," + y + " " + width + "x" + height + ")";
    }
}
