/*
 * Lets a Flutter app drive a speech-scoring engine through SkEgnManager, using a method channel.
 * onAttachedToEngine opens the channel and keeps the application context and plugin binding.
 * onAttachedToActivity supplies the activity that permission checks need. onMethodCall sends each
 * named call to a private handler. That handler builds an EngineSetting (from a Dart map) or a
 * RecordSetting (from a JSON string), then calls the manager and replies at once, without waiting
 * for the outcome. Recording, scoring, playback, init and permission outcomes arrive later through
 * listeners made for each call, which call back into Dart on the same channel. For "native" and
 * "multi" engines, resource and provision files are copied out of the Flutter assets so the engine
 * gets real file paths.
 */
package com.ralrato.flutter_plugin_ralrato;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrato.SkEgnManager;
import com.ralrato.listener.OnInitEngineListener;
import com.ralrato.listener.OnPlayerListener;
import com.ralrato.listener.OnRecorderListener;
import com.ralrato.setting.EngineSetting;
import com.ralrato.setting.RecordSetting;
import com.ralrato.util.AiUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class bridges the "flutter_plugin_ralrato" method channel to SkEgnManager. Each call gets a
 * direct reply, and engine, recorder, player and permission events are pushed back to Dart with
 * channel.invokeMethod.
 */
public class FlutterPluginRalratoPlugin implements FlutterPlugin, MethodCallHandler, PluginRegistry.RequestPermissionsResultListener, ActivityAware {
  private static final String TAG = "flutter_plugin_ralrato";
  /**
   * Created in onAttachedToEngine. Every listener below pushes its events to Dart through this
   * channel, and onRequestPermissionsResult uses it too.
   */
  private MethodChannel channel;
  /**
   * Set only through initActivityBinding. checkPermission and initPermission pass it to
   * ContextCompat and ActivityCompat, so they need an activity to have been attached first.
   */
  private Activity activity;
  /**
   * The application context from the engine binding. Every SkEgnManager.getInstance and
   * EngineSetting.getInstance call receives this, and the asset helpers use it to open and copy
   * files.
   */
  private Context context;
  /**
   * Kept so the asset helpers can turn Flutter asset names into the lookup keys the AssetManager
   * understands.
   */
  private FlutterPluginBinding flutterPluginBinding;

