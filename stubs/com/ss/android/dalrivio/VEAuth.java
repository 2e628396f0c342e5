// Stand-in for the video SDK's licence check. No licence server can be reached, so every
// check refuses; the project's own licence handling stays in force.
package com.ss.android.dalrivio;

public final class VEAuth {
    /** Returned by every check: the licence could not be verified. */
    public static final int ERROR_AUTH_FAILED = -1;

    private VEAuth() {
    }

    /** Licence file check; always refuses, whatever the file holds. */
    public static int init(String licensePath) {
        return ERROR_AUTH_FAILED;
    }

    /** Audio licence check against the server; always refuses. */
    public static int checkAudioAuth(String appKey, String token) {
        return ERROR_AUTH_FAILED;
    }
}
