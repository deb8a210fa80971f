/*
 * Draws an animated row of coloured bars whose heights of position trace one cosine hump scaled by
 * a smoothed volume level. onMeasure derives the bar count and vertical margins from the measured
 * size. onDraw paints every bar, then posts a 50 ms callback that advances the animation phase,
 * eases the displayed volume towards its target and invalidates, so each frame schedules the next.
 * start and stop gate both the phase advance and whether setVolume is accepted, and stop eases the
 * level back to zero.
 */
package com.midazo.audiorecorderpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;

public class MusicView extends View {

    private static final int DELAY = 20;
    private static final int NB_STEPS = 10;
    private static final int FULL_ALPHA = 255;
    private static final int HEIGHT_RATIO = 4;
    private float mVolume = 1;
    private float mCurrentVolume;
    private float mStepToVolume;
    private Handler mHandler = new Handler();
    private int mItemHeight = 50;
    private int mItemWidth = 5;
    private Paint mPaint = new Paint();
    private int mNumberOfItems = 0;
    private int mNumberOfVisibleItems = 0;
    private int mMoment = 0;
    private int mSetSize = 11;
    private int mRelativeYZero;
    private int mRelativeFullHeight;
    private int mFullWidth;
    private int mFullHeight;
    private boolean mIsPlaying = false;
    private float[] mHslColor = {0, .5f, .5f};

    public MusicView(Context context) {
        this(context, null);
    }

    public MusicView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        mIsPlaying = true;
    }

    public void stop() {
        mIsPlaying = false;
        // Targeting zero makes the hump ease flat over ten ticks instead of freezing at the last
        // level.
        setVolumeInternal(0);
    }

    public void setVolume(float volume) {
        if (mIsPlaying) {
            setVolumeInternal(volume);
        }
    }

    // The displayed volume moves towards the target in NB_STEPS frames
    private void setVolumeInternal(float volume) {
        mVolume = volume;
        // The step is taken from the displayed value, not the old target, so a new target set
        // mid-ease starts a fresh ten-tick ease; going from 0 to 0.5 adds 0.05 per tick.
        mStepToVolume = (mVolume - mCurrentVolume) / NB_STEPS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mFullWidth = MeasureSpec.getSize(widthMeasureSpec);
        mFullHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (mFullWidth != 0 && mFullHeight != 0) {
            mNumberOfItems = mFullWidth / mItemWidth / 3 + 1;
            mNumberOfVisibleItems = mNumberOfItems;
            // Round up to a whole number of sets
            mNumberOfItems += mSetSize - mNumberOfItems % mSetSize;
            // With the defaults this is 100 px, half the tallest bar, kept as a margin above and
            // below so bars at either extreme stay inside the view.
            mRelativeYZero = mItemHeight * HEIGHT_RATIO / 2;
            mRelativeFullHeight = mFullHeight - mRelativeYZero * 2;
        }
    }

    // Draws a translucent tall narrow bar behind an opaque short wide bar, both centred on (x, y)
    protected void drawItem(Canvas canvas, int x, int y, int w, int h, int color) {
        mPaint.setColor(color);
        mPaint.setAlpha(147);
        canvas.drawRect(x - w / 2 / 2, y - h / 2, x + w / 2 / 2, y + h / 2, mPaint);
        mPaint.setColor(color);
        mPaint.setAlpha(FULL_ALPHA);
        canvas.drawRect(x - w / 2, y - h / 4, x + w / 2, y + h / 4, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < mNumberOfItems; i++) {
            int setProgress = (i % mSetSize + mMoment % mSetSize) % mSetSize;

            // Folds the 0..10 phase into a triangle 0..5..1, so heights rise and fall across each
            // set of 11 bars.
            if (setProgress > mSetSize / 2) {
                setProgress = mSetSize - setProgress;
            }

            // Phase 0 gives 50 px and phase 5 gives 200 px.
            int hgt = (int) (mItemHeight * (1 + 3 * ((float) setProgress / (mSetSize / 2))));
            int xValue = mItemWidth * i * 3;
            // Items follow one cosine period across the width, scaled by the current volume
            int yValue = (int) (mRelativeFullHeight + mRelativeYZero - mRelativeFullHeight * mCurrentVolume * (1 + Math.cos(Math.PI + 2 * Math.PI * i / mNumberOfVisibleItems)) / 2);

            mHslColor[0] = (i + mMoment) % mNumberOfItems * 360.f / mNumberOfItems;

            // Padding bars past the right edge are skipped but still count in the hue and phase
            // cycles.
            if (xValue <= mFullWidth) {
                drawItem(canvas, xValue, yValue, mItemWidth, hgt, ColorUtils.HSLToColor(mHslColor));
            }
        }

        // The delay works out to 50 ms; the tick ends with invalidate, which draws again and posts
        // the next tick.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsPlaying) {
                    mMoment += 1;
                    mMoment = mMoment % mNumberOfItems;
                }
                mCurrentVolume += mStepToVolume;
                // Clamps on reaching or passing the target so float steps cannot overshoot, and
                // zeroing the step stops further change.
                if ((mStepToVolume > 0 && mCurrentVolume >= mVolume) || (mStepToVolume < 0 && mCurrentVolume <= mVolume)) {
                    mStepToVolume = 0;
                    mCurrentVolume = mVolume;
                }
                invalidate();
            }
        }, DELAY * 2 + DELAY / 2);
    }
}