  /**
   * Called from ralratoInitEngine when needPermission is true. If any of the three permissions is
   * missing, it requests all three together. It uses request code 1, so the answer lands in case 1
   * of onRequestPermissionsResult. When all three are already granted, nothing is requested and no
   * onGrant or onDenied event is sent.
   */
  private void checkPermission() {
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
    }
  }

  /**
   * Copies the app asset assets/skegn.provision into the app's external files directory and
   * returns the absolute path of the copy. The asset is resolved through the Flutter asset key,
   * because AssetManager cannot open the plain Flutter path. Any exception is logged and gives
   * null, and ralratoInitEngine treats null as "leave the provision path unset".
   */
  private String getDefaultProvisionPath() {
    try {
      String key = flutterPluginBinding.getFlutterAssets().getAssetFilePathBySubpath("assets/" + "skegn.provision");
      AssetManager manager = context.getAssets();

      InputStream inputStream = manager.open(key);
      File destFile = new File(AiUtil.externalFilesDir(context), "skegn.provision");
      try {
        // The finally block closes the input stream even when writing fails. The exception still
        // reaches the outer catch, so the method returns null.
        AiUtil.writeToFile(destFile, inputStream);
      } finally {
        inputStream.close();
      }

      return destFile.getAbsolutePath();
    } catch (Exception e){
      Log.e("flutter_ralrato_plugin", "exception", e);
      return null;
    }
  }

  /**
   * Looks for filename first under the app's own "assets" directory. It then tries the plugin
   * package's assets, but only when the first FileUtil.copyRes call returns null. The result is
   * the copied file's absolute path, or null when neither copy produced a file or an exception was
   * thrown.
   */
  private String getResPath(String filename) {
    try {
      String flutterAssets = flutterPluginBinding.getFlutterAssets().getAssetFilePathByName("assets");
      File file = FileUtil.copyRes(context, flutterAssets, filename);
      if (file == null) {
        String pluginAssets = flutterPluginBinding.getFlutterAssets().getAssetFilePathByName("packages/flutter_plugin_ralrato/assets");
        file = FileUtil.copyRes(context, pluginAssets, filename);
      }
      if (file != null) {
        return file.getAbsolutePath();
      }
      return null;
    } catch (Exception e){
      Log.e("flutter_ralrato_plugin", "exception", e);
      return null;
    }
  }

  /**
   * Registering this plugin as the permission-result listener is what routes answers to requests
   * made with code 1 into onRequestPermissionsResult.
   */
  private void initActivityBinding(@NonNull ActivityPluginBinding activityPluginBinding) {
    activityPluginBinding.addRequestPermissionsResultListener(this);
    activity = activityPluginBinding.getActivity();
  }

  /**
   * Makes the same check and request as checkPermission, but replies "success" at once. The reply
   * does not mean the permissions are granted. The user's choice arrives later as an onGrant or
   * onDenied event, and only if a dialog was actually shown.
   */
  private void initPermission(@NonNull MethodCall call, @NonNull Result result) {
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
    }
    result.success("success");
  }

  private void ralratoCancel(@NonNull MethodCall call, @NonNull Result result) {
    // Calls the manager's cancel and does not wait for it. Any effect on a recording arrives, if
    // at all, through the recorder listener.
    SkEgnManager.getInstance(context).cancel();
    result.success("success");
  }

  private void ralratoDeleteEngine(@NonNull MethodCall call, @NonNull Result result) {
    // Calls recycle, so ralratoGetEngineStatus reflects whatever engine value the manager keeps
    // afterwards.
    SkEgnManager.getInstance(context).recycle();
    result.success("success");
  }

  /**
   * This detaches listeners and stops playback but leaves the engine alive; ralratoDeleteEngine
   * calls recycle.
   */
  private void ralratoDispose(@NonNull MethodCall call, @NonNull Result result) {
    SkEgnManager.getInstance(context).clearActivityListener();
    SkEgnManager.getInstance(context).clearInitListener();
    SkEgnManager.getInstance(context).stopPlay();
    result.success("success");
  }


  /**
   * Scores an audio file that already exists instead of the microphone. The "setting" argument is
   * a JSON string with the same keys as ralratoStart, plus audioPath and without isStream. Each
   * key is optional, and any setter left uncalled leaves the fresh RecordSetting default in place.
   */
  private void ralratoExistsAudioTrans(@NonNull MethodCall call, @NonNull Result result) {
    RecordSetting recordSetting = new RecordSetting();
    String settingMap = call.argument("setting");
    try {
      JSONObject jo = new JSONObject(settingMap);
      if (jo.has("coreType")) {
        recordSetting.setCoreType((String) jo.get("coreType"));
      }
      // Sets the file path and clears the record name. recordName and recordFilePath are read
      // later, so they override this. For example, {"audioPath":"/a.wav","recordName":"x"} ends
      // with path /a.wav and name "x".
      if (jo.has("audioPath")) {
        recordSetting.setRecordFilePath((String) jo.get("audioPath"));
        recordSetting.setRecordName("");
      }
      if (jo.has("coreProvideType")) {
        recordSetting.setCoreProvideType((String) jo.get("coreProvideType"));
      }
      if (jo.has("seek")) {
        // The cast works only when the JSON number was parsed as an Integer. A value such as 1.5
        // (Double) or one too large for an int (Long) throws ClassCastException. The catch below
        // turns that into an error reply.
        int seek = (int) jo.get("seek");
        recordSetting.setSeek(seek);
      }
      if (jo.has("ref_length")) {
        int ref_length = (int) jo.get("ref_length");
        recordSetting.setRef_length(ref_length);
      }
      if (jo.has("autoRetry")) {
        recordSetting.setAutoRetry((boolean) jo.get("autoRetry"));
      }
      if (jo.has("forceRecord")) {
        recordSetting.setForceRecord((boolean) jo.get("forceRecord"));
      }
      if (jo.has("recordName")) {
        recordSetting.setRecordName((String) jo.get("recordName"));
      }
      if (jo.has("recordFilePath")) {
        recordSetting.setRecordFilePath((String) jo.get("recordFilePath"));
      }
      if (jo.has("errIds")) {
        // getString converts each element to text, so [1,"a"] becomes ["1","a"]. A missing array
        // or a non-array value throws, which also ends in the error reply.
        JSONArray jsonArray = jo.getJSONArray("errIds");
        List<String> errIdList = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++){
          errIdList.add(jsonArray.getString(i));
        }
        recordSetting.setErrIds(errIdList);
      }
      if (jo.has("isNeedSoundIntensity")) {
        recordSetting.setNeedSoundIntensity((boolean) jo.get("isNeedSoundIntensity"));
      }
      if (jo.has("audioType")) {
        recordSetting.setAudioType((String) jo.get("audioType"));
      }
      if (jo.has("sampleRate")) {
        recordSetting.setSampleRate((int) jo.get("sampleRate"));
      }
      if (jo.has("compress")) {
        recordSetting.setCompress((String) jo.get("compress"));
      }
      if (jo.has("max_ogg_delay")) {
        int max_ogg_delay = (int) jo.get("max_ogg_delay");
        recordSetting.setMax_ogg_delay(max_ogg_delay);
      }
      if (jo.has("serverTimeout")) {
        recordSetting.setServerTimeout((int) jo.get("serverTimeout"));
      }
      if (jo.has("duration")) {
        recordSetting.setDuration((int) jo.get("duration"));
      }
      if (jo.has("durationInterval")) {
        recordSetting.setDurationInterval((int) jo.get("durationInterval"));
      }
      if (jo.has("chunkSize")) {
        int chunkSize = (int) jo.get("chunkSize");
        recordSetting.setChunkSize(chunkSize);
      }
      if (jo.has("customized_sig_url")) {
        recordSetting.setCustomized_sig_url((String) jo.get("customized_sig_url"));
      }
      if (jo.has("customized_sig")) {
        recordSetting.setCustomized_sig((String) jo.get("customized_sig"));
      }
      if (jo.has("getParam")) {
        recordSetting.setNeedRequestParamsInResult((boolean) jo.get("getParam"));
      }
      if (jo.has("networkDiagnosis")) {
        recordSetting.setNetworkDiagnosis((boolean) jo.get("networkDiagnosis"));
      }
      if (jo.has("protocol")) {
        recordSetting.setProtocol((String) jo.get("protocol"));
      }
      // This is the same merge as in ralratoStart: serverTimeout is copied as is and getParam
      // becomes 1 or 0 inside the request string.
      if (jo.has("request")) {
        // Rebuilding the object from its string gives an independent copy, so the put calls below
        // change only the request sent to the engine and not jo.
        JSONObject requestObject = new JSONObject(jo.getJSONObject("request").toString());
        if (jo.has("serverTimeout")) {
          requestObject.put("serverTimeout", (int)jo.get("serverTimeout"));
        }
        if (jo.has("getParam")) {
          requestObject.put("getParam", (boolean)jo.get("getParam") ? 1 : 0);
        }
        String request = requestObject.toString();
        recordSetting.setRequest(request);
      }
    } catch (Exception e) {
      Log.e("flutter_ralrato_plugin", "exception", e);
      // On any parse or type failure the call replies with an error that carries the exception
      // message. No listener is created and scoring never starts.
      result.error("error", e.getMessage(), null);
      return;
    }
    // A new listener is created for each call. Each callback forwards one engine event to Dart
    // under a method name of the same form. Events that carry data send a map whose only key is
    // "result".
    OnRecorderListener listener = new OnRecorderListener() {
      @Override
      public void onPause() {
        channel.invokeMethod("onPause", null);
      }

      @Override
      public void onRecordEnd() {
        channel.invokeMethod("onRecordEnd", null);
      }

      @Override
      public void onRecording(int vad_status, int sound_intensity) {
        // Packs both values into a JSON string. For example, vad_status 1 and sound_intensity 40
        // become {"result":"{\"vad_status\":1,\"sound_intensity\":40}"}.
        try {
          JSONObject jsonObj = new JSONObject();
          jsonObj.put("vad_status", vad_status);
          jsonObj.put("sound_intensity", sound_intensity);
          HashMap<String, Object> map = new HashMap<String, Object>() {
            {
              put("result", jsonObj.toString());
            }
          };
          channel.invokeMethod("onRecording", map);
        } catch (Exception e){
          Log.e("flutter_ralrato_plugin", "exception", e);
          // If building the JSON fails, Dart still receives the event, but with null arguments, so
          // the Dart handler must accept null.
          channel.invokeMethod("onRecording", null);
        }
      }

      @Override
      public void onScore(String result) {
        // The score string from the engine is passed through unchanged under "result".
        channel.invokeMethod("onScore", new HashMap<String, String>(){
          { put("result", result); }
        });
      }

      @Override
      public void onStart() {
        channel.invokeMethod("onStart", null);
      }

      @Override
      public void onStartRecordFail(String result) {
        channel.invokeMethod("onStartRecordFail", new HashMap<String, String>(){
          { put("result", result); }
        });
      }

      @Override
      public void onTick(long millisUntilFinished, double percentUntilFinished) {
        try {
          JSONObject jsonObj = new JSONObject();
          // The remaining time is sent in milliseconds together with the fraction value from the
          // engine, both inside one JSON string. Playback ticks use the same shape under the name
          // onPlayTick instead of onTick.
          jsonObj.put("millisUntilFinished", millisUntilFinished);
          jsonObj.put("percentUntilFinished", percentUntilFinished);
          HashMap<String, Object> map = new HashMap<String, Object>() {
            {
              put("result", jsonObj.toString());
            }
          };
          channel.invokeMethod("onTick", map);
        } catch (Exception e){
          Log.e("flutter_ralrato_plugin", "exception", e);
          channel.invokeMethod("onTick", null);
        }
      }
    };
    // Scoring runs on a newly created single-thread executor, which is shut down so that its thread
    // ends once scoring does, and "success" is replied before it finishes. An exception thrown there
    // is only logged and never reaches Dart.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(() -> {
      try {
        SkEgnManager.getInstance(context).existsAudioTrans(recordSetting, listener);
      }
      catch (Exception e) {
        Log.e("flutter_ralrato_plugin", "exception", e);
      }
    });
    executor.shutdown();
    result.success("success");
  }

  /**
   * Passes the "data" bytes and the "size" integer straight to the manager. The two are read
   * separately, so size is not taken from the array's length. A missing size fails when it is
   * unboxed into the int.
   */
  private void ralratoFeed(@NonNull MethodCall call, @NonNull Result result) {
    byte[] data = call.argument("data");
    int len = call.argument("size");
    SkEgnManager.getInstance(context).feed(data, len);
    result.success("success");
  }

  private void ralratoGetEngineStatus(@NonNull MethodCall call, @NonNull Result result) {
    // Replies with the string "true" or "false", not a boolean. The choice depends only on whether
    // the manager's engine field is non-zero.
    result.success(SkEgnManager.getInstance(context).engine != 0 ?  "true" : "false");
  }

  private void ralratoGetLastRecordPath(@NonNull MethodCall call, @NonNull Result result) {
    result.success(SkEgnManager.getInstance(context).getLastRecordPath());
  }


  /**
   * Builds the engine configuration from a Dart map and starts initialization. Map values come
   * through Flutter's standard codec, so the casts expect String, Integer and Boolean. A Dart int
   * too large for 32 bits arrives as a Long and fails the (int) cast.
   */
  private void ralratoInitEngine(@NonNull MethodCall call, @NonNull Result result) {
    // Unboxed directly, so the Dart side has to send needPermission every time.
    Boolean needPermission = call.argument("needPermission");
    if (needPermission.booleanValue()) {
      checkPermission();
    }
    String appKey = call.argument("appKey");
    String secretKey = call.argument("secretKey");
    String userId = call.argument("userId");
    Map<String, Object> setting = call.argument("setting");
    // engineType defaults to "cloud" when the key is absent. Only "native" and "multi" trigger the
    // asset-copy fallbacks below.
    String engineType;
    if (setting.containsKey("engineType")) {
      engineType = (String)setting.get("engineType");
    } else {
      engineType = "cloud";
    }

    // The listener is set before initEngine so the start, success and failure events of this
    // initialization reach Dart.
    EngineSetting engineSetting = EngineSetting.getInstance(context);
    engineSetting.setOnInitEngineListener(new OnInitEngineListener() {
      @Override
      public void onInitEngineFailed(String error) {
        // Unlike the other events, the failure is sent as the bare error string, not wrapped in a
        // "result" map.
        channel.invokeMethod("onInitEngineFailed", error);
      }

      @Override
      public void onInitEngineSuccess() {
        channel.invokeMethod("onInitEngineSuccess", null);
      }

      @Override
      public void onStartInitEngine() {
        channel.invokeMethod("onStartInitEngine", null);
      }
    });

    // Each setter runs only when its key is present. For an absent key, the EngineSetting instance
    // keeps whatever value it already held.
    if (setting.containsKey("engineType")) {
      engineSetting.setEngineType((String)setting.get("engineType"));
    }
    if (setting.containsKey("serverAddress")) {
      engineSetting.setServerAddress((String)setting.get("serverAddress"));
    }
    if (setting.containsKey("sdkCfgAddr")) {
      engineSetting.setSdkCfgAddr((String)setting.get("sdkCfgAddr"));
    }
    if (setting.containsKey("connectTimeout")) {
      engineSetting.setConnectTimeout((int)setting.get("connectTimeout"));
    }
    if (setting.containsKey("serverTimeout")) {
      engineSetting.setServerTimeout((int)setting.get("serverTimeout"));
    }
    if (setting.containsKey("enableUploadLog")) {
      engineSetting.setEnableUploadLog((boolean)setting.get("enableUploadLog"));
    }
    if (setting.containsKey("enableSaveLogCatToFile")) {
      engineSetting.setEnableSaveLogCatToFile((boolean)setting.get("enableSaveLogCatToFile"));
    }
    // An explicit nativeResourcePath always wins. For native or multi engines, the English
    // resource is cleared when a "languages" key is present but null, or lacks "en". Otherwise
    // native.res is copied from the assets. For example, languages ["cn"] clears the English path
    // and keeps the Chinese one, while a missing languages key copies both files.
    if (setting.containsKey("nativeResourcePath")) {
      engineSetting.setNativeResourcePath((String)setting.get("nativeResourcePath"));
    } else if (engineType.equals("native") || engineType.equals("multi")){
      if (setting.containsKey("languages") && (setting.get("languages") == null || ((List)setting.get("languages") == null || !((List)setting.get("languages")).contains("en")))) {
        engineSetting.setNativeResourcePath(null);
      } else {
        String nativeResFilename = getResPath("native.res");
        // An asset copy that fails or is empty leaves the path unset, so the engine does not
        // receive a null or empty path here.
        if (nativeResFilename != null && !nativeResFilename.equals("")) {
          engineSetting.setNativeResourcePath(nativeResFilename);
        }
      }
    }
    // Mirrors the English branch, but checks for "cn" and copies native_cn.res.
    if (setting.containsKey("nativeCNResourcePath")) {
      engineSetting.setNativeCNResourcePath((String)setting.get("nativeCNResourcePath"));
    } else if (engineType.equals("native") || engineType.equals("multi")){
      if (setting.containsKey("languages") && (setting.get("languages") == null || ((List)setting.get("languages") == null || !((List)setting.get("languages")).contains("cn")))) {
        engineSetting.setNativeCNResourcePath(null);
      } else {
        String nativeCNResFilename = getResPath("native_cn.res");
        if (nativeCNResFilename != null && !nativeCNResFilename.equals("")) {
          engineSetting.setNativeCNResourcePath(nativeCNResFilename);
        }
      }
    }
    if (setting.containsKey("isVADEnabled")) {
      engineSetting.setVADEnabled((boolean)setting.get("isVADEnabled"));
    }
    if (setting.containsKey("isSDKLogEnabled")) {
      engineSetting.setSDKLogEnabled((boolean)setting.get("isSDKLogEnabled"));
    }
    // Processed after isSDKLogEnabled, so any logLevel turns SDK logging on. For example,
    // isSDKLogEnabled false with logLevel 3 ends with logging enabled at level 3.
    if (setting.containsKey("logLevel")) {
      engineSetting.setSDKLogEnabled(true);
      engineSetting.setLogLevel((int)setting.get("logLevel"));
    }
    if (setting.containsKey("autoDetectNetwork")) {
      engineSetting.setAutoDetectNetwork((boolean)setting.get("autoDetectNetwork"));
    }

    // An explicit provisionPath wins. Otherwise native and multi engines get the copied default
    // provision file, and cloud engines get no provision path from this method.
    if (setting.containsKey("provisionPath")) {
      engineSetting.setProvisionPath((String)setting.get("provisionPath"));
    } else if (engineType.equals("native") || engineType.equals("multi")){
      String defaultProvisionPath = getDefaultProvisionPath();
      if (defaultProvisionPath != null && !defaultProvisionPath.equals("")) {
        engineSetting.setProvisionPath(defaultProvisionPath);
      }
    }
    // Replies "success" right after starting initialization. The real outcome reaches Dart through
    // onInitEngineSuccess or onInitEngineFailed.
    SkEgnManager.getInstance(context).initEngine(appKey, secretKey, userId, engineSetting);
    result.success("success");
  }
  

  /**
   * Reads only "request" and "serverTimeout" from the JSON setting. serverTimeout is merged into a
   * copy of the request only when both keys are present. Without a request key, the manager is
   * asked with a RecordSetting that has no request.
   */
  private void ralratoInquireOov(@NonNull MethodCall call, @NonNull Result result) {
    RecordSetting recordSetting = new RecordSetting();
    String settingMap = call.argument("setting");
    try {
      JSONObject jo = new JSONObject(settingMap);
      if (jo.has("request")) {
        if (jo.has("serverTimeout")) {
          JSONObject requestObject = new JSONObject(jo.getJSONObject("request").toString());
          requestObject.put("serverTimeout", (int)jo.get("serverTimeout"));
          recordSetting.setRequest(requestObject.toString());
        } else {
          recordSetting.setRequest(jo.getJSONObject("request").toString());
        }
      } 
    } catch (Exception e) {
      Log.e("flutter_ralrato_plugin", "exception", e);
      // A parse failure here replies with an empty string instead of an error, so Dart cannot tell
      // bad input from an empty answer.
      result.success("");
      return;
    }
    // This is the only recording-related handler whose reply is the manager's return value and not
    // "success".
    String oov = SkEgnManager.getInstance(context).inquireOov(recordSetting);
    result.success(oov);
  }


  private void ralratoPauseRecord(@NonNull MethodCall call, @NonNull Result result) {
    SkEgnManager.getInstance(context).pauseRecord();
    result.success("success");
  }

  /**
   * Plays the file at "path", while ralratoPlayback takes no path. Both install a new player
   * listener before starting, so the start and failure events of this playback reach Dart.
   */
  private void ralratoPlayWithPath(@NonNull MethodCall call, @NonNull Result result) {
    String audioPath = call.argument("path");
    OnPlayerListener listener = new OnPlayerListener() {
      @Override
      public void onPlayEnd() {
        channel.invokeMethod("onPlayEnd", null);
      }

      @Override
      public void onPlayStart() {
        channel.invokeMethod("onPlayStart", null);
      }

      @Override
      public void onPlayStartFail(String result) {
        channel.invokeMethod("onPlayStartFail", new HashMap<String, String>(){
          { put("result", result); }
        });
      }

      @Override
      public void onTick(long millisUntilFinished, double percentUntilFinished) {
        try {
          JSONObject jsonObj = new JSONObject();
          jsonObj.put("millisUntilFinished", millisUntilFinished);
          jsonObj.put("percentUntilFinished", percentUntilFinished);
          HashMap<String, Object> map = new HashMap<String, Object>() {
            {
              put("result", jsonObj.toString());
            }
          };
          // Named onPlayTick so Dart can tell playback progress from the recording onTick event.
          channel.invokeMethod("onPlayTick", map);
        } catch (Exception e){
          Log.e("flutter_ralrato_plugin", "exception", e);
          channel.invokeMethod("onPlayTick", null);
        }
      }
    };
    SkEgnManager.getInstance(context).setPlayerListener(listener);
    SkEgnManager.getInstance(context).playWithPath(audioPath);
    result.success("success");
  }
  
  /**
   * Same listener and event names as ralratoPlayWithPath. The only difference is that the
   * manager's playback() is called without a path.
   */
  private void ralratoPlayback(@NonNull MethodCall call, @NonNull Result result) {
    OnPlayerListener listener = new OnPlayerListener() {
      @Override
      public void onPlayEnd() {
        channel.invokeMethod("onPlayEnd", null);
      }

      @Override
      public void onPlayStart() {
        channel.invokeMethod("onPlayStart", null);
      }

      @Override
      public void onPlayStartFail(String result) {
        channel.invokeMethod("onPlayStartFail", new HashMap<String, String>(){
          { put("result", result); }
        });
      }

      @Override
      public void onTick(long millisUntilFinished, double percentUntilFinished) {
        try {
          JSONObject jsonObj = new JSONObject();
          jsonObj.put("millisUntilFinished", millisUntilFinished);
          jsonObj.put("percentUntilFinished", percentUntilFinished);
          HashMap<String, Object> map = new HashMap<String, Object>() {
            {
              put("result", jsonObj.toString());
            }
          };
          channel.invokeMethod("onPlayTick", map);
        } catch (Exception e){
          Log.e("flutter_ralrato_plugin", "exception", e);
          channel.invokeMethod("onPlayTick", null);
        }
      }
    };
    SkEgnManager.getInstance(context).setPlayerListener(listener);
    SkEgnManager.getInstance(context).playback();
    result.success("success");
  }


  private void ralratoRestartRecord(@NonNull MethodCall call, @NonNull Result result) {
    SkEgnManager.getInstance(context).restartRecord();
    result.success("success");
  }

  /**
   * Starts a recording scored by the engine. The "setting" argument is a JSON string parsed key by
   * key into a fresh RecordSetting, with the same casts and optional keys as
   * ralratoExistsAudioTrans. Unlike that method, it reads isStream and runs startRecord on the
   * calling thread.
   */
  private void ralratoStart(@NonNull MethodCall call, @NonNull Result result) {
    RecordSetting recordSetting = new RecordSetting();
    String settingMap = call.argument("setting");
    try {
      JSONObject jo = new JSONObject(settingMap);
      if (jo.has("coreType")) {
        recordSetting.setCoreType((String) jo.get("coreType"));
      }
      if (jo.has("coreProvideType")) {
        recordSetting.setCoreProvideType((String) jo.get("coreProvideType"));
      }
      if (jo.has("seek")) {
        int seek = (int) jo.get("seek");
        recordSetting.setSeek(seek);
      }
      if (jo.has("ref_length")) {
        int ref_length = (int) jo.get("ref_length");
        recordSetting.setRef_length(ref_length);
      }
      if (jo.has("autoRetry")) {
        recordSetting.setAutoRetry((boolean) jo.get("autoRetry"));
      }
      if (jo.has("forceRecord")) {
        recordSetting.setForceRecord((boolean) jo.get("forceRecord"));
      }
      if (jo.has("recordName")) {
        recordSetting.setRecordName((String) jo.get("recordName"));
      }
      if (jo.has("recordFilePath")) {
        recordSetting.setRecordFilePath((String) jo.get("recordFilePath"));
      }
      if (jo.has("errIds")) {
        JSONArray jsonArray = jo.getJSONArray("errIds");
        List<String> errIdList = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++){
          errIdList.add(jsonArray.getString(i));
        }
        recordSetting.setErrIds(errIdList);
      }
      if (jo.has("isNeedSoundIntensity")) {
        recordSetting.setNeedSoundIntensity((boolean) jo.get("isNeedSoundIntensity"));
      }
      if (jo.has("audioType")) {
        recordSetting.setAudioType((String) jo.get("audioType"));
      }
      if (jo.has("sampleRate")) {
        recordSetting.setSampleRate((int) jo.get("sampleRate"));
      }
      if (jo.has("compress")) {
        recordSetting.setCompress((String) jo.get("compress"));
      }
      if (jo.has("max_ogg_delay")) {
        int max_ogg_delay = (int) jo.get("max_ogg_delay");
        recordSetting.setMax_ogg_delay(max_ogg_delay);
      }
      if (jo.has("serverTimeout")) {
        recordSetting.setServerTimeout((int) jo.get("serverTimeout"));
      }
      if (jo.has("duration")) {
        recordSetting.setDuration((int) jo.get("duration"));
      }
      if (jo.has("durationInterval")) {
        recordSetting.setDurationInterval((int) jo.get("durationInterval"));
      }
      if (jo.has("chunkSize")) {
        int chunkSize = (int) jo.get("chunkSize");
        recordSetting.setChunkSize(chunkSize);
      }
      if (jo.has("customized_sig_url")) {
        recordSetting.setCustomized_sig_url((String) jo.get("customized_sig_url"));
      }
      if (jo.has("customized_sig")) {
        recordSetting.setCustomized_sig((String) jo.get("customized_sig"));
      }
      if (jo.has("getParam")) {
        recordSetting.setNeedRequestParamsInResult((boolean) jo.get("getParam"));
      }
      if (jo.has("isStream")) {
        recordSetting.setIsStream((boolean) jo.get("isStream"));
      }
      if (jo.has("networkDiagnosis")) {
        recordSetting.setNetworkDiagnosis((boolean) jo.get("networkDiagnosis"));
      }
      if (jo.has("protocol")) {
        recordSetting.setProtocol((String) jo.get("protocol"));
      }
      // For example, request {"refText":"hi"} with serverTimeout 30 and getParam true is sent as
      // {"refText":"hi","serverTimeout":30,"getParam":1}. getParam false becomes 0.
      if (jo.has("request")) {
        JSONObject requestObject = new JSONObject(jo.getJSONObject("request").toString());
        if (jo.has("serverTimeout")) {
          requestObject.put("serverTimeout", (int)jo.get("serverTimeout"));
        }
        if (jo.has("getParam")) {
          requestObject.put("getParam", (boolean)jo.get("getParam") ? 1 : 0);
        }
        String request = requestObject.toString();

        recordSetting.setRequest(request);
      }
    } catch (Exception e) {
      Log.e("flutter_ralrato_plugin", "exception", e);
      // The reply is an error with the exception message, and startRecord is not called, so no
      // recorder events follow.
      result.error("error", e.getMessage(), null);
      return;
    }
    OnRecorderListener listener = new OnRecorderListener() {
      @Override
      public void onPause() {
        channel.invokeMethod("onPause", null);
      }

      @Override
      public void onRecordEnd() {
        channel.invokeMethod("onRecordEnd", null);
      }

      @Override
      public void onRecording(int vad_status, int sound_intensity) {
        try {
          JSONObject jsonObj = new JSONObject();
          jsonObj.put("vad_status", vad_status);
          jsonObj.put("sound_intensity", sound_intensity);
          HashMap<String, Object> map = new HashMap<String, Object>() {
            {
              put("result", jsonObj.toString());
            }
          };
          channel.invokeMethod("onRecording", map);
        } catch (Exception e){
          Log.e("flutter_ralrato_plugin", "exception", e);
          channel.invokeMethod("onRecording", null);
        }
      }

      @Override
      public void onScore(String result) {
        channel.invokeMethod("onScore", new HashMap<String, String>(){
          { put("result", result); }
        });
      }

      @Override
      public void onStart() {
        channel.invokeMethod("onStart", null);
      }

      @Override
      public void onStartRecordFail(String result) {
        channel.invokeMethod("onStartRecordFail", new HashMap<String, String>(){
          { put("result", result); }
        });
      }

      @Override
      public void onTick(long millisUntilFinished, double percentUntilFinished) {
        try {
          JSONObject jsonObj = new JSONObject();
          jsonObj.put("millisUntilFinished", millisUntilFinished);
          jsonObj.put("percentUntilFinished", percentUntilFinished);
          HashMap<String, Object> map = new HashMap<String, Object>() {
            {
              put("result", jsonObj.toString());
            }
          };
          channel.invokeMethod("onTick", map);
        } catch (Exception e){
          Log.e("flutter_ralrato_plugin", "exception", e);
          channel.invokeMethod("onTick", null);
        }
      }
    };
    // Replies "success" as soon as startRecord returns. Start, failure, tick and score results
    // arrive only through the listener.
    SkEgnManager.getInstance(context).startRecord(recordSetting, listener);
    result.success("success");
  }

  private void ralratoStop(@NonNull MethodCall call, @NonNull Result result) {
    // Calls stopRecord without waiting for it. The score, if any, is expected through the onScore
    // event of the listener from the last start call.
    SkEgnManager.getInstance(context).stopRecord();
    result.success("success");
  }

  private void ralratoStopPlay(@NonNull MethodCall call, @NonNull Result result) {
    SkEgnManager.getInstance(context).stopPlay();
    result.success("success");
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // The Dart side must use this exact channel name, and method names prefixed "RalraTo." as
    // dispatched in onMethodCall.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_plugin_ralrato");
    channel.setMethodCallHandler(this);
    // The application context is stored, not an activity, so manager and asset calls keep working
    // across activity changes.
    context = flutterPluginBinding.getApplicationContext();
    this.flutterPluginBinding = flutterPluginBinding;
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
    initActivityBinding(activityPluginBinding);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Removing the handler stops dispatch of new calls. The channel field stays set, so listeners
    // that are still active keep calling invokeMethod on it.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
    
  }

  @Override
  public void onDetachedFromActivity() {
    
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    // Every method name carries the "RalraTo." prefix. Any other name is answered with
    // notImplemented.
    if (call.method.equals("RalraTo.InitPermission")) {
      initPermission(call, result);
    } else if (call.method.equals("RalraTo.InitEngine")) {
      ralratoInitEngine(call, result);
    }  else if (call.method.equals("RalraTo.Start")) {
      ralratoStart(call, result);
    } else if (call.method.equals("RalraTo.Feed")) {
      ralratoFeed(call, result);
    } else if (call.method.equals("RalraTo.Stop")) {
      ralratoStop(call, result);
    } else if (call.method.equals("RalraTo.Cancel")) {
      ralratoCancel(call, result);
    } else if (call.method.equals("RalraTo.Playback")) {
      ralratoPlayback(call, result);
    } else if (call.method.equals("RalraTo.PlayWithPath")) {
      ralratoPlayWithPath(call, result);
    } else if (call.method.equals("RalraTo.StopPlay")) {
      ralratoStopPlay(call, result);
    } else if (call.method.equals("RalraTo.DeleteEngine")) {
      ralratoDeleteEngine(call, result);
    } else if (call.method.equals("RalraTo.GetLastRecordPath")) {
      ralratoGetLastRecordPath(call, result);
    } else if (call.method.equals("RalraTo.GetEngineStatus")) {
      ralratoGetEngineStatus(call, result);
    } else if (call.method.equals("RalraTo.Dispose")) {
      ralratoDispose(call, result);
    } else if (call.method.equals("RalraTo.ExistsAudioTrans")) {
      ralratoExistsAudioTrans(call, result);
    } else if (call.method.equals("RalraTo.PauseRecord")) {
      ralratoPauseRecord(call, result);
    } else if (call.method.equals("RalraTo.RestartRecord")) {
      ralratoRestartRecord(call, result);
    } else if (call.method.equals("RalraTo.InquireOov")) {
      ralratoInquireOov(call, result);
    } else {
      // Names without a matching branch, including ones with a different prefix or case, get
      // notImplemented. Dart sees that as a missing plugin implementation.
      result.notImplemented();
    }
  }


  /**
   * 权限申请回调
   *
   * @param requestCode  请求码
   * @param permissions  权限
   * @param grantResults 请求结果
   * @return true：请求已被处理
   */
  @Override
  public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Code 1 is the only code used by checkPermission and initPermission. Any other code falls
    // through and returns false, leaving it to other listeners.
    switch (requestCode) {
      case 1:
        // Only the first result is checked. That result is RECORD_AUDIO, because the permissions
        // are requested in that order. For example, results [granted, denied, denied] still send
        // onGrant.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          if (channel != null) {
            channel.invokeMethod("onGrant", null);
          }
          // Returns true only on the grant path. A denial sends onDenied and then falls through to
          // return false.
          return true;
        } else {
          if (channel != null) {
            channel.invokeMethod("onDenied", null);
          }
        }
        break;
    }
    return false;
  }
}
