/*
 * Wraps a SeekBar with two time labels that show elapsed and remaining time, derived from the
 * bar's position and a stored duration. Player code pushes in the duration, current position and
 * cache percent. The change listener converts progress back to duration units and reports drag
 * start, live peeks and release to an OnUserSeekListener. mTouchSeeking is set between the start
 * and stop of a touch drag and blocks setCurrentPosition, so playback updates do not move the
 * thumb under the user's finger.
 */
package com.bytedance.volc.vod.scenekit.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.volc.vod.scenekit.R;
import com.bytedance.volc.vod.scenekit.utils.TimeUtils;

public class MediaSeekBar extends RelativeLayout {
    private final TextView text1;
    private final TextView text2;
    private final SeekBar seekBar;

    /**
     * True from onStartTrackingTouch until onStopTrackingTouch; it gates peek callbacks and
     * position updates.
     */
    private boolean mTouchSeeking;
    private OnUserSeekListener mOnUserSeekListener;
    /**
     * Total length. It stays 0 until setDuration is called, so until then every derived time is 0.
     */
    private long mDuration;

    public MediaSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public MediaSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public MediaSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.vevod_media_player_seekbar, this);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        seekBar = findViewById(R.id.seekBar);
        // Changes only the look: an enlarged, opaque thumb while pressed, and a small,
        // half-transparent thumb on release or cancel. Returning false lets the SeekBar still
        // handle the touch itself.
        seekBar.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    seekBar.setAlpha(1.0F);
                    seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_btn_big));
                }
                break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    seekBar.setAlpha(0.5F);
                    seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_btn));
                }
                break;
            }
            return false;
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress captured when the drag starts, reported later as the from value of
            // onUserSeekStop.
            int mStartSeekProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 30 of max 120 with duration 120000 gives 30000 elapsed and
                // 90000 remaining. The labels update on every change, including programmatic ones.
                long targetTemp = (int) (((float) progress / seekBar.getMax()) * mDuration);
                long remainTemp = mDuration - targetTemp;
                text1.setText(TimeUtils.time2String(targetTemp));
                text2.setText(TimeUtils.time2String(remainTemp));
                // Only user drags during a touch reach the listener; setProgress from
                // setCurrentPosition updates only the text.
                if (!mTouchSeeking) return;
                if (mOnUserSeekListener != null && fromUser) {
                    mOnUserSeekListener.onUserSeekPeeking(targetTemp);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Ignores a repeated start without a stop, keeping the first start progress.
                if (mTouchSeeking) return;

                mTouchSeeking = true;
                mStartSeekProgress = seekBar.getProgress();
                long start = (long) (((float) mStartSeekProgress / seekBar.getMax()) * mDuration);
                if (mOnUserSeekListener != null) mOnUserSeekListener.onUserSeekStart(start);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!mTouchSeeking) return;

                mTouchSeeking = false;

                // Both ends are taken as fractions of max, so the listener gets positions in
                // duration units rather than bar steps.
                float startPercent = (float) mStartSeekProgress / seekBar.getMax();
                float endPercent = (float) seekBar.getProgress() / seekBar.getMax();
                long start = (long) (startPercent * mDuration);
                long end = (long) (endPercent * mDuration);
                if (mOnUserSeekListener != null) {
                    mOnUserSeekListener.onUserSeekStop(start, end);
                }
            }
        });
    }

    public void setDuration(long duration) {
        mDuration = duration;
        // Gives one step per 1000 duration units, but at least 100 steps, so short clips keep
        // usable resolution. For example, 30000 gives 100 and 600000 gives 600.
        seekBar.setMax(Math.max((int) (duration / 1000), 100));
    }

    public void setCurrentPosition(long currentPosition) {
        // Skipped while the user is dragging, so the thumb stays where the finger put it.
        if (!mTouchSeeking) {
            int progress = (int) (((float) currentPosition / mDuration) * seekBar.getMax());
            seekBar.setProgress(progress);
        }
    }

    public void setCachePercent(int cachePercent) {
        // Scales a 0–100 percent to the bar's max; for example, 50 with max 600 gives secondary
        // progress 300.
        seekBar.setSecondaryProgress((int) (cachePercent * (seekBar.getMax() / 100F)));
    }

    public void setOnSeekListener(OnUserSeekListener onUserSeekListener) {
        mOnUserSeekListener = onUserSeekListener;
    }

    public void setSeekEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    public void setTextVisibility(boolean visibility) {
        // GONE removes the labels from the layout rather than only hiding them.
        text1.setVisibility(visibility ? VISIBLE : GONE);
        text2.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * Receives positions in duration units: the start at touch down, peeks while dragging, and
     * from/to on release.
     */
    public interface OnUserSeekListener {
        void onUserSeekStart(long from);

        void onUserSeekPeeking(long to);

        void onUserSeekStop(long from, long to);
    }
}
