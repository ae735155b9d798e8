package com.zentaFen.feature.home.ad;

/**
 * 首次展示广告的策略与条件，与 Activity/Fragment 解耦。
 */
public final class AdFirstPopPolicy {

    /**
     * 尝试显示广告。
     *
     * @param gate 首次展示条件，可为 null
     * @param visible 是否将要展示，仅当 true 时调用 gate.show()
     * @return 当前是否已就绪，false 则不调用 show
     */
    public static boolean tryShow(Gate gate, boolean visible) {
        // When the gate is missing or not ready, show is never called.
        if (gate == null || !gate.isReady()) {
            return false;
        }
        // Returns true even when visible is false, so callers can tell ready apart from shown.
        if (visible) {
            gate.show();
        }
        return true;
    }

    /**
     * 首次展示条件：是否就绪，以及就绪时执行的展示。
     */
    public interface Gate {
        boolean isReady();

        void show();
    }
}
