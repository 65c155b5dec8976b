// Stand-in for Flutter's Android embedding (PluginRegistry), which no registry here serves: called members only.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
