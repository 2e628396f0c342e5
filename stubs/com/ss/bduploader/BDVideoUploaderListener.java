// Stand-in for the video upload SDK's listener (see BDVideoUploader).
package com.ss.bduploader;

public interface BDVideoUploaderListener {
    void onNotify(int what, long parameter, BDVideoInfo info);

    void onLog(int what, int code, String info);

    int videoUploadCheckNetState(int errorCode, int tryCount);

    String getStringFromExtern(int key);

    void onUploadVideoStage(int stage, long progress);
}
