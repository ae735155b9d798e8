package com.zentaFen.feature.react;

/**
 * 定义 Activity 在失败降级场景下的兜底动作。
 * 返回 true 表示已处理，调用方不再跳转降级路径。
 */
public interface ReactNativeFailureFallback {
    /**
     * Returning true skips the downgrade path. A thrown exception counts as false.
     */
    boolean tryRecover(Exception e);
}
