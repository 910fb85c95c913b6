/*
 * Supplies the theme dial images from raw resources as square cover bitmaps for a Gallery. getItem
 * decodes a position's resource on first use, scales it to a square of COVER_DP
 * density-independent pixels and caches it in m_covers. getView reuses the given ImageView when it
 * is one, resets its layout params and shows that cached bitmap.
 */
package com.ixneno.saat.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixneno.saat.R;

/**
 * The theme covers: theme N's dial at position N - 1, so an item id is the theme number less one.
 * getItem gives the cover bitmap, scaled to COVER_DP and kept once made.
 */
public class ResourceImageAdapter extends BaseAdapter {
    /**
     * Side in dp; times the screen density gives pixels, truncated: 120 at density 2.0 gives 240
     * px, at 1.5 gives 180 px.
     */
    private static final int COVER_DP = 120;
    private static final int[] ms_dials = {
        R.raw.theme_1_dial, R.raw.theme_2_dial, R.raw.theme_3_dial, R.raw.theme_4_dial,
        R.raw.theme_5_dial, R.raw.theme_6_dial, R.raw.theme_7_dial, R.raw.theme_8_dial,
        R.raw.theme_9_dial, R.raw.theme_10_dial, R.raw.theme_11_dial, R.raw.theme_12_dial,
        R.raw.theme_13_dial, R.raw.theme_14_dial, R.raw.theme_15_dial, R.raw.theme_16_dial,
        R.raw.theme_17_dial, R.raw.theme_18_dial };
    private final Context m_context;
    /**
     * One cache slot per dial, null until that position's getItem runs.
     */
    private final Bitmap[] m_covers = new Bitmap[ms_dials.length];

    public ResourceImageAdapter(Context context) {
        m_context = context;
    }

    @Override
    public int getCount() {
        return ms_dials.length;
    }

    @Override
    public Bitmap getItem(int position) {
        if (m_covers[position] == null) {
            int size = (int) (COVER_DP * m_context.getResources().getDisplayMetrics().density);
            Bitmap dial = BitmapFactory.decodeResource(m_context.getResources(), ms_dials[position]);
            // Scaled to a square whatever the source's aspect ratio, with filtering on; only the
            // scaled bitmap is kept.
            m_covers[position] = Bitmap.createScaledBitmap(dial, size, size, true);
        }
        return m_covers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is used only if it is an ImageView; anything else, including null,
        // gets a fresh one.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(m_context);
        // Set on every call so that a recycled view also gets Gallery params; WRAP_CONTENT sizes
        // the view to the bitmap.
        view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setImageBitmap(getItem(position));
        return view;
    }
}
