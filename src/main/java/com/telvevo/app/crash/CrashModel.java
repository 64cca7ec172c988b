/*
 * Captures an uncaught exception as plain strings so it can travel to CrashActivity inside an
 * Intent. The constructor takes the location, type and message from the root cause and the full
 * trace from the throwable it is given. The Parcelable methods write and read the same nine
 * strings in one fixed order.
 */
package com.telvevo.app.crash;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * What CrashActivity shows of an uncaught exception: where it was thrown, its type, message and
 * trace, and the device.
 */
public class CrashModel implements Parcelable {

    private String className = "";
    private String exceptionMsg = "";
    private String fileName = "";
    private String methodName = "";
    private String exceptionType = "";
    private String fullException = "";
    /**
     * Filled from Build when the object is created; the parcel constructor replaces it with the
     * values the sender wrote.
     */
    private Device device = new Device(Build.MODEL, Build.BRAND, String.valueOf(Build.VERSION.SDK_INT));

    public CrashModel(Throwable ex) {
        // Follows getCause to the innermost throwable, so for a RuntimeException wrapping an
        // IOException, the location, type and message describe the IOException.
        Throwable cause = ex;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StackTraceElement[] trace = cause.getStackTrace();
        // An empty trace leaves the class, file and method as empty strings.
        if (trace.length > 0) {
            className = trace[0].getClassName();
            // Example: Foo.java:42. A missing file name prints as null, and an unknown line prints
            // as a negative number.
            fileName = trace[0].getFileName() + ":" + trace[0].getLineNumber();
            methodName = trace[0].getMethodName();
        }
        // String.valueOf turns a missing message into the text null rather than a null field.
        exceptionMsg = String.valueOf(cause.getMessage());
        exceptionType = cause.getClass().getName();
        // Uses the outer throwable, so the full text includes every Caused by section.
        fullException = Log.getStackTraceString(ex);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every value.
     */
    private CrashModel(Parcel in) {
        className = in.readString();
        exceptionMsg = in.readString();
        fileName = in.readString();
        methodName = in.readString();
        exceptionType = in.readString();
        fullException = in.readString();
        // Java evaluates arguments left to right, so model, brand and version are read in the
        // order writeToParcel wrote them.
        device = new Device(in.readString(), in.readString(), in.readString());
    }

    public String getClassName() {
        return className;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public String getFullException() {
        return fullException;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(exceptionMsg);
        dest.writeString(fileName);
        dest.writeString(methodName);
        dest.writeString(exceptionType);
        dest.writeString(fullException);
        dest.writeString(device.model);
        dest.writeString(device.brand);
        dest.writeString(device.version);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<CrashModel> CREATOR = new Creator<CrashModel>() {
        @Override
        public CrashModel createFromParcel(Parcel in) {
            return new CrashModel(in);
        }

        @Override
        public CrashModel[] newArray(int size) {
            return new CrashModel[size];
        }
    };

    public static class Device {
        private String model;
        private String brand;
        private String version;

        Device(String model, String brand, String version) {
            this.model = model;
            this.brand = brand;
            this.version = version;
        }

        public String getModel() {
            return model;
        }

        public String getBrand() {
            return brand;
        }

        public String getVersion() {
            return version;
        }
    }
}
