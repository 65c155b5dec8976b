/*
 * Drives the plugin end to end through ExampleHost and checks the printed lines: "reply <method>:
 * <result>" for each reply and "event <name>: <arguments>" for each pushed event. startHost gives
 * every test a fresh host and activity. The engine behind the plugin is SkEgnManager, whose
 * results are computed from its inputs, so the expected byte counts, sound levels and play times
 * follow from the data sent. Many checks use exact positions in printed; these hold because the
 * host waits for each call and the threads it started before it sends the next.
 */
package com.ralrato.flutter_plugin_ralrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.ralrato.setting.EngineSetting;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlutterPluginRalratoPluginTest {
  /**
   * A cloud engine: SkEgnManager then checks only that appKey and secretKey are non-empty, so no
   * bundled files are needed.
   */
  private static final String CLOUD = "{'appKey':'k','secretKey':'s','userId':'u','needPermission':false,'setting':{'engineType':'cloud'}}";
  /**
   * Two little-endian 16-bit samples, 0x2000 = 8192 and 0xE000 = -8192; the loudest magnitude 8192
   * gives 8192 * 100 / 32768 = 25 as the sound intensity, and size 4 is the byte count.
   */
  private static final String SAMPLES = "{'data':[0,32,0,224],'size':4}";

  /**
   * The folder is deleted after each test, so recordings written there don't reach another test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private final Context context = RuntimeEnvironment.getApplication();
  private ExampleHost host;

  @Before
  public void startHost() {
    host = new ExampleHost().start();
  }

  /** Sends a call; single quotes in the arguments stand for double ones. */
  private void call(String method, String arguments) throws Exception {
    host.send("{\"method\":\"" + method + "\",\"arguments\":" + arguments.replace('\'', '"') + "}");
  }

  /** Sends a call whose "setting" is a JSON string, as Dart sends it. */
  private void callWithSetting(String method, String setting) throws Exception {
    host.send(new JSONObject().put("method", method).put("arguments", new JSONObject().put("setting", setting.replace('\'', '"'))).toString());
  }

  private void assertPrinted(String line) {
    // The line must match exactly; on failure the message lists everything printed.
    assertTrue(line + " in " + host.printed, host.printed.contains(line));
  }

  private String copied(String name) throws Exception {
    // trim drops a trailing newline of the asset; a missing copy fails with an IOException rather
    // than an assertion.
    return new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), name).toPath()), StandardCharsets.UTF_8).trim();
  }

  @Test
  public void initPermissionAsksForTheMissingPermissionsAndReportsTheGrant() throws Exception {
    // The reply comes before any answer, so the request stays open and the grant then arrives
    // through the host's listeners as onGrant.
    call("RalraTo.InitPermission", "null");
    assertPrinted("reply RalraTo.InitPermission: success");
    host.send("{\"permission\":\"grant\"}");
    assertPrinted("event onGrant: null");
  }

  @Test
  public void deniedPermissionIsReportedAndGrantedPermissionsAreNotAskedAgain() throws Exception {
    call("RalraTo.InitPermission", "null");
    host.send("{\"permission\":\"deny\"}");
    assertPrinted("event onDenied: null");

    // A new host has a new activity, so the earlier request is gone; with all three permissions
    // already granted on the application, no request is expected, which the host reports as no
    // permission request to answer.
    host = new ExampleHost().start();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    call("RalraTo.InitPermission", "null");
    host.send("{\"permission\":\"grant\"}");
    assertPrinted("no permission request to answer");
  }

  @Test
  public void nativeEngineStartsWithTheBundledFilesAndIsDeleted() throws Exception {
    call("RalraTo.InitEngine", "{'appKey':'k','secretKey':'s','userId':'u','needPermission':false,'setting':{'engineType':'native'}}");
    call("RalraTo.GetEngineStatus", "null");
    call("RalraTo.DeleteEngine", "null");
    call("RalraTo.GetEngineStatus", "null");
    // InitEngine's events come before its reply, so the engine is set up within the call itself;
    // after DeleteEngine, GetEngineStatus is expected to report false.
    assertEquals("[event onStartInitEngine: null, event onInitEngineSuccess: null, reply RalraTo.InitEngine: success, "
        + "reply RalraTo.GetEngineStatus: true, reply RalraTo.DeleteEngine: success, reply RalraTo.GetEngineStatus: false]", host.printed.toString());
    // native_cn.res is in the app's own assets, native.res only in the plugin package's.
    assertTrue(copied("native_cn.res").contains("the app's own asset"));
    assertTrue(copied("native.res").contains("the plugin package's asset"));
    // The provision file is copied too; SkEgnManager fails a native start without one before it
    // looks at the resources.
    assertTrue(copied("skegn.provision").contains("provision"));
  }

  @Test
  public void languagesKeepOnlyTheResourcesTheyName() throws Exception {
    // multi is a local type like native, so its start needs the provision file and at least one
    // resource file; with languages ['cn'] only the CN path is expected to be set.
    call("RalraTo.InitEngine", "{'appKey':'k','secretKey':'s','userId':'u','needPermission':false,'setting':{'engineType':'multi','languages':['cn']}}");
    assertNull(EngineSetting.getInstance(context).getNativeResourcePath());
    assertTrue(EngineSetting.getInstance(context).getNativeCNResourcePath().endsWith("native_cn.res"));
    assertPrinted("event onInitEngineSuccess: null");
  }

  @Test
  public void explicitPathsWinOverTheBundledFiles() throws Exception {
    // The paths are expected to be stored as given, not replaced by copies of the bundled files.
    call("RalraTo.InitEngine", "{'appKey':'k','secretKey':'s','userId':'u','needPermission':false,"
        + "'setting':{'engineType':'native','nativeResourcePath':'/explicit/native.res','provisionPath':'/explicit/skegn.provision'}}");
    assertEquals("/explicit/native.res", EngineSetting.getInstance(context).getNativeResourcePath());
    assertEquals("/explicit/skegn.provision", EngineSetting.getInstance(context).getProvisionPath());
    // No file exists at the explicit paths, so SkEgnManager's provision check fails; the failure
    // is at index 1, right after onStartInitEngine.
    assertTrue(host.printed.toString(), host.printed.get(1).startsWith("event onInitEngineFailed: {\"error\""));
  }

  @Test
  public void missingEngineTypeMeansCloudWithNoBundledFiles() throws Exception {
    // The engine keeps the engineType of an earlier InitEngine, so this starts from cloud.
    call("RalraTo.InitEngine", CLOUD);
    call("RalraTo.InitEngine", "{'appKey':'k','secretKey':'s','userId':'u','needPermission':false,'setting':{}}");
    // A cloud start checks only the keys, so it succeeds although no provision or resource file
    // was copied.
    assertPrinted("event onInitEngineSuccess: null");
    assertFalse(new File(context.getExternalFilesDir(null), "skegn.provision").exists());
    assertFalse(new File(context.getExternalFilesDir(null), "native.res").exists());
  }

  @Test
  public void recordingIsFedPausedResumedAndScoredWithTheMergedRequest() throws Exception {
    call("RalraTo.InitEngine", CLOUD);
    // Clearing drops the init events so that the indexes below count from RalraTo.Start.
    host.printed.clear();
    callWithSetting("RalraTo.Start", "{'coreType':'sent.eval','getParam':true,'serverTimeout':30,'request':{'refText':'hi'}}");
    // Expected so far: index 0 onStart, 1 the Start reply, 2 the single onRecording, whose
    // intensity of 25 comes from SAMPLES.
    call("RalraTo.Feed", SAMPLES);
    call("RalraTo.PauseRecord", "null");
    // While paused, SkEgnManager drops fed bytes without events, so only one onRecording is
    // printed and the score counts 4 bytes, not 8.
    call("RalraTo.Feed", SAMPLES);
    call("RalraTo.RestartRecord", "null");
    call("RalraTo.Stop", "null");
    assertEquals("event onStart: null", host.printed.get(0));
    assertEquals("event onRecording: {result={\"vad_status\":1,\"sound_intensity\":25}}", host.printed.get(2));
    assertEquals(1, host.printed.stream().filter(line -> line.startsWith("event onRecording")).count());
    assertTrue(host.printed.containsAll(java.util.Arrays.asList("event onPause: null", "event onRecordEnd: null")));
    // After Stop the order is onRecordEnd, onScore, then Stop's reply, so the score is the
    // second-to-last line.
    String score = host.printed.get(host.printed.size() - 2);
    // The expected params are the request with serverTimeout and getParam merged in, and getParam
    // true is sent as 1.
    assertTrue(score, score.contains("\"bytes\":4,\"coreType\":\"sent.eval\",\"params\":{\"refText\":\"hi\",\"serverTimeout\":30,\"getParam\":1}"));
  }

  @Test
  public void startWithASettingThatIsNotJsonIsAnError() throws Exception {
    callWithSetting("RalraTo.Start", "not json");
    // The printed error code is "error", followed by the message.
    assertTrue(host.printed.toString(), host.printed.get(0).startsWith("reply RalraTo.Start: error error "));
  }

  @Test
  public void cancelDropsTheRecordingWithoutEvents() throws Exception {
    call("RalraTo.InitEngine", CLOUD);
    // The file is named so that its absence after Cancel can be checked; SkEgnManager's cancel
    // closes and deletes it without events, so no onRecordEnd appears.
    callWithSetting("RalraTo.Start", "{'recordFilePath':'" + folder.getRoot() + "','recordName':'dropped.pcm'}");
    call("RalraTo.Feed", SAMPLES);
    call("RalraTo.Cancel", "null");
    assertFalse(new File(folder.getRoot(), "dropped.pcm").exists());
    assertFalse(host.printed.contains("event onRecordEnd: null"));
  }

  @Test
  public void existingFileIsScoredFromABackgroundThread() throws Exception {
    File audio = folder.newFile("hello.pcm");
    // Six zero bytes, so the expected score reports "bytes":6; no InitEngine comes first, and
    // SkEgnManager scores an existing file without checking the engine.
    Files.write(audio.toPath(), new byte[6]);
    callWithSetting("RalraTo.ExistsAudioTrans", "{'coreType':'word.eval','audioPath':'" + audio + "'}");
    assertPrinted("reply RalraTo.ExistsAudioTrans: success");
    // The expected JSON writes each slash of the path as \/, so the path is escaped the same way
    // before it is compared.
    assertPrinted("event onScore: {result={\"audioPath\":\"" + audio.toString().replace("/", "\\/") + "\",\"bytes\":6,\"coreType\":\"word.eval\"}}");
    // The file is missing, so the failure event is pushed from the background thread; the host
    // waits on that thread, so the event is printed before the check.
    callWithSetting("RalraTo.ExistsAudioTrans", "{'audioPath':'" + folder.getRoot() + "/missing.pcm'}");
    assertTrue(host.printed.toString(), host.printed.stream().anyMatch(line -> line.startsWith("event onStartRecordFail: {result={\"error\"")));
  }

  @Test
  public void lastRecordingIsPlayedBackAndAMissingFileFails() throws Exception {
    call("RalraTo.InitEngine", CLOUD);
    callWithSetting("RalraTo.Start", "{}");
    // 3200 zero bytes at 16 kHz, 16-bit mono give 3200 * 1000 / (2 * 16000) = 100, the
    // millisUntilFinished of the tick checked below.
    host.send("{\"method\":\"RalraTo.Feed\",\"arguments\":{\"data\":" + new org.json.JSONArray(new byte[3200]) + ",\"size\":3200}}");
    call("RalraTo.Stop", "null");
    host.printed.clear();
    call("RalraTo.GetLastRecordPath", "null");
    call("RalraTo.Playback", "null");
    call("RalraTo.StopPlay", "null");
    call("RalraTo.PlayWithPath", "{'path':'/no/such.pcm'}");
    // The first entry is the path reply; with no recordName the file gets a random name that ends
    // in .pcm.
    assertTrue(host.printed.get(0).endsWith(".pcm"));
    // Playing runs within the call, so its start, tick and end come before Playback's reply;
    // StopPlay has nothing left to stop.
    assertEquals("[event onPlayStart: null, event onPlayTick: {result={\"millisUntilFinished\":100,\"percentUntilFinished\":100}}, "
        + "event onPlayEnd: null, reply RalraTo.Playback: success, reply RalraTo.StopPlay: success]", host.printed.subList(1, 6).toString());
    // PlayWithPath's failure event is printed before its own reply, so it sits at index 6.
    assertTrue(host.printed.get(6).startsWith("event onPlayStartFail: {result={\"error\""));
  }

  @Test
  public void inquireOovHandsOnTheRequestWithTheTimeout() throws Exception {
    callWithSetting("RalraTo.InquireOov", "{'request':{'refText':'hi'},'serverTimeout':30}");
    callWithSetting("RalraTo.InquireOov", "not json");
    // A setting that isn't JSON gets an empty result instead of the error reply that Start gives;
    // a valid one comes back with serverTimeout moved into the request.
    assertEquals("[reply RalraTo.InquireOov: {\"request\":{\"refText\":\"hi\",\"serverTimeout\":30}}, reply RalraTo.InquireOov: ]", host.printed.toString());
  }

  @Test
  public void disposeDetachesTheListenersButKeepsTheEngine() throws Exception {
    call("RalraTo.InitEngine", CLOUD);
    callWithSetting("RalraTo.Start", "{}");
    // After Dispose the listeners are gone, so the Feed that follows prints no onRecording, while
    // the engine still reports true.
    call("RalraTo.Dispose", "null");
    call("RalraTo.Feed", SAMPLES);
    call("RalraTo.GetEngineStatus", "null");
    assertPrinted("reply RalraTo.Dispose: success");
    assertFalse(host.printed.toString(), host.printed.toString().contains("onRecording"));
    assertPrinted("reply RalraTo.GetEngineStatus: true");
    // The recording that Start opened is still open; Cancel closes and deletes it.
    call("RalraTo.Cancel", "null");
  }

  @Test
  public void unknownMethodIsNotImplemented() throws Exception {
    call("RalraTo.Unknown", "null");
    // An unknown method gets notImplemented and pushes no events.
    assertEquals("[reply RalraTo.Unknown: notImplemented]", host.printed.toString());
  }
}
