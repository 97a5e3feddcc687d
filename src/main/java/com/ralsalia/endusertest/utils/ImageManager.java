/*
 * Keeps one shared instance that owns a second Picasso able to load video thumbnails. displayImage
 * sends pictures to the default Picasso and, by mediaType, sends videos to that second one as
 * "video" uris. The handler turns such a uri back into a path and builds a thumbnail bitmap from
 * it.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;

/**
 * Loads local pictures and video thumbnails into ImageViews with Picasso, off the UI thread.
 * Must be called on the main thread.
 */
public class ImageManager {

    private static final String SCHEME_VIDEO = "video";

    /** MediaStore media type of a video. */
    private static final int MEDIA_TYPE_VIDEO = 3;

    /**
     * Created on first use by from and kept for the process. from is synchronized, so two threads
     * cannot build two instances.
     */
    private static ImageManager instance;

    private final Context context;

    /** Picasso with a handler that makes thumbnails of "video:" uris. */
    private final Picasso videoPicasso;

    private ImageManager(Context context) {
        this.context = context;
        // The handler is added only to this Picasso; the default one from Picasso.with has no
        // handler for "video" uris.
        videoPicasso = new Picasso.Builder(context).addRequestHandler(new VideoThumbnailHandler()).build();
    }

    public static synchronized ImageManager from(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the activity
            // that first asked for it.
            instance = new ImageManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Shows the picture at path, centre-cropped to width x height; resId shows meanwhile and on
     * error.
     */
    public void displayImage(ImageView imageView, String path, int resId, int width, int height) {
        Picasso.with(context).load(new File(path)).placeholder(resId).error(resId)
                .resize(width, height).centerCrop().into(imageView);
    }

    /**
     * Like the short form; mediaType 3 (video) shows a thumbnail of the video. The media store id
     * is not needed: the thumbnail is made from the path.
     */
    public void displayImage(ImageView imageView, String path, int resId, int mediaType, long id,
                             int width, int height) {
        if (mediaType != MEDIA_TYPE_VIDEO) {
            displayImage(imageView, path, resId, width, height);
            return;
        }
        // Uri.fromParts stores the path as the decoded scheme-specific part, which
        // getSchemeSpecificPart in the handler returns unchanged.
        videoPicasso.load(Uri.fromParts(SCHEME_VIDEO, path, null)).placeholder(resId).error(resId)
                .resize(width, height).centerCrop().into(imageView);
    }

    private static class VideoThumbnailHandler extends RequestHandler {

        @Override
        public boolean canHandleRequest(Request data) {
            return SCHEME_VIDEO.equals(data.uri.getScheme());
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            String path = request.uri.getSchemeSpecificPart();
            // MINI_KIND asks for the small thumbnail; resize and centerCrop then fit it to width x
            // height.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                // A null bitmap, as for a missing or unreadable video, becomes an IOException so
                // Picasso shows the error drawable.
                throw new IOException("No thumbnail for " + path);
            }
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
