// Stand-in for the speech SDK's engine manager, a cloud/native scoring engine with a microphone and a
// player that can't be had here. It scores nothing: the recording is the raw 16-bit mono bytes that
// feed hands it, and each result is computed from its input. Called members only.
package com.ralrato;

import android.content.Context;

import com.ralrato.listener.OnInitEngineListener;
import com.ralrato.listener.OnPlayerListener;
import com.ralrato.listener.OnRecorderListener;
import com.ralrato.setting.EngineSetting;
import com.ralrato.setting.RecordSetting;
import com.ralrato.util.AiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SkEgnManager {
    private static SkEgnManager instance;
    private static long lastHandle;

    /** The engine's handle; 0 while there is no engine. */
    public long engine;

    private final Context context;
    private OnRecorderListener recorderListener;
    private OnPlayerListener playerListener;
    private RecordSetting recordSetting;
    private File recordFile;
    private FileOutputStream recordStream;
    private long recordedBytes;
    private boolean paused;
    private File lastRecord;

    private SkEgnManager(Context context) {
        this.context = context;
    }

    public static synchronized SkEgnManager getInstance(Context context) {
        if (instance == null) {
            instance = new SkEgnManager(context);
        }
        return instance;
    }

    public void initEngine(String appKey, String secretKey, String userId, EngineSetting setting) {
        OnInitEngineListener listener = setting.getOnInitEngineListener();
        if (listener != null) {
            listener.onStartInitEngine();
        }
        String reason = null;
        boolean local = "native".equals(setting.getEngineType()) || "multi".equals(setting.getEngineType());
        if (appKey == null || appKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            reason = "appKey and secretKey are required";
        } else if (local && !isFile(setting.getProvisionPath())) {
            reason = "no provision file at " + setting.getProvisionPath();
        } else if (local && !isFile(setting.getNativeResourcePath()) && !isFile(setting.getNativeCNResourcePath())) {
            reason = "no native resource file";
        }
        if (reason == null) {
            engine = ++lastHandle;
        }
        if (listener != null) {
            if (reason == null) {
                listener.onInitEngineSuccess();
            } else {
                listener.onInitEngineFailed(error(reason));
            }
        }
    }

    public void recycle() {
        cancel();
        engine = 0;
    }

    public void clearInitListener() {
        EngineSetting.getInstance(context).setOnInitEngineListener(null);
    }

    public void clearActivityListener() {
        recorderListener = null;
        playerListener = null;
    }

    public void startRecord(RecordSetting setting, OnRecorderListener listener) {
        recorderListener = listener;
        if (engine == 0) {
            listener.onStartRecordFail(error("the engine is not initialised"));
            return;
        }
        cancel();
        File dir = setting.getRecordFilePath() != null ? new File(setting.getRecordFilePath()) : AiUtil.externalFilesDir(context);
        String name = setting.getRecordName() != null && !setting.getRecordName().isEmpty() ? setting.getRecordName() : UUID.randomUUID() + ".pcm";
        try {
            dir.mkdirs();
            recordFile = new File(dir, name);
            recordStream = new FileOutputStream(recordFile);
        } catch (IOException e) {
            recordFile = null;
            listener.onStartRecordFail(error(e.getMessage()));
            return;
        }
        recordSetting = setting;
        recordedBytes = 0;
        paused = false;
        listener.onStart();
    }

    public void feed(byte[] data, int len) {
        if (recordStream == null || paused) {
            return;
        }
        try {
            recordStream.write(data, 0, len);
        } catch (IOException e) {
            return;
        }
        recordedBytes += len;
        int loudest = 0;
        for (int i = 0; i + 1 < len; i += 2) {
            loudest = Math.max(loudest, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
        }
        if (recorderListener != null) {
            recorderListener.onRecording(1, loudest * 100 / 32768);
            int duration = recordSetting.getDuration();
            if (duration > 0) {
                long left = Math.max(0, duration - recordedBytes * 1000 / (2L * recordSetting.getSampleRate()));
                recorderListener.onTick(left, left * 100.0 / duration);
            }
        }
    }

    public void pauseRecord() {
        if (recordStream != null) {
            paused = true;
            if (recorderListener != null) {
                recorderListener.onPause();
            }
        }
    }

    public void restartRecord() {
        if (recordStream != null) {
            paused = false;
            if (recorderListener != null) {
                recorderListener.onStart();
            }
        }
    }

    public void stopRecord() {
        if (recordStream == null) {
            return;
        }
        closeRecord();
        lastRecord = recordFile;
        recordFile = null;
        if (recorderListener != null) {
            recorderListener.onRecordEnd();
            recorderListener.onScore(score(lastRecord, recordSetting));
        }
    }

    /** Closes and deletes the recording in progress, without events. */
    public void cancel() {
        if (recordStream != null) {
            closeRecord();
            recordFile.delete();
            recordFile = null;
        }
    }

    public void existsAudioTrans(RecordSetting setting, OnRecorderListener listener) {
        String path = setting.getRecordFilePath();
        String name = setting.getRecordName();
        File file = path == null ? null : name == null || name.isEmpty() ? new File(path) : new File(path, name);
        if (file == null || !file.isFile()) {
            listener.onStartRecordFail(error("no audio file at " + file));
            return;
        }
        listener.onStart();
        listener.onRecordEnd();
        listener.onScore(score(file, setting));
    }

    /** The out-of-vocabulary lookup is the engine's; this hands back the request that it was given. */
    public String inquireOov(RecordSetting setting) {
        try {
            return new JSONObject().put("request", parse(setting.getRequest())).toString();
        } catch (JSONException e) {
            return error(e.getMessage());
        }
    }

    public void setPlayerListener(OnPlayerListener listener) {
        playerListener = listener;
    }

    /** Plays synchronously: the start, one tick with the file's length at 16 kHz 16-bit mono, the end. */
    public void playWithPath(String path) {
        if (playerListener == null) {
            return;
        }
        if (path == null || !new File(path).isFile()) {
            playerListener.onPlayStartFail(error("no audio file at " + path));
            return;
        }
        playerListener.onPlayStart();
        playerListener.onTick(new File(path).length() * 1000 / (2 * 16000), 100.0);
        playerListener.onPlayEnd();
    }

    public void playback() {
        playWithPath(getLastRecordPath());
    }

    /** Playing is synchronous, so there is nothing left to stop. */
    public void stopPlay() {
    }

    public String getLastRecordPath() {
        return lastRecord == null ? null : lastRecord.getAbsolutePath();
    }

    private void closeRecord() {
        try {
            recordStream.close();
        } catch (IOException e) {
            // The bytes written so far stay in the file.
        }
        recordStream = null;
    }

    private static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }

    private static String score(File file, RecordSetting setting) {
        try {
            JSONObject result = new JSONObject().put("audioPath", file.getAbsolutePath()).put("bytes", file.length()).put("coreType", setting.getCoreType());
            if (setting.isNeedRequestParamsInResult()) {
                result.put("params", parse(setting.getRequest()));
            }
            return result.toString();
        } catch (JSONException e) {
            return error(e.getMessage());
        }
    }

    private static Object parse(String json) throws JSONException {
        return json == null ? JSONObject.NULL : new JSONObject(json);
    }

    private static String error(String reason) {
        return "{\"error\":" + JSONObject.quote(reason) + "}";
    }
}
