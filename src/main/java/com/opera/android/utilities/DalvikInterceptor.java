/*
 * Redirects calls of one reflected method to another through native code, or only checks whether
 * that is possible. Both public entry points go through resolveIntercept. It rejects two specific
 * SDK and device model pairs, builds JVM-style descriptors for the target's class and signature
 * and for the interceptor's class, and passes them to nativeInterceptMethod. If the native call
 * fails, an x86 support library is loaded once and the call is retried.
 */
package com.opera.android.utilities;

import android.os.Build;

import java.lang.reflect.Method;

import unnamed.DeviceInfo;
import unnamed.NativeAccess;

@NativeAccess
public abstract class DalvikInterceptor {
    private static boolean x86Loaded;

    private DalvikInterceptor() {
    }

    public static Method interceptMethod(Method method, Method interceptor) {
        // Returns the original method on success and null on failure, so callers test the result
        // for null.
        return resolveIntercept(method, interceptor, false) ? method : null;
    }

    public static boolean canInterceptMethod(Method method, Method interceptor) {
        return resolveIntercept(method, interceptor, true);
    }

    private static String describeType(Class<?> type) {
        StringBuilder builder = new StringBuilder();
        appendTypeDescriptor(builder, type);
        return builder.toString();
    }

    private static void appendTypeDescriptor(StringBuilder builder, Class<?> type) {
        while (type.isArray()) {
            builder.append('[');
            type = type.getComponentType();
        }

        if (type.isPrimitive()) {
            if (type == int.class) {
                builder.append('I');
            } else if (type == long.class) {
                builder.append('J');
            } else if (type == byte.class) {
                builder.append('B');
            } else if (type == char.class) {
                builder.append('C');
            } else if (type == short.class) {
                builder.append('S');
            } else if (type == boolean.class) {
                builder.append('Z');
            } else if (type == double.class) {
                builder.append('D');
            } else if (type == float.class) {
                builder.append('F');
            } else if (type == void.class) {
                builder.append('V');
            }
        } else {
            builder.append('L')
                    .append(type.getName().replace('.', '/'))
                    .append(';');
        }
    }

    private static boolean resolveIntercept(Method method, Method interceptor, boolean onlyCheckAvailability) {
        boolean unsupported;
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                unsupported = "AOSP on ARM Emulator".equals(Build.MODEL);
                break;
            case Build.VERSION_CODES.KITKAT:
                unsupported = "SD4930UR".equals(Build.MODEL);
                break;
            default:
                unsupported = false;
                break;
        }

        if (unsupported)
            return false;

        String className = describeType(method.getDeclaringClass());
        String methodName = method.getName();

        // Parameter descriptors go inside parentheses in order, followed by the return type, so a
        // method taking (int, String) and returning void gives (ILjava/lang/String;)V.
        StringBuilder signature = new StringBuilder("(");
        for (Class<?> type : method.getParameterTypes()) {
            appendTypeDescriptor(signature, type);
        }
        signature.append(')');
        appendTypeDescriptor(signature, method.getReturnType());

        String interceptClassName = describeType(interceptor.getDeclaringClass());
        String interceptMethodName = interceptor.getName();
        if (nativeInterceptMethod(className, methodName, signature.toString(), interceptClassName, interceptMethodName, onlyCheckAvailability)) {
            return true;
        } else if (loadX86Support()) {
            return nativeInterceptMethod(className, methodName, signature.toString(), interceptClassName, interceptMethodName, onlyCheckAvailability);
        }

        return false;
    }

    private static boolean loadX86Support() {
        // x86Loaded is set before the load is tried, so a failing load or setupX86 is not retried.
        // This returns true only on the call that loaded, so the retry in resolveIntercept happens
        // at most once.
        if (!x86Loaded && DeviceInfo.needsX86Bridge()) {
            x86Loaded = true;
            try {
                System.loadLibrary("tix86");
                setupX86();
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    private static native boolean nativeInterceptMethod(String className, String methodName, String signature, String interceptClassName, String interceptMethodName, boolean onlyCheckAvailability);

    private static native void setupX86();
}
