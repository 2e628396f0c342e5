package com.bytedance.news.common.service.manager;

/**
 * Knows no service as written: ServiceMergeTransform rewrites findService at build time so that it
 * returns a new implementation of each service whose proxy it found.
 */
public class ServiceFinder {
    public static <T> T findService(Class<T> serviceClass) {
        return null;
    }
}
