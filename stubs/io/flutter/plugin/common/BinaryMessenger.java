// Stand-in for Flutter's BinaryMessenger, which no registry here serves. The real one carries encoded bytes;
// this one carries the decoded calls, which is all that MethodChannel needs of it. The host implements it.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers the handler for calls from Dart on the named channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a call from the Android side to Dart on the named channel. */
    void send(String channel, MethodCall call);
}
