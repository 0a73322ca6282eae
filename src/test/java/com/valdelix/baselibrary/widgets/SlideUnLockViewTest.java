/*
 * Builds a SlideUnLockView from layout attributes, sizes it to 400 x 40 and checks what it draws
 * and when it reports an unlock. One test logs the order of draw calls on an overridden Canvas.
 * One feeds touch sequences and counts OnUnLockListener calls. One draws real pixels in native
 * graphics mode to find where the arrow lands. setUp gives each test a fresh view, and the last
 * test swaps in a view built from fewer attributes.
 */
package com.valdelix.baselibrary.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valdelix.baselibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SlideUnLockView from its layout attributes: drawing and unlocking. */
@RunWith(RobolectricTestRunner.class)
public class SlideUnLockViewTest {
    private SlideUnLockView view;
    /**
     * Counts unlock callbacks for the current view.
     */
    private int unlocked;

    @Before
    public void setUp() {
        view = new SlideUnLockView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.slide_thumb, "@drawable/filter_thumb_original")
                .addAttribute(R.attr.slide_arrow, "@drawable/album_play")
                .addAttribute(R.attr.slide_text, "slide to unlock")
                .addAttribute(R.attr.slide_text_size, "20px")
                .addAttribute(R.attr.slide_text_color, "#FF112233")
                .addAttribute(R.attr.slide_background_color, "#FF445566")
                .build());
        // Measured and laid out by hand, since the view is never attached to a window; the 40 px
        // height sets the thumb's size.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 40);
        view.setOnUnLockListener(() -> unlocked++);
    }

    private void touch(int action, float x) {
        long t = SystemClock.uptimeMillis();
        // y = 20 is the vertical middle of the 40 px view; a fresh event is obtained for each call
        // and recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 20, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void drawsTrackTextArrowAndThumb() {
        List<String> drawn = new ArrayList<>();
        // Only these three draw calls are overridden to log their arguments; anything else the
        // view draws goes unlogged.
        view.draw(new Canvas(Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint paint) {
                drawn.add(String.format("rect %.0f %08X", r.width(), paint.getColor()));
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(String.format("text %s %.0f %08X", text, paint.getTextSize(), paint.getColor()));
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(String.format("bitmap %dx%d at %.0f", bitmap.getWidth(), bitmap.getHeight(), left));
            }
        });
        // track, empty cover, arrow (96 px picture), text, then the thumb scaled to the height
        assertEquals(List.of("rect 400 FF445566", "rect 0 FF00FF00", "bitmap 96x96 at 0",
                "text slide to unlock 20 FF112233", "bitmap 40x40 at 0"), drawn);
    }

    @Test
    public void unlocksOnlyOnAFullSlideThatStartsOnTheThumb() {
        // x = 20 falls within the 40 px thumb at the left end.
        touch(MotionEvent.ACTION_DOWN, 20);
        touch(MotionEvent.ACTION_MOVE, 200);
        touch(MotionEvent.ACTION_UP, 200); // let go half way: it slides back
        // Gives the slide back 500 ms of looper time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, unlocked);
        // A press at x = 300 misses the thumb, so the move that follows is ignored.
        touch(MotionEvent.ACTION_DOWN, 300); // not on the thumb
        touch(MotionEvent.ACTION_MOVE, 400);
        assertEquals(0, unlocked);
        touch(MotionEvent.ACTION_DOWN, 20);
        // This slide starts on the thumb and reaches the right edge at 400, and by the lift
        // exactly one unlock has been counted.
        touch(MotionEvent.ACTION_MOVE, 250);
        touch(MotionEvent.ACTION_MOVE, 395);
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_UP, 400);
        assertEquals(1, unlocked);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arrowAndTallThumbFitAViewAwayFromTheParentsCorner() {
        // No text size or colours are set here, so their defaults apply.
        view = new SlideUnLockView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.slide_thumb, "@android:drawable/compass_arrow") // taller than wide
                .addAttribute(R.attr.slide_arrow, "@drawable/album_play")
                .addAttribute(R.attr.slide_text, "slide to unlock")
                .build());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        // Laid out at 100, 50 in its parent yet drawn into a bitmap of its own size, so what it
        // draws must be placed relative to the view itself.
        view.layout(100, 50, 500, 90);
        Bitmap shown = Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // the arrow (a 96 px disc) ends 10 px in from the view's own right edge: its centre is at 342
        Bitmap arrow = BitmapFactory.decodeResource(view.getResources(), R.drawable.album_play);
        // Compares the decoded arrow's centre pixel with the drawn pixel at x = 400 − 10 − 48 =
        // 342, y = 20.
        assertEquals(Integer.toHexString(arrow.getPixel(48, 48)), Integer.toHexString(shown.getPixel(342, 20)));
    }
}
