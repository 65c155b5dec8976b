// Stand-in for the speech SDK's engine settings, which can't be had here: one field per setter that the
// plugin calls, getters only where the SDK stand-in or a test reads them.
package com.ralrato.setting;

import android.content.Context;

import com.ralrato.listener.OnInitEngineListener;

public class EngineSetting {
    private static EngineSetting instance;

    private OnInitEngineListener onInitEngineListener;
    private String engineType;
    private String serverAddress;
    private String sdkCfgAddr;
    private int connectTimeout;
    private int serverTimeout;
    private boolean enableUploadLog;
    private boolean enableSaveLogCatToFile;
    private String nativeResourcePath;
    private String nativeCNResourcePath;
    private boolean vadEnabled;
    private boolean sdkLogEnabled;
    private int logLevel;
    private boolean autoDetectNetwork;
    private String provisionPath;

    public static synchronized EngineSetting getInstance(Context context) {
        if (instance == null) {
            instance = new EngineSetting();
        }
        return instance;
    }

    public OnInitEngineListener getOnInitEngineListener() { return onInitEngineListener; }
    public String getEngineType() { return engineType; }
    public String getNativeResourcePath() { return nativeResourcePath; }
    public String getNativeCNResourcePath() { return nativeCNResourcePath; }
    public String getProvisionPath() { return provisionPath; }

    public void setOnInitEngineListener(OnInitEngineListener listener) { this.onInitEngineListener = listener; }
    public void setEngineType(String engineType) { this.engineType = engineType; }
    public void setServerAddress(String serverAddress) { this.serverAddress = serverAddress; }
    public void setSdkCfgAddr(String sdkCfgAddr) { this.sdkCfgAddr = sdkCfgAddr; }
    public void setConnectTimeout(int connectTimeout) { this.connectTimeout = connectTimeout; }
    public void setServerTimeout(int serverTimeout) { this.serverTimeout = serverTimeout; }
    public void setEnableUploadLog(boolean enableUploadLog) { this.enableUploadLog = enableUploadLog; }
    public void setEnableSaveLogCatToFile(boolean enable) { this.enableSaveLogCatToFile = enable; }
    public void setNativeResourcePath(String path) { this.nativeResourcePath = path; }
    public void setNativeCNResourcePath(String path) { this.nativeCNResourcePath = path; }
    public void setVADEnabled(boolean vadEnabled) { this.vadEnabled = vadEnabled; }
    public void setSDKLogEnabled(boolean sdkLogEnabled) { this.sdkLogEnabled = sdkLogEnabled; }
    public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    public void setAutoDetectNetwork(boolean autoDetectNetwork) { this.autoDetectNetwork = autoDetectNetwork; }
    public void setProvisionPath(String provisionPath) { this.provisionPath = provisionPath; }
}
