/*
 * Wraps another adapter and gives each of its cover bitmaps a reflection. getItem builds one
 * bitmap per position the first time it is asked for, and keeps it in m_reflected. That bitmap
 * holds the cover, then a GAP-pixel strip, then the cover's lower half flipped upside down and
 * faded by a gradient mask. getView lets the wrapped adapter make or reuse the view and then swaps
 * in that bitmap, so the wrapped adapter must return ImageViews and Bitmap items. Count and ids
 * pass straight through.
 */
package com.ixneno.saat.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Wraps an adapter of cover bitmaps (getItem gives a Bitmap) and gives each cover with its mirror
 * image below it: the lower half of the cover upside down, fading out downward.
 */
public class ReflectingImageAdapter extends BaseAdapter {
    /**
     * Transparent rows between cover and reflection, in raw pixels; no density scaling is applied.
     */
    private static final int GAP = 4;
    private final BaseAdapter m_adapter;
    /**
     * One slot per position, sized from the wrapped adapter's count when this adapter is built; a
     * null slot means that position has not been built yet.
     */
    private final Bitmap[] m_reflected;

    public ReflectingImageAdapter(BaseAdapter adapter) {
        m_adapter = adapter;
        m_reflected = new Bitmap[adapter.getCount()];
    }

    @Override
    public int getCount() {
        return m_adapter.getCount();
    }

    @Override
    public Bitmap getItem(int position) {
        // Built lazily; every later call for the same position returns the same bitmap object.
        if (m_reflected[position] == null) {
            Bitmap cover = (Bitmap) m_adapter.getItem(position);
            int w = cover.getWidth();
            int h = cover.getHeight();
            // Integer division: a 240 x 240 cover gets 120 mirrored rows, so the output is 240 + 4
            // + 120 = 364 pixels tall.
            int reflectionHeight = h / 2;
            // ARGB_8888 gives an alpha channel, so the gap stays transparent and the fade below
            // can lower the reflection's alpha.
            Bitmap out = Bitmap.createBitmap(w, h + GAP + reflectionHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(cover, 0, 0, null);
            Matrix flip = new Matrix();
            flip.preScale(1, -1);
            // Cuts rows h - reflectionHeight up to h and applies the vertical flip, so the cover's
            // bottom row comes first, right under the gap.
            Bitmap mirror = Bitmap.createBitmap(cover, 0, h - reflectionHeight, w, reflectionHeight, flip, false);
            canvas.drawBitmap(mirror, 0, h + GAP, null);
            // Keep the mirror's alpha only where the gradient has it: half at the top, none below.
            Paint fade = new Paint();
            // The gradient spans from the reflection's top (h + GAP) to the bitmap's bottom, alpha
            // 0x80 down to 0; CLAMP holds the end colours outside that span.
            fade.setShader(new LinearGradient(0, h + GAP, 0, out.getHeight(), 0x80ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
            // DST_IN keeps the pixels already drawn, scaled by the paint's alpha, and ignores the
            // gradient's white, so the reflection is faded but not tinted.
            fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // The rectangle starts at h + GAP, so the cover above keeps full opacity.
            canvas.drawRect(0, h + GAP, w, out.getHeight(), fade);
            m_reflected[position] = out;
        }
        return m_reflected[position];
    }

    @Override
    public long getItemId(int position) {
        return m_adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the wrapped adapter to return an ImageView; its layout settings are
        // kept.
        ImageView view = (ImageView) m_adapter.getView(position, convertView, parent);
        // Replaces whatever image the wrapped view set with the cover plus reflection.
        view.setImageBitmap(getItem(position));
        return view;
    }
}
