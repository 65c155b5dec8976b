// Stand-in for the speech SDK's engine-init listener, which can't be had here: called members only.
package com.ralrato.listener;

public interface OnInitEngineListener {
    void onInitEngineFailed(String error);

    void onInitEngineSuccess();

    void onStartInitEngine();
}
