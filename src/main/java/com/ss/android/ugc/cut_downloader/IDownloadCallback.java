package com.ss.android.ugc.cut_downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Download results, sent from the download service back to each Downloader that asked. Binder
 * interface in the form aidl gives it; the service and its callers share this process, so calls go
 * straight to the local object.
 */
public interface IDownloadCallback extends IInterface {
    void onSuccess(String url, String path);

    void onError(String url, int errorCode);

    void onCancel(String url);

    void onProgress(String url, int progress);

    abstract class Stub extends Binder implements IDownloadCallback {
        private static final String DESCRIPTOR = "com.ss.android.ugc.cut_downloader.IDownloadCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadCallback asInterface(IBinder binder) {
            return binder == null ? null : (IDownloadCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
