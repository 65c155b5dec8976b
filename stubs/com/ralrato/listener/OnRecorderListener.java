// Stand-in for the speech SDK's recorder listener, which can't be had here: called members only.
package com.ralrato.listener;

public interface OnRecorderListener {
    void onPause();

    void onRecordEnd();

    void onRecording(int vad_status, int sound_intensity);

    void onScore(String result);

    void onStart();

    void onStartRecordFail(String result);

    void onTick(long millisUntilFinished, double percentUntilFinished);
}
