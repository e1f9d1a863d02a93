/*
 * Thin wrapper over Android logging that writes every message under one tag, prefixed with the
 * calling class, method and line taken from a fresh stack trace.
 */
package lv.cube.daba.util;

/**
 * Logger
 * 시스템 로그 띄우기
 */
public class Log {

    public static final boolean IS_LOGGABLE = false;

    private static final String TAG = "Daba"; // 태그설정

    public static void d(String msg) {
        // The Throwable is created directly in this method so that index 1 of its trace is the
        // caller; moving it into a helper would shift the caller to index 2.
        android.util.Log.d(TAG, getCodeInfo(new Throwable().getStackTrace()) + " " + msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, getCodeInfo(new Throwable().getStackTrace()) + " " + msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, getCodeInfo(new Throwable().getStackTrace()) + " " + msg);
    }

    public static void v(String msg) {
        android.util.Log.v(TAG, getCodeInfo(new Throwable().getStackTrace()) + " " + msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, getCodeInfo(new Throwable().getStackTrace()) + " " + msg);
    }

    public static void wtf(String msg) {
        android.util.Log.wtf(TAG, getCodeInfo(new Throwable().getStackTrace()) + " " + msg);
    }

    private static String getCodeInfo(StackTraceElement[] traceElements) {
        if (traceElements == null || traceElements.length < 2) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        String className = traceElements[1].getClassName();
        String methodName = traceElements[1].getMethodName();
        int lineNumber = traceElements[1].getLineNumber();

        builder.append(className.substring(className.lastIndexOf(".") + 1, className.length()))
                .append("[")
                .append(methodName)
                .append("(")
                .append(lineNumber)
                .append(")]:");
        return builder.toString();
    }

}
