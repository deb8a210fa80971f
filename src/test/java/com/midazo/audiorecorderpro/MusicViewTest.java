/*
 * Checks what MusicView draws by passing it a Canvas subclass that records every drawRect call
 * instead of painting pixels. Every test gets a view laid out at 285 by 400, and frames(n) draws n
 * times with a 50 ms looper step between draws, so each recorded frame is one animation tick. Item
 * i's bars sit at indexes 2i and 2i+1, and the tests follow item 10's centre and each item's
 * height and colour across frames.
 */
package com.midazo.audiorecorderpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View.MeasureSpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicViewTest {

    private MusicView mView;

    // Records each bar as {left, top, right, bottom, alpha, rgb}
    private static class Frame extends Canvas {
        final List<float[]> mBars = new ArrayList<>();

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Masking with 0xFFFFFF drops the alpha byte, so colour and alpha are compared
            // separately.
            mBars.add(new float[] {left, top, right, bottom, paint.getAlpha(), paint.getColor() & 0xFFFFFF});
        }

        float centreY(int item) {
            // Uses the item's first bar, so a bar resting on the baseline gives 300.
            return (mBars.get(2 * item)[1] + mBars.get(2 * item)[3]) / 2;
        }

        // Each item's height and colour: what scrolls
        List<String> looks() {
            List<String> looks = new ArrayList<>();
            // Stepping by 2 reads only each item's first bar; item 0, 50 high, gives "50.0/"
            // followed by its RGB value.
            for (int i = 0; i < mBars.size(); i += 2) {
                looks.add((mBars.get(i)[3] - mBars.get(i)[1]) + "/" + mBars.get(i)[5]);
            }
            return looks;
        }
    }

    // 285 = 19 * 15 wide: items 0 to 19 drawn, 22 in all; 400 high: baseline at 300, arch top at 100
    @Before
    public void layOut() {
        mView = new MusicView(Robolectric.buildActivity(Activity.class).get());
        mView.measure(MeasureSpec.makeMeasureSpec(285, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        mView.layout(0, 0, 285, 400);
    }

    // Draws as Android does after each invalidate(), then lets the 50 ms pass
    private List<Frame> frames(int count) {
        List<Frame> frames = new ArrayList<>();
        for (int f = 0; f < count; f++) {
            frames.add(new Frame());
            mView.draw(frames.get(f));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return frames;
    }

    @Test
    public void drawsTwoBarsPerItemUpToTheWidth() {
        List<float[]> bars = frames(1).get(0).mBars;
        assertEquals(2 * 20, bars.size());
        // The heights repeat every 11 items.
        int[] heights = {50, 80, 110, 140, 170, 200, 200, 170, 140, 110, 80};
        HashSet<Float> colours = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            float[] tall = bars.get(2 * i);
            int h = heights[i % 11];
            // For item 5 (h = 200), the first bar is 74..76 by 200..400 at alpha 147, and the
            // second bar is 73..77 by 250..350 at alpha 255.
            assertArrayEquals(new float[] {15 * i - 1, 300 - h / 2, 15 * i + 1, 300 + h / 2, 147, tall[5]}, tall, 0);
            assertArrayEquals(new float[] {15 * i - 2, 300 - h / 4, 15 * i + 2, 300 + h / 4, 255, tall[5]}, bars.get(2 * i + 1), 0);
            colours.add(tall[5]);
        }
        // All 20 items must differ in colour.
        assertEquals(20, colours.size());
    }

    @Test
    public void startScrollsThePatternOneItemPerFrameAcrossTheWrap() {
        List<Frame> stopped = frames(2);
        assertEquals(stopped.get(0).looks(), stopped.get(1).looks());
        mView.start();
        List<Frame> frames = frames(25);
        for (int f = 1; f < 25; f++) {
            // Each frame's items 0 to 18 must equal the previous frame's items 1 to 19, so the
            // pattern moves left one item per tick; 25 frames take it past its 22-item cycle.
            assertEquals(frames.get(f - 1).looks().subList(1, 20), frames.get(f).looks().subList(0, 19));
        }
    }

    @Test
    public void setVolumeEasesTheArchUpWhilePlayingOnly() {
        mView.setVolume(1);
        // A volume set before start leaves item 10 on the baseline even after 12 ticks.
        assertEquals(300, frames(12).get(11).centreY(10), 0);
        mView.start();
        mView.setVolume(1);
        List<Frame> frames = frames(11);
        assertEquals(300, frames.get(0).centreY(10), 0);
        // The middle item rises from 300 to 100 over ten ticks and passes 200 (within one pixel)
        // at tick five, while item 0 stays at 300.
        assertEquals(200, frames.get(5).centreY(10), 1);
        assertEquals(100, frames.get(10).centreY(10), 0);
        assertEquals(300, frames.get(10).centreY(0), 0);
    }

    @Test
    public void stopFreezesThePatternAndEasesTheBarsDown() {
        mView.start();
        mView.setVolume(1);
        // Eleven ticks bring item 10 up to the arch top before stopping.
        frames(11);
        mView.stop();
        List<Frame> frames = frames(11);
        // Equal looks on the first and last frame show that scrolling stopped, while item 10's
        // centre falls back from 100 to 300.
        assertEquals(frames.get(0).looks(), frames.get(10).looks());
        assertEquals(100, frames.get(0).centreY(10), 0);
        assertEquals(300, frames.get(10).centreY(10), 0);
    }
}
