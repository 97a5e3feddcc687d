/*
 * Exercises the media picker grid with a fake MediaStore provider that reports files with chosen
 * sizes and types. picture() registers a file and can write it to the cache directory, tap()
 * item-clicks a grid child, and longPress() holds a touch past the long-press timeout; each ends
 * by running main-thread work. The first test checks which entries can be chosen under the count,
 * size and readability rules and what is returned. The second checks the empty state while no
 * store can be read, then a reload once one appears.
 */
package com.ralsalia.endusertest.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.IssueHost;
import com.ralsalia.endusertest.MediaStoreProvider;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.activity.MediaChooseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaChooseFragmentTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        IssueHost.start();
        context = AppHost.context();
    }

    /**
     * The reported size is independent of the file: an existing file always holds 100 bytes, and
     * with exists false nothing is written but the entry is still registered.
     */
    private File picture(String name, long size, int type, boolean exists) throws Exception {
        File file = new File(context.getCacheDir(), name);
        if (exists) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[100]);
            }
        }
        MediaStoreProvider.add(file, size, type);
        return file;
    }

    private static void tap(GridView grid, int position) {
        // The position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppHost.idle();
    }

    private static void longPress(GridView grid, int position) {
        View item = grid.getChildAt(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by twice the long-press timeout lets the pending long press
        // fire before the up event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    @Test
    public void picturesAreLimitedByCountSizeAndReadability() throws Exception {
        MediaStoreProvider.install();
        int image = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        int video = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        // Entries show in reverse of the order added: gone.jpg at 0, film.mp4 at 1, then a.jpg,
        // clip1, clip2, c.jpg and d.jpg.
        picture("d.jpg", 100, image, true);
        File c = picture("c.jpg", 100, image, true);
        picture("clip2.mp4", 600L * 1024 * 1024, video, true);
        File clip1 = picture("clip1.mp4", 600L * 1024 * 1024, video, true);
        File a = picture("a.jpg", 100, image, true);
        picture("film.mp4", 2L * 1024 * 1024 * 1024, video, true);
        picture("gone.jpg", 100, image, false);
        // With a maximum of 5 and 2 already chosen elsewhere, only 3 more may be picked here.
        MediaChooseActivity chooser = AppHost.launch(new Intent(context, MediaChooseActivity.class)
                .putExtra(MediaChooseActivity.INTENT_SELECT_MODE, MediaChooseActivity.SELECT_MODE_RETURN_IMAGE)
                .putExtra(MediaChooseFragment.INTENT_MAX_SIZE, 5).putExtra(MediaChooseFragment.INTENT_SELECTED_SIZE, 2));
        GridView grid = chooser.findViewById(R.id.media_grid);
        AppHost.waitFor(() -> grid.getChildCount() == 7);

        tap(grid, 0);
        assertEquals(context.getString(R.string.toast_file_cannot_open), ShadowToast.getTextOfLatestToast());
        tap(grid, 1);
        assertEquals(context.getString(R.string.toast_file_exceeds, "1.00 GB"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chooser).getResultIntent());

        // The long press selects a.jpg and the tap selects clip1; clip2 is then refused, and after
        // c.jpg, the third pick, d.jpg hits the limit of 5 − 2 = 3.
        longPress(grid, 2);
        tap(grid, 3);
        tap(grid, 4);
        assertEquals(context.getString(R.string.toast_media_exceeds), ShadowToast.getTextOfLatestToast());
        tap(grid, 5);
        tap(grid, 6);
        assertEquals(context.getString(R.string.toast_media_max, 5), ShadowToast.getTextOfLatestToast());
        assertEquals(3, grid.getCheckedItemCount());

        chooser.getWindow().getDecorView().findViewById(R.id.item_select).performClick();
        AppHost.waitFor(() -> shadowOf(chooser).getResultIntent() != null);
        // Only the three accepted entries are returned.
        assertEquals(List.of(a.getPath(), clip1.getPath(), c.getPath()), shadowOf(chooser).getResultIntent()
                .getStringArrayListExtra(MediaChooseActivity.INTENT_IMAGE_PATH_LIST));
    }

    @Test
    public void withoutAMediaStoreTheGridSaysItIsEmptyUntilOneCanBeRead() throws Exception {
        // installDown leaves no readable store, so the first load finds nothing and shows the
        // empty text.
        MediaStoreProvider.installDown();
        MediaChooseActivity chooser = AppHost.launch(new Intent(context, MediaChooseActivity.class)
                .putExtra(MediaChooseActivity.INTENT_SELECT_MODE, MediaChooseActivity.SELECT_MODE_RETURN_IMAGE));
        AppHost.waitFor(() -> chooser.findViewById(R.id.txt_media_empty).getVisibility() == View.VISIBLE);

        MediaStoreProvider.install();
        picture("a.jpg", 100, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, true);
        MediaChooseFragment page = (MediaChooseFragment) chooser.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MediaChooseFragment).findFirst().get();
        GridView grid = chooser.findViewById(R.id.media_grid);
        // load() is called by hand to read the newly installed store.
        page.load();
        // The store is read in a worker; the list that the grid shows changes only on the main thread.
        AppHost.waitOffMain(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(0, grid.getAdapter().getCount());
        AppHost.waitFor(() -> grid.getChildCount() == 1);
        // Once an entry arrives, the empty text is hidden again.
        assertEquals(View.GONE, chooser.findViewById(R.id.txt_media_empty).getVisibility());
    }
}
