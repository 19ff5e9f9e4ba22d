/*
 * Static helpers that wrap Glide requests to load an image source (a URI, a path or URL string, a
 * resource id or any model object) into an ImageView. Each method sets its own fallback drawable,
 * transforms and caching on the request. No state is kept: every call builds a fresh request tied
 * to the given context, and clearImageCache empties only Glide's in-memory cache.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.zalvobex.jolimark_inkjct.R;

import java.io.File;

/**
 * 功能：图片加载管理
 */
public class ImageLoader {

    public static void clearImageCache(Context context) {
        // Only the memory cache is cleared; disk cache entries remain. Glide requires clearMemory
        // to run on the main thread.
        com.bumptech.glide.Glide.get(context).clearMemory();
    }

    public static void loadUriImage(Context context, Uri uri, ImageView img) {
        com.bumptech.glide.Glide.with(context)
                .load(uri)
                .error(R.drawable.icon_load_default)
                .into(img);
    }

    /**
     * The same defResId is shown while loading and on failure. dontAnimate makes the loaded image
     * replace the placeholder without a crossfade.
     */
    public static void loadObjectImage(Context context, Object object, ImageView img, int defResId) {
        com.bumptech.glide.Glide.with(context)
                .load(object)
                .placeholder(defResId)
                .error(defResId)
                .dontAnimate()
                .into(img);
    }

    /**
     * The cache signature is the file's last-modified time, so an edited file gets a new cache key
     * while an unchanged one reuses the disk cache. For example, lastModified 1700000000000 gives
     * the key "1700000000000". An empty path or a missing file keeps the current-time key, so each
     * such call misses the cache.
     */
    public static void loadFolderThumbnail(Context context, String fileUrl, ImageView thumbnailView) {
        String thumbnailSignature = String.valueOf(System.currentTimeMillis());
        if (!TextUtils.isEmpty(fileUrl)) {
            File file = new File(fileUrl);
            if (file.exists()) {
                thumbnailSignature = String.valueOf(file.lastModified());
            }
        }
        com.bumptech.glide.Glide.with(context)
                .load(fileUrl)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .signature(new com.bumptech.glide.signature.ObjectKey(thumbnailSignature))
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(SystemUtils.dpToPx(context, 10.0F)))
                .placeholder(R.drawable.img_default_folder)
                .error(R.drawable.img_default_folder)
                .into(thumbnailView);
    }

    /**
     * Load round corner image.
     */
    public static void loadRoundedImage(Context context, String url, ImageView view, int placeholder) {
        // Rounds the corners without cropping, so the whole image keeps its aspect ratio inside
        // the rounded shape.
        com.bumptech.glide.Glide.with(context).load(url)
                .transform(new RoundedCorners(SystemUtils.dpToPx(context, 10.0F)))
                .placeholder(placeholder)
                .error(placeholder)
                .into(view);
    }

    public static void loadResourceImage(Context context, int resId, ImageView view) {
        com.bumptech.glide.Glide.with(context).load(resId)
                .placeholder(R.drawable.img_default_pdf)
                .error(R.drawable.img_default_pdf)
                .into(view);
    }

    public static void loadBitmapImage(Context context, String url, ImageView view) {
        // The memory cache is skipped but the disk cache is kept, so each call decodes again from
        // disk instead of reusing a bitmap already in memory.
        com.bumptech.glide.Glide.with(context).load(url)
                .error(R.drawable.ic_launcher)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void loadImageWithSignature(Context context, String url, ImageView view, String signatureKey) {
        // Passing a different signatureKey for the same URL forces a new fetch; the same key
        // reuses the cached result.
        com.bumptech.glide.Glide.with(context).load(url)
                .error(R.drawable.ic_launcher)
                .signature(new com.bumptech.glide.signature.ObjectKey(signatureKey))
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView view, int placeholder) {
        com.bumptech.glide.Glide.with(context).load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .dontAnimate()
                .into(view);
    }

    public static void loadImageDefault(Context context, String url, ImageView view) {
        com.bumptech.glide.Glide.with(context).load(url)
                .error(R.drawable.icon_load_default)
                .into(view);
    }
}
