/*
 * Stands in for Flutter around one plugin so that method calls can be driven from plain text. The
 * host is at once the messenger, the activity binding and the asset lookup, so once start has
 * attached the plugin, the plugin keeps its call handler and permission listeners here. send turns
 * each line into either a MethodCall for that handler or a permission answer for those listeners.
 * Replies and the events the plugin pushes through send(channel, call) all go through print into
 * printed. start must come before any send, since handler stays null until the plugin registers
 * it.
 */
package com.ralrato.flutter_plugin_ralrato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The example host. It does Flutter's part for this plugin and no more, on a Robolectric device:
 * it creates an activity, attaches the plugin to the engine and the activity, sends it one method
 * call per line of a JSON-lines file and prints each reply and each event that the plugin pushes
 * back. The file is named by the system property "calls"; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost implements BinaryMessenger, ActivityPluginBinding, FlutterPlugin.FlutterAssets {
  /** Every line that the host printed, in order. */
  public final List<String> printed = Collections.synchronizedList(new ArrayList<>());
  /**
   * Filled by the plugin when it attaches to the activity; answerPermissionRequest calls each
   * listener in the order it was added.
   */
  private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
  /**
   * The plugin's single call handler, set through setMessageHandler; a later registration replaces
   * an earlier one whatever its channel name.
   */
  private MethodChannel.MethodCallHandler handler;
  /**
   * Created by start; each host has its own, so a permission request made on another host's
   * activity is never answered here.
   */
  private Activity activity;

  @Test
  public void run() throws Exception {
    start();
    // Paths.get throws on a null name, so the run fails at once when the "calls" property is not
    // set; lines are sent in file order, each only after the previous one has settled.
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      // Blank lines are skipped because JSONObject rejects empty text.
      if (!line.isBlank()) {
        send(line);
      }
    }
  }

  /** Creates the activity and the plugin, and attaches the plugin as Flutter does. */
  public ExampleHost start() {
    // setup() takes the activity through create, start and resume, so the plugin is given an
    // activity that is showing.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    FlutterPluginRalratoPlugin plugin = new FlutterPluginRalratoPlugin();
    // The host is passed twice, as the messenger and as the asset lookup; the engine attach comes
    // before the activity attach, which is the order Flutter uses.
    plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), this, this));
    plugin.onAttachedToActivity(this);
    return this;
  }

  /**
   * Sends one line: a call such as {"method":"RalraTo.Start","arguments":{...}}, or an answer to the
   * last permission request, {"permission":"grant"} or {"permission":"deny"}. It returns when the
   * call is answered and the threads that it started have gone idle.
   */
  public void send(String line) throws Exception {
    JSONObject json = new JSONObject(line);
    // A permission line is handled before "method" is read, so it needs no method key; any value
    // but "grant" counts as a denial.
    if (json.has("permission")) {
      answerPermissionRequest(json.getString("permission").equals("grant"));
      return;
    }
    String method = json.getString("method");
    // Threads alive before the call are remembered so that only the ones the call starts are
    // waited for below.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    // toDart is given a null key here, so a top-level "arguments" array stays a List, and a
    // missing or null "arguments" reaches the plugin as null.
    handler.onMethodCall(new MethodCall(method, toDart(json.opt("arguments"), null)), new MethodChannel.Result() {
      @Override
      public void success(Object result) {
        // Replies go through print like events do, so printed holds replies and events in the
        // order they happened.
        print("reply " + method + ": " + result);
      }

      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
        print("reply " + method + ": error " + errorCode + " " + errorMessage);
      }

      @Override
      public void notImplemented() {
        print("reply " + method + ": notImplemented");
      }
    });
    // A thread that the call started (ExistsAudioTrans scores on one) is waited for until it is
    // idle or gone, so that its events are printed before the next call.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      // The 10 second deadline is per thread, so a call that starts several busy threads can wait
      // up to 10 seconds for each; a thread in WAITING or TIMED_WAITING counts as idle and a
      // TERMINATED one as gone.
      long deadline = System.currentTimeMillis() + 10000;
      while (!before.contains(thread) && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED)
          && System.currentTimeMillis() < deadline) {
        Thread.sleep(5);
      }
    }
  }

  /** Answers the last permission request as the system dialog would, for all its permissions. */
  private void answerPermissionRequest(boolean grant) {
    // Robolectric's shadow keeps the most recent permission request of this activity; null means
    // this activity never asked.
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    if (request == null) {
      print("no permission request to answer");
      return;
    }
    int[] grantResults = new int[request.requestedPermissions.length];
    // Every permission in the request gets the same result, so a line can't grant some and deny
    // others.
    Arrays.fill(grantResults, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
    if (grant) {
      // Granting also marks the permissions as granted on the application, so later permission
      // checks see them; a denial revokes nothing that was granted earlier.
      shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
    }
    // Listeners get the request's own code, so a listener that matches the code against its
    // request sees its own request.
    for (PluginRegistry.RequestPermissionsResultListener listener : permissionListeners) {
      listener.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
    }
  }

  /** JSON objects become Maps and arrays Lists, but an array under "data" becomes a byte[], as Dart's Uint8List does. */
  private static Object toDart(Object value, String key) throws Exception {
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      Map<String, Object> map = new LinkedHashMap<>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String name = keys.next();
        // The member's name is passed down as key, so "data" is recognised only as a direct member
        // of an object; array elements are converted with a null key.
        map.put(name, toDart(object.get(name), name));
      }
      return map;
    }
    // Example: {"data":[0,32,0,224],"size":4} becomes a Map with data = byte[]{0, 32, 0, -32} and
    // size = 4, since the cast keeps only the low 8 bits and 224 wraps to -32.
    if (value instanceof JSONArray && "data".equals(key)) {
      JSONArray array = (JSONArray) value;
      byte[] bytes = new byte[array.length()];
      for (int i = 0; i < bytes.length; i++) {
        bytes[i] = (byte) array.getInt(i);
      }
      return bytes;
    }
    if (value instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) value).length(); i++) {
        list.add(toDart(((JSONArray) value).get(i), null));
      }
      return list;
    }
    // JSONObject.NULL, the form a JSON null takes, becomes Java null; strings, numbers and
    // booleans pass through as JSONObject parsed them.
    return value == JSONObject.NULL ? null : value;
  }

  private void print(String line) {
    System.out.println(line);
    // The list is synchronized because events from a thread that a call started are added to it
    // while the test thread may be reading it.
    printed.add(line);
  }

  @Override
  public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    this.handler = handler;
  }

  @Override
  public void send(String channel, MethodCall call) {
    // Events are printed at once, on whichever thread pushes them, as "event method: arguments".
    print("event " + call.method + ": " + call.arguments);
  }

  @Override
  public Activity getActivity() {
    return activity;
  }

  @Override
  public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
    permissionListeners.add(listener);
  }

  /** Flutter keeps an app's assets under "flutter_assets/" in the APK's assets. */
  @Override
  public String getAssetFilePathByName(String assetFileName) {
    return "flutter_assets/" + assetFileName;
  }

  @Override
  public String getAssetFilePathBySubpath(String assetSubpath) {
    return "flutter_assets/" + assetSubpath;
  }
}
