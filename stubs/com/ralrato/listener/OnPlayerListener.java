// Stand-in for the speech SDK's player listener, which can't be had here: called members only.
package com.ralrato.listener;

public interface OnPlayerListener {
    void onPlayEnd();

    void onPlayStart();

    void onPlayStartFail(String result);

    void onTick(long millisUntilFinished, double percentUntilFinished);
}
