// Stand-in for the video upload SDK. No upload server can be had: start() reads the file on a
// worker thread as an upload would, reports progress and stages, and completes with the file's
// md5 as its video id, or fails when the file can't be read. The keys are kept, not checked.
package com.ss.bduploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class BDVideoUploader {
    public static final int NOTIFY_COMPLETE = 0;
    public static final int NOTIFY_PROGRESS = 1;
    public static final int NOTIFY_FAIL = 2;

    private String pathName;
    private String accessKey;
    private String secretKey;
    private String sessionToken;
    private String spaceName;
    private String fileName;
    private int enableBigFile;
    private boolean logCallBack;
    private int metaMode;
    private BDVideoUploaderListener listener;

    public void setPathName(String pathName) { this.pathName = pathName; }

    public void setTopAccessKey(String accessKey) { this.accessKey = accessKey; }

    public void setTopSecretKey(String secretKey) { this.secretKey = secretKey; }

    public void setTopSessionToken(String sessionToken) { this.sessionToken = sessionToken; }

    public void setSpaceName(String spaceName) { this.spaceName = spaceName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public void setEnableBigFile(int enableBigFile) { this.enableBigFile = enableBigFile; }

    public void setEnableLogCallBack(boolean enable) { this.logCallBack = enable; }

    public void setGetMetaMode(int metaMode) { this.metaMode = metaMode; }

    public void setListener(BDVideoUploaderListener listener) { this.listener = listener; }

    public void start() {
        new Thread(this::upload, "bd-video-upload").start();
    }

    private void upload() {
        File file = new File(pathName == null ? "" : pathName);
        String name = fileName != null ? fileName : file.getName();
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            long total = Math.max(file.length(), 1), read = 0;
            byte[] buf = new byte[enableBigFile == 1 ? 1 << 20 : 64 << 10];
            int n;
            while ((n = in.read(buf)) > 0) {
                md5.update(buf, 0, n);
                read += n;
                listener.onUploadVideoStage(1, read);
                listener.onNotify(NOTIFY_PROGRESS, read * 100 / total, new BDVideoInfo(null, name, spaceName, read, null));
            }
            log(NOTIFY_COMPLETE, 0, "read " + read + " bytes of " + file);
            String id = String.format("%032x", new BigInteger(1, md5.digest()));
            listener.onNotify(NOTIFY_COMPLETE, 0, new BDVideoInfo(id, name, spaceName, read, null));
        } catch (Exception e) {
            log(NOTIFY_FAIL, -1, String.valueOf(e));
            listener.onNotify(NOTIFY_FAIL, -1, new BDVideoInfo(null, name, spaceName, 0, String.valueOf(e)));
        }
    }

    private void log(int what, int code, String info) {
        if (logCallBack) listener.onLog(what, code, info);
    }
}
