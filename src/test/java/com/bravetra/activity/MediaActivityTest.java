/*
 * Drives the album screen end to end under Robolectric. setUp writes three single-colour JPEG
 * photos on two days and two videos with shadowed durations into the app's save folder. Each test
 * then opens MediaActivity, directly or from ControlActivity, and checks rows, viewers, dialogs,
 * share intents and the files left on disk. Every activity built by start is kept in started, so
 * tearDown can take each one down and fragment() can find the album. The app loads on its own
 * threads, so loaded() and shown() poll in real time while running the main looper.
 */
package com.bravetra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravetra.R;
import com.bravetra.entity.Setting;
import com.bravetra.fragment.PhotoFragment;
import com.bravetra.fragment.VideoFragment;
import com.bravetra.fragment.VideoGridFragment;
import com.bravetra.view.RefreshLayout;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.valdelix.TestSupport;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.activity.ControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.valdelix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album as a user meets it, on a folder of three photos of two days and two videos. */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
    /**
     * Controllers of every activity built by start, in start order; tearDown walks the list and
     * fragment() searches it for the first MediaActivity.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * MyApplication.SAVE_PATH as it was before setUp, written back in tearDown.
     */
    private String savePath;
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetFileProvider();
        savePath = MyApplication.SAVE_PATH;
        // Must run before dir is built from SAVE_PATH and the fixture files are written into it.
        MyApplication.getInstance().createFilePath(); // as the welcome screen does
        dir = new File(MyApplication.SAVE_PATH);
        // Fixture times: photos at hours 10 and 11 of day 4 and hour 10 of day 5, videos at hour
        // 12 of each day; video_1.mp4 is 1536 bytes lasting 83000 ms, gl_2.mp4 is 2048 bytes
        // lasting 5000 ms.
        photo("IMG_1.jpg", at(4, 10), Color.RED);
        photo("IMG_2.jpg", at(4, 11), Color.GREEN);
        photo("IMG_3.jpg", at(5, 10), Color.BLUE);
        video("video_1.mp4", at(4, 12), 1536, "83000");
        video("gl_2.mp4", at(5, 12), 2048, "5000");
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys each started activity, viewers included, so none stays
        // resumed into the next test.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        // Puts back the statics a test may change; videoListShowsSizesAndPullReloads turns
        // gridVideo off.
        Setting.gridVideo = true;
        Setting.savePath = null;
        MyApplication.SAVE_PATH = savePath;
        // Clears FileProvider's cached roots again, because the share test builds content URIs
        // rooted in this test's folders.
        TestSupport.resetFileProvider();
    }

    @Test
    public void albumButtonOpensPhotoTabByDateNewestFirst() {
        // The album button must start MediaActivity and finish ControlActivity; the intent it
        // started is then launched unchanged.
        ControlActivity control = start(ControlActivity.class, null);
        control.findViewById(com.valdelix.macrochip.R.id.button_album).performClick();
        Intent intent = shadowOf(control).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(control.isFinishing());
        start(MediaActivity.class, intent);
        loaded();
        // Rows are a day header followed by that day's photos, days newest first and photos newest
        // first within a day: day 5 holds only IMG_3, and day 4 has IMG_2 (hour 11) before IMG_1
        // (hour 10); the videos never appear on this tab.
        assertEquals(Arrays.asList(day(5), "IMG_3.jpg", day(4), "IMG_2.jpg", "IMG_1.jpg"), rows(list(PhotoFragment.class), R.id.name_tv));
    }

    @Test
    public void emptyFolderShowsEmptyPicture() {
        // Removes every fixture file, so the photo tab has nothing to list.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        open();
        View page = fragment(PhotoFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.content_rv).getVisibility());
    }

    @Test
    public void photoTabSkipsOtherFilesAndDeletesEmptyOnes() throws Exception {
        // Adds a zero-byte jpg, an upper-case PNG, a bmp, a text file and a directory with a photo
        // name, to check which of them the photo tab accepts.
        file("IMG_0.jpg", at(6, 10), 0);
        file("IMG_4.PNG", at(5, 14), 10);
        file("IMG_5.bmp", at(5, 13), 10);
        file("notes.txt", at(6, 11), 10);
        new File(dir, "old.jpg").mkdir();
        open();
        // Day 5 runs by hour: IMG_4.PNG at 14, IMG_5.bmp at 13, IMG_3.jpg at 10. No day-6 header
        // appears, because the empty jpg is deleted from disk and the text file stays on disk but
        // is not listed.
        assertEquals(Arrays.asList(day(5), "IMG_4.PNG", "IMG_5.bmp", "IMG_3.jpg", day(4), "IMG_2.jpg", "IMG_1.jpg"),
                rows(list(PhotoFragment.class), R.id.name_tv));
        assertFalse(new File(dir, "IMG_0.jpg").exists());
        assertTrue(new File(dir, "notes.txt").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // photos decode to their real pixels
    public void tapOpensViewerSwipeShowsNextDeleteRemovesFromGrid() {
        MediaActivity media = open();
        RecyclerView rv = list(PhotoFragment.class);
        // Adapter positions count the headers: 0 is the day-5 header, 1 IMG_3 (blue), 2 the day-4
        // header, 3 IMG_2 (green), 4 IMG_1 (red). The colours prove that each cell decoded its own
        // file.
        assertEquals(Color.BLUE, shown(cell(rv, 1).findViewById(R.id.image_civ)));
        assertEquals(Color.GREEN, shown(cell(rv, 3).findViewById(R.id.image_civ)));
        assertEquals(Color.RED, shown(cell(rv, 4).findViewById(R.id.image_civ)));
        // Opens IMG_2; the intent is kept so that it can later be handed to receiveResult as the
        // album's request.
        cell(rv, 3).findViewById(R.id.image_civ).performClick();
        Intent intent = shadowOf(media).peekNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), intent.getComponent().getClassName());
        ShowPhotoActivity viewer = start(ShowPhotoActivity.class, intent);
        TextView title = viewer.findViewById(R.id.title_tv);
        // Position and count run over photos only, headers excluded: IMG_2 is the second of three
        // in newest-first order.
        assertEquals("2/3  IMG_2.jpg", title.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        Set<Integer> pages = new HashSet<>(); // the shown page and both beside it
        // The pager keeps the pages beside the current one laid out, so with IMG_2 in the middle
        // its children show all three colours.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(shown(pager.getChildAt(i).findViewById(R.id.image_iv)));
        }
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE)), pages);
        // Page index 2 is the third photo, IMG_1.
        pager.setCurrentItem(2);
        assertEquals("3/3  IMG_1.jpg", title.getText().toString());

        // Confirming the delete removes the file and sets result code 102. The viewer stays open
        // on what is left, 2/2 IMG_2, because IMG_1 was the last page.
        viewer.findViewById(R.id.delete_iv).performClick();
        yes();
        assertFalse(new File(dir, "IMG_1.jpg").exists());
        assertEquals(102, shadowOf(viewer).getResultCode());
        assertEquals("2/2  IMG_2.jpg", title.getText().toString());
        // Delivers the viewer's result to the album, which reloads behind a new loading dialog;
        // IMG_1's row and the now-smaller day 4 follow.
        shadowOf(media).receiveResult(intent, 102, null);
        loaded();
        assertEquals(Arrays.asList(day(5), "IMG_3.jpg", day(4), "IMG_2.jpg"), rows(list(PhotoFragment.class), R.id.name_tv));
    }

    @Test
    public void longPressEditsSelectAllSharesAndDeletes() {
        MediaActivity media = open();
        RecyclerView rv = list(PhotoFragment.class);
        View image = cell(rv, 1).findViewById(R.id.image_civ);
        // A long press enters edit mode: the edit bar replaces the title bar, and the pressed cell
        // comes up checked with its checkbox shown.
        image.performLongClick();
        idle();
        assertEquals(View.VISIBLE, media.findViewById(R.id.edit_bar).getVisibility());
        assertEquals(View.GONE, media.findViewById(R.id.title_bar).getVisibility());
        CheckBox box = cell(rv, 1).findViewById(R.id.select_cb);
        assertTrue(box.isShown() && box.isChecked());

        cell(rv, 1).findViewById(R.id.image_civ).performClick(); // unselect: nothing left to share
        // Sharing with nothing selected only shows a toast and starts no activity.
        media.findViewById(R.id.share_btn).performClick();
        assertEquals(media.getString(R.string.albumlibrary_please_select_the_file), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(media).getNextStartedActivity());

        // After select all, share builds a chooser around ACTION_SEND_MULTIPLE with one content
        // URI per photo, three in all.
        media.findViewById(R.id.select_all_btn).performClick();
        media.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        assertEquals("content", uris.get(0).getScheme());

        // Confirming delete removes every selected photo from disk and ends edit mode; only the
        // two videos remain.
        media.findViewById(R.id.delete_btn).performClick();
        yes();
        loaded();
        // Sorted because File.list gives no defined order.
        assertEquals(Arrays.asList("gl_2.mp4", "video_1.mp4"), Arrays.asList(dir.list()).stream().sorted().toList());
        assertEquals(View.GONE, media.findViewById(R.id.edit_bar).getVisibility());
        assertEquals(View.VISIBLE, fragment(PhotoFragment.class).getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void videoTabShowsDurationsViewerPlays() {
        MediaActivity media = open();
        // The video tab starts its own load, which loaded() waits for. It shows the grid because
        // tearDown always leaves Setting.gridVideo true.
        media.findViewById(R.id.video_tv).performClick();
        loaded();
        RecyclerView rv = list(VideoGridFragment.class);
        // Grid cells show the duration as mm:ss: 5000 ms gives 00:05 and 83000 ms gives 01:23;
        // header rows still give their day titles.
        assertEquals(Arrays.asList(day(5), "00:05", day(4), "01:23"), rows(rv, R.id.duration_tv));
        // Position 1 is gl_2.mp4, the only day-5 video, so the viewer and then the player must
        // carry that file.
        cell(rv, 1).findViewById(R.id.image_civ).performClick();
        Intent intent = shadowOf(media).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), intent.getComponent().getClassName());
        ShowVideoActivity viewer = start(ShowVideoActivity.class, intent);
        ((ViewPager) viewer.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.play_iv).performClick();
        // The play button starts VideoPlayActivity, whose VideoView must hold the file's absolute
        // path and be started.
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());

        VideoView video = start(VideoPlayActivity.class, play).findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(new File(dir, "gl_2.mp4").getAbsolutePath(), shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void videoTabTakesVideoTypesOnlyAndDeletesEmptyOnes() throws Exception {
        // Mixes video types in upper and lower case with a zero-byte mp4 and a text file, all
        // dated day 5 so their order is by hour.
        file("empty.mp4", at(5, 16), 0);
        video("CLIP.MOV", at(5, 15), 10, "61000");
        video("trip.avi", at(5, 14), 10, "2000");
        file("raw.h264", at(5, 13), 10); // no duration: shown as 00:00
        file("notes.txt", at(5, 17), 10);
        MediaActivity media = open();
        media.findViewById(R.id.video_tv).performClick();
        loaded();
        // Day 5 by hour: CLIP.MOV at 15 (61000 ms, 01:01), trip.avi at 14 (2000 ms, 00:02),
        // raw.h264 at 13, gl_2.mp4 at 12 (00:05); empty.mp4 at 16 has been deleted.
        assertEquals(Arrays.asList(day(5), "01:01", "00:02", "00:00", "00:05", day(4), "01:23"), rows(list(VideoGridFragment.class), R.id.duration_tv));
        assertFalse(new File(dir, "empty.mp4").exists());
        assertTrue(new File(dir, "notes.txt").exists());
    }

    @Test
    public void videoListShowsSizesAndPullReloads() throws Exception {
        // Turns off the grid, so the video tab shows VideoFragment instead of VideoGridFragment.
        Setting.getInstance().gridVideo(false);
        MediaActivity media = open();
        media.findViewById(R.id.video_tv).performClick();
        RefreshLayout refresh = fragment(VideoFragment.class).getView().findViewById(R.id.refresh_layout);
        // The list shows loading with its RefreshLayout, not a dialog, so the wait is for the
        // spinner to stop.
        waitFor("video list", 5000, () -> !refresh.isRefreshing());
        idle();
        RecyclerView rv = list(VideoFragment.class);
        assertEquals(Arrays.asList("gl_2.mp4", "video_1.mp4"), rows(rv, R.id.name_tv));
        // This list has no day headers and runs newest first; sizes come from getFileSize, so 2048
        // bytes reads 2.00KB and 1536 reads 1.50KB.
        assertEquals(Arrays.asList("2.00KB", "1.50KB"), rows(rv, R.id.file_size_tv));

        // A newer day-6 video that only a reload can bring in, so seeing it proves the pull
        // worked.
        file("video_3.mp4", at(6, 10), 10);
        long t = SystemClock.uptimeMillis();
        // A drag of DOWN at y 10, then MOVE at 140, 270 and 400 in 130 px steps, ending with UP at
        // 400; this is far enough for the layout to start refreshing.
        for (int y = 10, action = MotionEvent.ACTION_DOWN; y <= 400; y += 130, action = MotionEvent.ACTION_MOVE) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(refresh.isRefreshing());
        // Robolectric ends the spinner's animation without View.onAnimationEnd, where the pull
        // hands over to the refresh listener: deliver it as a drawn frame would.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(refresh, "mCircleView"), "onAnimationEnd");
        // The reload is done once three rows are laid out; video_3.mp4, on day 6, comes first.
        waitFor("reload", 5000, () -> {
            idle();
            return rv.getChildCount() == 3;
        });
        assertEquals(Arrays.asList("video_3.mp4", "gl_2.mp4", "video_1.mp4"), rows(rv, R.id.name_tv));
    }

    @Test
    public void backLeavesEditModeThenReturnsToControl() {
        MediaActivity media = open();
        // Enters edit mode on IMG_3.
        cell(list(PhotoFragment.class), 1).findViewById(R.id.image_civ).performLongClick();
        // The first back only leaves edit mode and keeps the album open.
        media.onBackPressed();
        assertEquals(View.GONE, media.findViewById(R.id.edit_bar).getVisibility());
        assertFalse(media.isFinishing());
        // The back button starts the screen passed to MediaActivity.intent, here ControlActivity,
        // and finishes the album.
        media.findViewById(R.id.back_iv).performClick();
        assertEquals(ControlActivity.class.getName(), shadowOf(media).getNextStartedActivity().getComponent().getClassName());
        assertTrue(media.isFinishing());
    }

    // ---- helpers

    private MediaActivity open() {
        // MediaActivity.intent takes the screen to return to and the folder to show.
        MediaActivity media = start(MediaActivity.class, MediaActivity.intent(MyApplication.getInstance(), ControlActivity.class, MyApplication.SAVE_PATH));
        loaded();
        return media;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible; the controller is
        // kept for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Waits until the shown page's loading dialog has closed. */
    private void loaded() {
        // Read once, before waiting: callers call loaded() right after the action that opens a
        // load, so this is that load's dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor("album load", 5000, () -> {
            idle();
            return !dialog.isShowing();
        });
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due in the next 50 ms of looper time.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /**
     * Presses the positive button of the newest AlertDialog, then idles so that the work the click
     * posts to the main looper runs.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Fragment fragment(Class<? extends Fragment> type) {
        // The album is the first MediaActivity started; viewers and players are other classes, so
        // they are skipped.
        MediaActivity media = (MediaActivity) started.stream().map(ActivityController::get).filter(a -> a instanceof MediaActivity).findFirst().get();
        for (Fragment f : media.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // A tab that is not among the fragment manager's fragments fails the test, naming the
        // fragment class.
        throw new AssertionError(type + " not shown");
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        return fragment(type).getView().findViewById(R.id.content_rv);
    }

    private static View cell(RecyclerView rv, int position) {
        // Looks up by adapter position, so header rows count; a position not laid out gives null.
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** Each row's date title, or the text of view id in a file cell. */
    private static List<String> rows(RecyclerView rv, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // A row that is itself a TextView is a day header, found through title_tv, which
            // findViewById matches on the view itself; any other row is a file cell, searched for
            // id.
            rows.add(((TextView) row.findViewById(row instanceof TextView ? R.id.title_tv : id)).getText().toString());
        }
        return rows;
    }

    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        // The given day and hour of a fixed month and year, with minutes and seconds zeroed;
        // leftover milliseconds from now do not change order across hours.
        c.set(2024, Calendar.OCTOBER, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    private static String day(int day) {
        // The header text for a day: the full date style of the default locale, formatted from
        // hour 10 of that day.
        return DateFormat.getDateInstance(DateFormat.FULL).format(at(day, 10));
    }

    private File file(String name, long time, int size) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A size of 0 gives an empty file, which the album deletes; other sizes are that many
            // zero bytes.
            out.write(new byte[size]);
        }
        // Set after the stream closes, since writing would move the modified time again.
        f.setLastModified(time);
        return f;
    }

    private void photo(String name, long time, int colour) throws Exception {
        // A 16x16 bitmap of one colour, so the centre pixel read in shown() is that colour.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        f.setLastModified(time);
    }

    /** The colour of the photo that the view shows; fails on the error picture. */
    private static int shown(ImageView view) {
        // Glide sets the drawable asynchronously, so this polls until there is one.
        waitFor("photo load", 5000, () -> {
            idle();
            return view.getDrawable() != null;
        });
        Drawable shown = view.getDrawable();
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1); // the fade-in's photo layer
        }
        shown = shown.getCurrent(); // inside the grid's square crop
        assertTrue("not a decoded photo: " + shown, shown instanceof GlideBitmapDrawable);
        Bitmap bitmap = ((GlideBitmapDrawable) shown).getBitmap();
        // The centre pixel, compared by callers with the colour photo() filled in.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void video(String name, long time, int size, String durationMs) throws Exception {
        // Writes the file, then registers its duration under the absolute path, so a
        // MediaMetadataRetriever on that path reads durationMs.
        ShadowMediaMetadataRetriever.addMetadata(file(name, time, size).getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
    }
}
