/*
 * Stand-in for MobSDK's ReflectHelper (com.mob.tools.utils, not available here): calls a public
 * method by name through reflection.
 */
package com.mob.tools.utils;

import java.lang.reflect.Method;

public class ReflectHelper {

    /** Calls receiver's public method methodName whose parameter types are the classes of args. */
    public static Object invokeInstanceMethod(Object receiver, String methodName, Object... args)
            throws Throwable {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        Method method = receiver.getClass().getMethod(methodName, types);
        return method.invoke(receiver, args);
    }
}
