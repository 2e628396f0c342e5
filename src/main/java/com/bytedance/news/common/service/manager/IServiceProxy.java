package com.bytedance.news.common.service.manager;

import java.util.Map;

/**
 * Written by ServiceProcessor as {@code <Interface>__ServiceProxy} beside the service interface.
 */
public interface IServiceProxy<T> {
    /** A new implementation of the service. */
    T newInstance();

    /** Puts the interface's name to the implementation's name. */
    void collectService(Map<String, String> services);
}
