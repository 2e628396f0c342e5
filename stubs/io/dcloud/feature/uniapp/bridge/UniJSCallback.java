// Stand-in for the uni-app runtime's JS callback: invoke answers once and ends the callback,
// invokeAndKeepAlive answers and keeps it for later answers.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
