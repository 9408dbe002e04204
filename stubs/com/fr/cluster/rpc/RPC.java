/*
 * Stand-in for the cluster's remote calls: one JVM stands in for the cluster. registerSkeleton keeps the
 * last object of each class; a proxy forwards each call to a kept object that implements its interface.
 */
package com.fr.cluster.rpc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RPC {

    private static Map<Class, Object> skeletons = new ConcurrentHashMap<Class, Object>();

    public static void registerSkeleton(Object skeleton) {
        skeletons.put(skeleton.getClass(), skeleton);
    }

    public static Object getProxy(final Class type, String ip) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            for (Object skeleton : skeletons.values()) {
                if (type.isInstance(skeleton)) {
                    try {
                        return method.invoke(skeleton, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }
            throw new IllegalStateException("No " + type.getName() + " registered at " + ip);
        });
    }
}
