// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterShellArgs;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

/**
 * A fragment showing one engine in a FlutterView: provideFlutterEngine's, else a new one, attached
 * to the hosting activity while the fragment is attached.
 */
public class FlutterFragment extends Fragment {
    static final String ARG_INITIAL_ROUTE = "initial_route";
    static final String ARG_FLUTTERVIEW_RENDER_MODE = "flutterview_render_mode";

    private FlutterEngine flutterEngine;
    private FlutterView flutterView;
    private boolean engineOwned;

    private final ExclusiveAppComponent<android.app.Activity> appComponent = new ExclusiveAppComponent<android.app.Activity>() {
        @Override
        public void detachFromFlutterEngine() {
            if (flutterView != null) {
                flutterView.detachFromFlutterEngine();
            }
            flutterEngine = null;
        }

        @Override
        public android.app.Activity getAppComponent() {
            return getActivity();
        }
    };

    private final FlutterUiDisplayListener uiDisplayListener = new FlutterUiDisplayListener() {
        @Override
        public void onFlutterUiDisplayed() {
            FlutterFragment.this.onFlutterUiDisplayed();
        }

        @Override
        public void onFlutterUiNoLongerDisplayed() {
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        flutterEngine = provideFlutterEngine(context);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(context, getFlutterShellArgs().toArray());
            engineOwned = true;
        }
        flutterEngine.getActivityControlSurface().attachToActivity(appComponent, getLifecycle());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String mode = getArguments() != null ? getArguments().getString(ARG_FLUTTERVIEW_RENDER_MODE) : null;
        RenderMode renderMode = mode != null ? RenderMode.valueOf(mode) : RenderMode.surface;
        flutterView = new FlutterView(requireContext(), renderMode,
                renderMode == RenderMode.texture ? TransparencyMode.transparent : TransparencyMode.opaque);
        flutterView.addOnFirstFrameRenderedListener(uiDisplayListener);
        flutterView.attachToFlutterEngine(flutterEngine);
        if (!flutterEngine.getDartExecutor().isExecutingDart()) {
            String initialRoute = getArguments() != null ? getArguments().getString(ARG_INITIAL_ROUTE) : null;
            if (initialRoute != null) {
                flutterEngine.getNavigationChannel().setInitialRoute(initialRoute);
            }
            flutterEngine.getDartExecutor().executeDartEntrypoint(new DartExecutor.DartEntrypoint(
                    FlutterInjector.instance().flutterLoader().findAppBundlePath(), "main"));
        }
        return flutterView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (flutterEngine != null) {
            flutterEngine.getLifecycleChannel().appIsResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (flutterEngine != null) {
            flutterEngine.getLifecycleChannel().appIsInactive();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (flutterView != null) {
            flutterView.removeOnFirstFrameRenderedListener(uiDisplayListener);
            flutterView.detachFromFlutterEngine();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (flutterEngine != null) {
            flutterEngine.getActivityControlSurface().detachFromActivity();
            if (engineOwned) {
                flutterEngine.destroy();
            }
            flutterEngine = null;
        }
    }

    /** The engine to show; null lets the fragment make its own. */
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        return null;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public FlutterShellArgs getFlutterShellArgs() {
        return FlutterShellArgs.fromIntent(getActivity() != null ? getActivity().getIntent() : null);
    }

    public void onFlutterUiDisplayed() {
    }

    /** Builds a fragment that makes its own engine. */
    public static class NewEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;
        private String initialRoute = "/";
        private RenderMode renderMode = RenderMode.surface;

        public NewEngineFragmentBuilder(@NonNull Class<? extends FlutterFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public NewEngineFragmentBuilder initialRoute(@NonNull String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        public NewEngineFragmentBuilder renderMode(@NonNull RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public <T extends FlutterFragment> T build() {
            try {
                T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
                Bundle args = new Bundle();
                args.putString(ARG_INITIAL_ROUTE, initialRoute);
                args.putString(ARG_FLUTTERVIEW_RENDER_MODE, renderMode.name());
                fragment.setArguments(args);
                return fragment;
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate FlutterFragment subclass (" + fragmentClass.getName() + ")", e);
            }
        }
    }
}
