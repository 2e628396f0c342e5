package com.ss.android.ugc.cut_downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The download service's binder interface (the form aidl gives it): callers register a callback,
 * then ask for urls or cancel them. Service and callers share this process, so asInterface hands
 * back the service's own binder object.
 */
public interface IDownloadService extends IInterface {
    void registerCallback(IDownloadCallback callback);

    void download(String url);

    void cancel(String url);

    abstract class Stub extends Binder implements IDownloadService {
        private static final String DESCRIPTOR = "com.ss.android.ugc.cut_downloader.IDownloadService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder binder) {
            return binder == null ? null : (IDownloadService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
