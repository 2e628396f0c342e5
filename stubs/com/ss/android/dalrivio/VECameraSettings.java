// Stand-in for the video SDK's camera settings: camera type, facing and preview size, plus the
// flash modes and picture callback the camera capture uses.
package com.ss.android.dalrivio;

import com.ss.android.ttve.model.VEFrame;

public class VECameraSettings {
    public enum CAMERA_TYPE { TYPE1 }

    public enum CAMERA_FACING_ID { FACING_BACK, FACING_FRONT }

    public enum CAMERA_FLASH_MODE { CAMERA_FLASH_OFF, CAMERA_FLASH_ON, CAMERA_FLASH_TORCH }

    /** Receives a still picture taken by {@link VECameraCapture#takePicture}. */
    public interface PictureCallback {
        void onPictureTaken(VEFrame frame);

        void onTakenFail(Exception e);
    }

    /** Exposure compensation range of the open camera; all zero when it has none. */
    public static class VECameraECInfo {
        public int min;
        public int max;
        public float step;
        public int exposure;
    }

    private CAMERA_TYPE cameraType = CAMERA_TYPE.TYPE1;
    private CAMERA_FACING_ID cameraFacing = CAMERA_FACING_ID.FACING_BACK;
    private VESize previewSize = new VESize(720, 1280);

    public CAMERA_TYPE getCameraType() {
        return cameraType;
    }

    public CAMERA_FACING_ID getCameraFacing() {
        return cameraFacing;
    }

    public VESize getPreviewSize() {
        return previewSize;
    }

    public static class Builder {
        private final VECameraSettings s = new VECameraSettings();

        public Builder setCameraType(CAMERA_TYPE type) {
            s.cameraType = type;
            return this;
        }

        public Builder setCameraFacing(CAMERA_FACING_ID facing) {
            s.cameraFacing = facing;
            return this;
        }

        public Builder setPreviewSize(int width, int height) {
            s.previewSize = new VESize(width, height);
            return this;
        }

        public VECameraSettings build() {
            return s;
        }
    }
}
