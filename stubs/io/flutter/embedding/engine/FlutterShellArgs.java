// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.embedding.engine;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

/** Engine switches passed to an activity in its intent ("--trace-startup", ...). */
public class FlutterShellArgs {
    private final List<String> args = new ArrayList<>();

    public static FlutterShellArgs fromIntent(Intent intent) {
        FlutterShellArgs shellArgs = new FlutterShellArgs();
        if (intent != null && intent.getBooleanExtra("trace-startup", false)) {
            shellArgs.args.add("--trace-startup");
        }
        return shellArgs;
    }

    public String[] toArray() {
        return args.toArray(new String[0]);
    }
}
