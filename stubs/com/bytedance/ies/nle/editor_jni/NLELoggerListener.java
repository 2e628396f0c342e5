// Stand-in for the NLE engine's NLELoggerListener (com.bytedance.ies.nle.editor_jni): receives the
// engine's log lines.
package com.bytedance.ies.nle.editor_jni;

public abstract class NLELoggerListener {
    public void onLog(LogLevel level, String message) {}
}
