// Stand-in for the video SDK's listener interfaces (recorder state, camera state, calls done,
// editor compile).
package com.ss.android.dalrivio;

public class VEListener {
    public interface VERecorderStateExtListener {
        void onError(int ret, String msg);

        /** The recorder finished its (native) init; ret 0 on success. */
        void onNativeInit(int ret, String msg);

        void onHardEncoderInit(boolean success);

        /** infoType 1000: preview surface created; 1001: preview surface destroyed. */
        void onInfo(int infoType, int ext, String msg);
    }

    public interface VECameraStateExtListener {
        void onError(int ret, String msg);

        void cameraOpenSuccess();

        void onInfo(int infoType, int ext, String msg);

        void cameraOpenFailed(int cameraType);
    }

    /** An asynchronous call finished with {@code ret} (0 success). */
    public interface VECallListener {
        void onDone(int ret);
    }

    public interface VEEditorCompileListener {
        void onCompileDone();

        void onCompileProgress(float progress);

        void onCompileError(int error, int ext, float f, String msg);
    }
}
