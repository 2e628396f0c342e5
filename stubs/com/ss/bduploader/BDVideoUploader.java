// Stand-in for the video upload SDK. No upload server can be had, so it sends the file to the
// upload server stand-in (com.ss.bduploader.server.LocalUploadServer) at the host setting: piece by
// piece on a worker thread, reporting progress from the bytes the server says it holds, and
// completes with the video id the server answers (or fails with the server's or network's error).
// The keys are kept, not checked.
package com.ss.bduploader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class BDVideoUploader {
    public static final int NOTIFY_COMPLETE = 0;
    public static final int NOTIFY_PROGRESS = 1;
    public static final int NOTIFY_FAIL = 2;

    /** The upload server's base url, ending in '/': this machine's upload server stand-in. */
    public static String uploadHost = System.getProperty("bduploader.host", "http://localhost:18095/");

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
        long sent = 0;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            String where = encode(spaceName) + "/" + encode(name);
            long total = in.length();
            byte[] buf = new byte[enableBigFile == 1 ? 1 << 20 : 64 << 10];
            while (sent < total) {
                in.seek(sent);
                int n = in.read(buf);
                JSONObject answer = request("PUT", uploadHost + "upload/" + where + "?offset=" + sent, buf, n);
                sent = answer.getLong("received");
                listener.onUploadVideoStage(1, sent);
                listener.onNotify(NOTIFY_PROGRESS, sent * 100 / total, new BDVideoInfo(null, name, spaceName, sent, null));
            }
            if (total == 0) request("PUT", uploadHost + "upload/" + where + "?offset=0", buf, 0);
            JSONObject done = request("POST", uploadHost + "commit/" + where, buf, 0);
            log(NOTIFY_COMPLETE, 0, "uploaded " + done.getLong("size") + " bytes of " + file + " to " + uploadHost);
            listener.onNotify(NOTIFY_COMPLETE, 0,
                    new BDVideoInfo(done.getString("vid"), name, spaceName, done.getLong("size"), null));
        } catch (FileNotFoundException | ServerError e) {
            fail(name, sent, String.valueOf(e.getMessage()));
        } catch (IOException e) {
            // the server could not be reached: the app is asked about the network, then it fails
            listener.videoUploadCheckNetState(-1, 1);
            fail(name, sent, String.valueOf(e));
        } catch (Exception e) {
            fail(name, sent, String.valueOf(e));
        }
    }

    private void fail(String name, long sent, String error) {
        log(NOTIFY_FAIL, -1, error);
        listener.onNotify(NOTIFY_FAIL, -1, new BDVideoInfo(null, name, spaceName, sent, error));
    }

    /** The server's JSON answer; a ServerError carrying its error when it answers other than 200. */
    private static JSONObject request(String method, String url, byte[] body, int length) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body, 0, length);
            }
            int code = conn.getResponseCode();
            InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
            JSONObject answer = new JSONObject(in == null ? "{}" : read(in));
            if (code != 200) throw new ServerError(code + " " + answer.optString("error", "upload refused"));
            return answer;
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = s.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
    }

    private void log(int what, int code, String info) {
        if (logCallBack) listener.onLog(what, code, info);
    }

    private static final class ServerError extends IOException {
        ServerError(String msg) {
            super(msg);
        }
    }
}
