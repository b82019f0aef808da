/*
 * Loads bitmaps by URL on a pool of three worker threads and keeps each decoded bitmap in a
 * synchronized map keyed by URL. It then posts to the main looper to set the bitmap on the
 * ImageView. A cached URL is shown at once, while any other URL is downloaded, decoded, cached and
 * then shown. If the activity passed in is the zoom screen, its afficherPager runs right after the
 * image is set.
 */
package com.solrarel.lazylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.solrarel.eanfind.ImageZoomActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Charge les images hors du thread UI, les garde en cache et les pose sur le thread UI.
 */
public class ImageLoader {

    /**
     * The map is synchronized because worker threads write to it while the UI thread reads it.
     * Entries are removed only by clearCache.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    /**
     * miniature réduit l'image de moitié ; l'écran de zoom passé en activity affiche son pager dès
     * que l'image est posée.
     */
    public void DisplayImage(final String url, final ImageView imageView, final boolean miniature, final Activity activity) {
        // A cache hit sets the image on the calling thread, so DisplayImage must be called from
        // the main thread.
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            afficher(bitmap, imageView, activity);
            return;
        }
        executor.submit(new Runnable() {
            public void run() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // An inSampleSize of 2 decodes at half the width and half the height, a
                    // quarter of the pixels. For example, an 800x600 source becomes 400x300.
                    options.inSampleSize = miniature ? 2 : 1;
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    // When decoding returns null, nothing is cached or shown, so a later call for
                    // the same URL downloads it again.
                    if (bitmap == null)
                        return;
                    cache.put(url, bitmap);
                    handler.post(new Runnable() {
                        public void run() {
                            afficher(bitmap, imageView, activity);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void afficher(Bitmap bitmap, ImageView imageView, Activity activity) {
        imageView.setImageBitmap(bitmap);
        if (activity instanceof ImageZoomActivity)
            ((ImageZoomActivity) activity).afficherPager();
    }

    public void clearCache() {
        cache.clear();
    }
}
