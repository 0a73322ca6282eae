/*
 * Checks the music video made from the control screen's edit panel: a track is picked from the
 * copied assets, a recording runs for the track's length plus two seconds, and the recording is
 * then merged with the music. open() starts a DroneDevice with no image and waits for the ten
 * tracks to be copied. musicList() opens and lays out the list, record() confirms the dialog and
 * waits for the progress bar, and tracks() registers extractor tracks so the merge has input.
 * Media metadata, players and extractors come from Robolectric shadows, and tearDown clears the
 * static player create listener.
 */
package com.valdelix.macrochip.activity;

import android.content.DialogInterface;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdelix.TestSupport;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.manager.RecordManager;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.utils.AssetsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.DroneDevice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Music video from the control screen's edit panel. */
@RunWith(RobolectricTestRunner.class)
public class MusicVideoTest {

    private DroneDevice device;
    private ActivityController<ControlActivity> controller;

    @After
    public void tearDown() {
        // Every test calls open(), so the controller is always set here.
        controller.pause().stop().destroy();
        device.stop();
        // The create listener is static and would otherwise keep collecting players in later
        // tests.
        ShadowMediaPlayer.setCreateListener(null);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** The control screen, once the music tracks are copied. */
    private ControlActivity open() throws Exception {
        // With a null image file the device serves no photo.
        device = new DroneDevice(DroneDevice.UDP_PORT, DroneDevice.TCP_PORT, DroneDevice.IMAGE_PORT, null);
        device.start();
        MyApplication.getInstance().createFilePath();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        ControlActivity activity = controller.get();
        // Without a visible window, timed views such as the chronometer do not run.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE); // see PhotoRecordTest
        File dir = AssetsUtils.getMusicDir(activity);
        // Waits for exactly ten copied files.
        TestSupport.waitFor("tracks copied", 5000, () -> dir.list() != null && dir.list().length == 10);
        return activity;
    }

    /** Opens the music list and returns its laid-out rows ("无" first). */
    private static RecyclerView musicList(ControlActivity activity) {
        activity.findViewById(R.id.music_tv).performClick();
        RecyclerView list = activity.findViewById(R.id.content_rv);
        // Eleven items: the "无" row plus the ten tracks.
        TestSupport.waitFor("music list", 5000, () -> list.getAdapter().getItemCount() == 11);
        // The large exact width lets every row be laid out as a child, so getChildAt reaches all
        // eleven.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 300);
        return list;
    }

    /** Confirms a music video once the device is linked; returns the shown progress bar. */
    private ProgressBar record(ControlActivity activity) {
        // The record dialog is only useful once the device link is open.
        TestSupport.waitFor("device link", 5000, TestSupport::linkOpen);
        activity.findViewById(R.id.video_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        // A shown bar marks a running recording.
        TestSupport.waitFor("recording", 5000, bar::isShown);
        return bar;
    }

    /** The recording as the encoder would leave it, with the track: the merge has tracks to join. */
    private static String tracks(String music) {
        String video = RecordManager.getInstance().getOutputPath();
        // The sample bytes "frames" and "music" are what the merged file must contain, in that
        // order.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 1280, 720), "frames".getBytes());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), "music".getBytes());
        return video;
    }

    @Test
    public void pickAMusicConfirmAndRecordUntilTheBarIsFull() throws Exception {
        ControlActivity activity = open();
        File dir = AssetsUtils.getMusicDir(activity);
        // The tracks' lengths as a device reads them; 回忆 gets none: the list must still load.
        for (File f : dir.listFiles()) {
            if (!f.getName().startsWith("回忆")) {
                ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3400");
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3400, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every player the app creates, so the test can check that the latest one plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // Opening the edit panel hides the photo button; asking for a video before a track is
        // chosen only gives a toast.
        activity.musicBtn.performClick();
        assertFalse(activity.buttonPhoto.isShown());
        TextView musicTv = activity.findViewById(R.id.music_tv);
        View videoBtn = activity.findViewById(R.id.video_btn);
        videoBtn.performClick();
        assertEquals(activity.getString(R.string.text_plase_select), ShadowToast.getTextOfLatestToast());

        RecyclerView list = musicList(activity);
        assertEquals("无", text(list.getChildAt(0), R.id.name_tv));
        View pick = null;
        for (int i = 1; i < 11; i++) {
            View item = list.getChildAt(i);
            assertEquals(text(item, R.id.name_tv).equals("回忆") ? "00:00" : "00:03", text(item, R.id.duration_tv));
            if (text(item, R.id.name_tv).equals("动感")) pick = item;
        }
        // The play icon selects the track, and the label then shows its name and length.
        pick.findViewById(R.id.play_iv).performClick();
        assertEquals(activity.getString(R.string.text_selected, "动感", "00:03"), musicTv.getText().toString());
        String music = new File(dir, "动感.m4a").getPath();

        ProgressBar bar = record(activity);
        assertEquals(5, bar.getMax()); // 3 s of music + 2
        assertTrue(players.get(players.size() - 1).isPlaying());
        // The device is told that recording started.
        assertTrue(device.received().contains("udp 03"));
        String video = tracks(music);

        // Three seconds of looper time bring progress to 4 of 5; one more second fills the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, bar.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // full: stops by itself
        TestSupport.waitFor("stopped by itself", 3000, () -> !bar.isShown());
        TestSupport.waitFor("udp stop", 3000, () -> device.received().contains("udp 04"));
        // merged: the music video replaces the plain recording
        TestSupport.waitFor("merged", 5000, () -> !new File(video).exists());
        // The merged file is the only one in the save folder whose name starts with "gl_".
        File[] merged = new File(BaseApplication.SAVE_PATH).listFiles((d, n) -> n.startsWith("gl_"));
        assertEquals(1, merged.length);
        assertArrayEquals("framesmusic".getBytes(), Files.readAllBytes(merged[0].toPath()));

        // Closing the panel brings the photo button back.
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.buttonPhoto.isShown());
    }

    @Test
    public void anUnreadableTrackIsPickedButNotPlayedAndTheRecordingRuns() throws Exception {
        ControlActivity activity = open();
        File track = new File(AssetsUtils.getMusicDir(activity), "动感.m4a");
        ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3400");
        // Preparing a player for this track fails with an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(track.getPath()), new IOException("unreadable"));
        // as on a device, a player that could not be prepared refuses to start
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        activity.musicBtn.performClick();
        RecyclerView list = musicList(activity);
        View pick = null;
        for (int i = 1; i < 11; i++) {
            if (text(list.getChildAt(i), R.id.name_tv).equals("动感")) pick = list.getChildAt(i);
        }
        pick.findViewById(R.id.play_iv).performClick();
        TextView musicTv = activity.findViewById(R.id.music_tv);
        // The track is still selected, and its length comes from the metadata.
        assertEquals(activity.getString(R.string.text_selected, "动感", "00:03"), musicTv.getText().toString());

        ProgressBar bar = record(activity);
        String video = tracks(track.getPath());
        // Four seconds of looper time reach the end of the 3 + 2 s recording, which then stops and
        // merges although the music never played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestSupport.waitFor("stopped by itself", 3000, () -> !bar.isShown());
        TestSupport.waitFor("merged", 5000, () -> !new File(video).exists());
    }
}
