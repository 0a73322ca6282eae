/*
 * Calls VideoAdapter.openVideoFile on a bare Activity and reads which activity it started, first
 * with no player classes in Setting and then with all three set to the empty Activity subclasses
 * below. tearDown clears those Setting entries so no later test sees host players. The last test
 * checks that VideoAdapter's selection is dropped when EditListenerUtils turns edit mode off and
 * on again.
 */
package com.bravetra.adapter;

import android.app.Activity;
import android.content.Intent;

import com.bravetra.activity.VideoPlayActivity;
import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.utils.EditListenerUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** openVideoFile's choice of player by file name and the host's player classes in Setting. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdapterTest {
    /**
     * Empty activities used only for their class names as the host's players.
     */
    static class Mp4Player extends Activity {
    }

    static class MjPlayer extends Activity {
    }

    static class H264Player extends Activity {
    }

    /**
     * Built but not set up; its shadow still records started intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @After
    public void tearDown() {
        Setting.getInstance().mp4(null).mj(null).h264(null);
    }

    /** The started player's class, or null; checks that it gets the file. */
    private String play(String name) {
        // The file need not exist; only its path reaches the player.
        File file = new File("/album", name);
        VideoAdapter.openVideoFile(activity, file);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Each started player must get the absolute path in the VIDEO_URL extra.
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("VIDEO_URL"));
        return intent.getComponent().getClassName();
    }

    @Test
    public void withoutHostPlayersTheBuiltInPlayerPlaysAllButH264() {
        String builtIn = VideoPlayActivity.class.getName();
        // With no host players, the built-in player takes avi, mov and mp4 files in any case,
        // including an mj-named mp4, while h264 and text files start nothing.
        assertEquals(builtIn, play("Trip.AVI"));
        assertEquals(builtIn, play("clip.mov"));
        assertEquals(builtIn, play("mj_20241004.mp4"));
        assertEquals(builtIn, play("other.MP4"));
        assertNull(play("raw.h264"));
        assertNull(play("notes.txt"));
    }

    @Test
    public void hostPlayersTakeTheirTypesButNotTheAppsRecordings() {
        Setting.getInstance().mp4(Mp4Player.class).mj(MjPlayer.class).h264(H264Player.class);
        // Host players take their types, and video_mj.mp4 goes to the mj player. Names starting
        // video_ or gl_ in these cases stay with the built-in player, as does a mov with no host
        // player.
        assertEquals(Mp4Player.class.getName(), play("other.mp4"));
        assertEquals(MjPlayer.class.getName(), play("video_mj.mp4"));
        assertEquals(H264Player.class.getName(), play("raw.h264"));
        assertEquals(VideoPlayActivity.class.getName(), play("video_20241004.mp4"));
        assertEquals(VideoPlayActivity.class.getName(), play("gl_20241004.mp4"));
        assertEquals(VideoPlayActivity.class.getName(), play("clip.mov"));
    }

    @Test
    public void leavingEditModeDropsSelectionsOfRowsNotOnScreen() {
        VideoAdapter adapter = new VideoAdapter(activity);
        adapter.setNewData(Arrays.asList(new AlbumBean(new File("/album/a.mp4")), new AlbumBean(new File("/album/b.mp4"))));
        // Select all counts both rows, even though none is bound to a view; turning edit mode off
        // and back on must empty the selection.
        EditListenerUtils.setEdit(EditListenerUtils.VIDEO, true);
        adapter.setSelectAll(true);
        assertEquals(2, adapter.getSelectData().size());
        EditListenerUtils.setEdit(EditListenerUtils.VIDEO, false);
        EditListenerUtils.setEdit(EditListenerUtils.VIDEO, true);
        // Unregisters the adapter from the shared EditListenerUtils, so later toggles do not reach
        // it.
        EditListenerUtils.removeListener(adapter);
        assertTrue(adapter.getSelectData().isEmpty());
    }
}
