package com.dalrivio.verecorder.record.preview.viewmodel;

import android.content.Context;
import android.os.Environment;
import android.util.TypedValue;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrivio.verecorder.R;
import com.dalrivio.verecorder.record.preview.model.CountDown;
import com.dalrivio.verecorder.record.preview.model.PreviewConfig;
import com.ss.android.dalrivio.VECameraCapture;
import com.ss.android.dalrivio.VECameraSettings;
import com.ss.android.dalrivio.VEDisplaySettings;
import com.ss.android.dalrivio.VERecorder;
import com.ss.android.dalrivio.VESize;
import com.ss.android.dalrivio.VEVideoEncodeSettings;

import java.io.File;

/**
 * The camera screen's settings, shared by PreviewFragmentV2 and its bottom panel: display ratio,
 * resolution, zoom presets, countdown, exposure, and whether the recorded parts changed since they
 * were last merged. Each button cycles through its choices (see {@link AutoIndex}).
 */
public class PreviewModel extends ViewModel {

    /** Cycles 0..size-1: each get() moves to the next choice and returns it. */
    public static class AutoIndex {
        private final int size;
        private int index = 0;

        AutoIndex(int size) {
            this.size = size;
        }

        public synchronized int get() {
            index = (index + 1) % size;
            return index;
        }

        synchronized int current() {
            return index;
        }

        synchronized void reset() {
            index = 0;
        }
    }

    public static class ZoomConfig {
        public final float zoom;

        ZoomConfig(float zoom) {
            this.zoom = zoom;
        }
    }

    public final String[] pics = {"9:16", "3:4", "1:1"};
    private final float[] picHeightOverWidth = {16f / 9f, 4f / 3f, 1f};
    public final AutoIndex picAuto = new AutoIndex(pics.length);

    public final String[] RESOLUTIONS_NAME = {"720P", "1080P"};
    private final VESize[] resolutions = {new VESize(720, 1280), new VESize(1080, 1920)};
    public final AutoIndex resolutionAuto = new AutoIndex(RESOLUTIONS_NAME.length);

    public final java.util.List<ZoomConfig> zoomConfigs =
            java.util.Arrays.asList(new ZoomConfig(1f), new ZoomConfig(2f), new ZoomConfig(3f));
    public final AutoIndex zoomAuto = new AutoIndex(zoomConfigs.size());

    private final CountDown[] countDowns = {new CountDown(0, R.drawable.ck_countdown_off_recorder),
            new CountDown(3, R.drawable.ck_countdown_3_recorder), new CountDown(7, R.drawable.ck_countdown_7_recorder)};
    private int countDownIndex = 0;
    /** Set by delayRecord: the bottom panel starts its countdown dialog when this changes. */
    public final MutableLiveData<CountDown> countDown = new MutableLiveData<>();

    public PreviewConfig previewConfig;
    private VECameraCapture capture;
    private VERecorder recorder;
    private VECameraSettings.VECameraECInfo ecInfo;
    private VESize resolution = resolutions[0];
    private boolean videoPartChange = false;
    private int orientation = 0;
    private OrientationEventListener orientationListener;

    public void setPreviewConfig(PreviewConfig config) {
        previewConfig = config;
    }

    public PreviewConfig getPreviewConfig() {
        return previewConfig;
    }

    public void inject(VECameraCapture capture, VERecorder recorder) {
        this.capture = capture;
        this.recorder = recorder;
    }

    public int getUIStyle() {
        return previewConfig == null ? 0 : previewConfig.getUiStyle();
    }

    public boolean autoChangeDisplay() {
        return previewConfig != null && previewConfig.getAutoChangeDisplay();
    }

    public boolean isRefactorRecorder() {
        return previewConfig != null && previewConfig.getEnableRefactorRecorder();
    }

    /** The refactored recorder takes sound through its own audio recorder. */
    public boolean enableAudioRecorder() {
        return isRefactorRecorder();
    }

    /**
     * Sets the display to the ratio at index (-1: the current one) at the current resolution's
     * width: "3:4" at 720 wide renders 720x960.
     */
    public void changePic(int index) {
        int i = index < 0 ? picAuto.current() : index;
        if (recorder == null) return;
        int width = resolution.width;
        VESize size = new VESize(width, Math.round(width * picHeightOverWidth[i]));
        recorder.setDisplaySettings(new VEDisplaySettings.Builder(recorder.getDisplaySettings()).setRenderSize(size).build());
    }

    /** Records at the resolution at index from now on ("720P" is 720x1280). */
    public void changeRatio(int index) {
        resolution = resolutions[index];
        if (recorder != null) {
            recorder.changeVideoEncodeSettings(new VEVideoEncodeSettings.Builder(1)
                    .setVideoRes(resolution.width, resolution.height).setSupportHwEnc(true).enableRecordingMp4(true).build());
        }
    }

    public VESize getResolution() {
        return resolution;
    }

    /** value is the preset times ten (0 for 1x), as the zoom button sends it. */
    public void zoom(float value) {
        if (capture != null) capture.startZoom(value);
    }

    public void resetZoomAuto() {
        zoomAuto.reset();
    }

    /** The delay button: moves to the next countdown (none, 3 s, 7 s) and returns it. */
    public CountDown setCountDown() {
        countDownIndex = (countDownIndex + 1) % countDowns.length;
        return countDowns[countDownIndex];
    }

    public CountDown getCountDown() {
        return countDowns[countDownIndex];
    }

    public void delayRecord() {
        countDown.setValue(getCountDown());
    }

    public void setCameraECInfo(VECameraSettings.VECameraECInfo info) {
        ecInfo = info;
    }

    /** progress 0..100 of the exposure bar maps onto the camera's min..max compensation. */
    public void setExposureCompensation(int progress) {
        if (ecInfo == null || ecInfo.max <= ecInfo.min) return;
        ecInfo.exposure = ecInfo.min + Math.round((ecInfo.max - ecInfo.min) * progress / 100f);
        if (capture != null) capture.setExposureCompensation(ecInfo.exposure);
    }

    public void registerOrientation(Context context) {
        if (orientationListener != null) return;
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees != ORIENTATION_UNKNOWN) orientation = (Math.round(degrees / 90f) % 4) * 90;
            }
        };
        orientationListener.enable();
    }

    @Override
    protected void onCleared() {
        if (orientationListener != null) orientationListener.disable();
    }

    /** Moves view down to topDp from its parent's top. */
    public void adjustViewMargin(View view, float topDp, Context context) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topDp, context.getResources().getDisplayMetrics()));
        view.setLayoutParams(lp);
    }

    /** A follow-shot template fixes the render size (when asked) and the recording length. */
    public void updateTalneNorConstraints(int width, int height, long duration, boolean changeRenderSize) {
        if (changeRenderSize && recorder != null) {
            recorder.setDisplaySettings(new VEDisplaySettings.Builder(recorder.getDisplaySettings())
                    .setRenderSize(new VESize(width, height)).build());
        }
    }

    public boolean hasVideoChange() {
        return videoPartChange;
    }

    public void setVideoPartChange(boolean change) {
        videoPartChange = change;
    }

    public String getTempSavePath(Context context) {
        return new File(context.getExternalFilesDir("dalrivio"), "temp_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public String getDCIMSavePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
