// Stand-in for the video SDK's camera capture. No camera device is present: open/close, preview,
// facing and zoom are kept as state and the listeners are answered from it; takePicture
// hands back a plain black picture of the preview size.
package com.ss.android.dalrivio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ss.android.ttve.model.VEFrame;

public class VECameraCapture {
    public interface ShaderZoomListener {
        void getShaderStep(float step);
    }

    /** Largest zoom of the stand-in camera (1 = no zoom). */
    public static final float MAX_ZOOM = 10f;
    /** Zoom step of the shader (software) zoom. */
    public static final float SHADER_ZOOM_STEP = 0.1f;

    private Context context;
    private VECameraSettings settings;
    private VECameraSettings.CAMERA_FACING_ID facing = VECameraSettings.CAMERA_FACING_ID.FACING_BACK;
    private boolean opened;
    private boolean previewing;
    private float zoom = 1f;
    private final VECameraSettings.VECameraECInfo ecInfo = new VECameraSettings.VECameraECInfo();

    private VEListener.VECameraStateExtListener stateListener;
    private VERecorder.VECameraZoomListener zoomListener;
    private ShaderZoomListener shaderZoomListener;

    public int init(Context context, VECameraSettings settings) {
        if (settings == null) return -1;
        this.context = context;
        this.settings = settings;
        facing = settings.getCameraFacing();
        return 0;
    }

    public void setCameraStateListener(VEListener.VECameraStateExtListener listener) {
        stateListener = listener;
    }

    public void setZoomListener(VERecorder.VECameraZoomListener listener) {
        zoomListener = listener;
    }

    public void setShaderZoomListener(ShaderZoomListener listener) {
        shaderZoomListener = listener;
    }

    private int cameraType() {
        return settings == null ? 0 : settings.getCameraType().ordinal();
    }

    /** Opens the camera (again after close); cameraOpenSuccess on success, cameraOpenFailed before init. */
    public int open() {
        VEListener.VECameraStateExtListener l = stateListener;
        if (settings == null) {
            if (l != null) l.cameraOpenFailed(0);
            return -1;
        }
        if (opened) return 0;
        opened = true;
        zoom = 1f;
        if (l != null) l.cameraOpenSuccess();
        return 0;
    }

    public void close() {
        opened = false;
        previewing = false;
    }

    public void destroy() {
        close();
        stateListener = null;
        zoomListener = null;
        shaderZoomListener = null;
    }

    public int startPreview() {
        if (!opened) return -1;
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        if (!previewing) return -1;
        previewing = false;
        return 0;
    }

    /** Turns to the other camera; an open camera is reopened there. */
    public int switchCamera() {
        facing = facing == VECameraSettings.CAMERA_FACING_ID.FACING_BACK
                ? VECameraSettings.CAMERA_FACING_ID.FACING_FRONT : VECameraSettings.CAMERA_FACING_ID.FACING_BACK;
        if (opened) {
            boolean wasPreviewing = previewing;
            close();
            open();
            if (wasPreviewing) startPreview();
        }
        return 0;
    }

    public int switchFlashMode(VECameraSettings.CAMERA_FLASH_MODE mode) {
        if (mode == null) return -1;
        return 0;
    }

    public VECameraSettings.VECameraECInfo getCameraECInfo() {
        return ecInfo;
    }

    public void setExposureCompensation(int value) {
        ecInfo.exposure = Math.max(ecInfo.min, Math.min(ecInfo.max, value));
    }

    public void queryZoomAbility() {
        VERecorder.VECameraZoomListener l = zoomListener;
        if (l != null) l.onZoomSupport(cameraType(), true, l.enableSmooth(), MAX_ZOOM, null);
    }

    public void queryShaderZoomAbility() {
        ShaderZoomListener l = shaderZoomListener;
        if (l != null) l.getShaderStep(SHADER_ZOOM_STEP);
    }

    /** Zooms to {@code value}, kept within 1..MAX_ZOOM; the zoom listener gets the new value. */
    public int startZoom(float value) {
        if (!opened) return -1;
        zoom = Math.max(1f, Math.min(MAX_ZOOM, value));
        VERecorder.VECameraZoomListener l = zoomListener;
        if (l != null) l.onChange(cameraType(), zoom, true);
        return 0;
    }

    /** A plain black picture of the preview size; onTakenFail when the camera is not open. */
    public void takePicture(VECameraSettings.PictureCallback callback) {
        if (callback == null) return;
        if (!opened || settings == null) {
            callback.onTakenFail(new IllegalStateException("camera is not open"));
            return;
        }
        VESize size = settings.getPreviewSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        callback.onPictureTaken(VEFrame.fromBitmap(picture, 0, System.nanoTime() / 1000));
    }
}
