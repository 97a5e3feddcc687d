/*
 * Helps show and list media files. getRotateImage decodes a file with the given options,
 * centre-crops it to a square through imageCropping and sets it on an ImageView, showing a
 * broken-picture drawable when decoding fails. imageZoom rescales a bitmap to two dimension
 * resources. getImageList collects paths of files whose suffix appears in the image or video
 * suffix lists.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralsalia.endusertest.R;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageHelper {

    public static void getRotateImage(String path, Matrix matrix, ImageView image,
            BitmapFactory.Options options) {
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            image.setImageResource(R.drawable.broken_pic);
            return;
        }

        bitmap = imageCropping(bitmap);
        if (bitmap == null) {
            image.setImageResource(R.drawable.broken_pic);
            return;
        }

        WeakReference<Bitmap> wr = new WeakReference<Bitmap>(bitmap);
        image.setImageBitmap(wr.get());
    }

    public static Bitmap imageCropping(Bitmap bitmap) {

        // Keeps the largest centred square. A 400x300 bitmap gives side 300 at x 50, y 0; a
        // 300x500 one gives side 300 at x 0, y 100.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int wh = w > h ? h : w;// 裁切后所取的正方形区域边长
        int retX = w > h ? (w - h) / 2 : 0;// 基于原图，取正方形左上角x坐标
        int retY = w > h ? 0 : (h - w) / 2;

        return Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);

    }

    public static Bitmap imageZoom(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        WeakReference<Bitmap> wrBitmap = new WeakReference<Bitmap>(bitmap);
        // Width and height come from dimension resources converted to pixels, so the aspect ratio
        // of the input is not kept; filtering is on.
        bitmap = Bitmap.createScaledBitmap(wrBitmap.get(), context.getResources()
                .getDimensionPixelSize(R.dimen.comment_image_width),
                context.getResources().getDimensionPixelSize(R.dimen.comment_image_heigh), true);

        return bitmap;
    }

    public static List<String> getImageList(String dirPath) {
        // Returns null for a null or empty path or a missing directory, otherwise a list, which is
        // empty when nothing matches or the path cannot be listed.
        if (dirPath == null || TextUtils.isEmpty(dirPath)) {
            return null;
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            return null;
        }

        if (!dirFile.exists()) {
            return null;
        }
        List<String> list = new ArrayList<String>();

        File[] array = dirFile.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                int dotIndex = filename.lastIndexOf(".");
                // names without a suffix are neither images nor videos
                if (dotIndex < 0) {
                    return false;
                }
                // The suffix keeps its dot and is lowercased before the lookup, so photo.JPG is
                // checked as .jpg.
                String suffix = filename.substring(dotIndex, filename.length());
                return Arrays.asList(Constants.IMAGE_SUFFIXS).contains(suffix.toLowerCase())
                        || Arrays.asList(Constants.VIDEO_SUFFIXS).contains(suffix.toLowerCase());
            }
        });

        if (array == null || array.length <= 0) {
            return list;
        }

        // Only direct children are listed, in the order listFiles returns them.
        for (File file : array) {
            list.add(file.getPath());
        }
        return list;
    }
}
