/*
 * Finds the one implementation of a service interface and caches it per class for the life of the
 * process. A lookup asks ServiceFinder first, then loads the generated proxy class by name. The
 * first object found is stored with putIfAbsent, so concurrent first calls may each build one, but
 * all of them return the stored one.
 */
package com.bytedance.news.common.service.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    /**
     * The implementation of serviceClass: the one ServiceFinder returns, else the one its
     * {@code <Interface>__ServiceProxy} makes; null when there is none. The first one found is kept.
     */
    public static <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            service = ServiceFinder.findService(serviceClass);
            if (service == null) {
                service = fromProxy(serviceClass);
            }
            if (service == null) {
                return null;
            }
            Object first = services.putIfAbsent(serviceClass, service);
            if (first != null) {
                service = first;
            }
        }
        return serviceClass.cast(service);
    }

    private static Object fromProxy(Class<?> serviceClass) {
        Class<?> proxyClass;
        try {
            // Loads the proxy through the interface's own class loader, so it is found where the
            // interface was loaded. A missing proxy just means there is no implementation.
            proxyClass = Class.forName(serviceClass.getName() + "__ServiceProxy", true, serviceClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
        try {
            return ((IServiceProxy<?>) proxyClass.getDeclaredConstructor().newInstance()).newInstance();
        } catch (ReflectiveOperationException e) {
            // A proxy that exists but can't be instantiated is an error, unlike a missing one,
            // which returns null.
            throw new IllegalStateException("Cannot create " + proxyClass.getName(), e);
        }
    }
}
