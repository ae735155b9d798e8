package com.calneno.common.framework.concurrent;

/**
 * 线程池配置
 */
class ExecutorConfig {
    /** 设置线程池空闲线程存活时间 */
    public static final int KEEP_ALIVE_SECONDS = 60;
    /** 设置线程池缓存队列的排队任务数量[根据自己的情况定义] */
    public static final int QUEUE_CAPACITY = 128;
    /** 当前设备可用处理器核心数 */
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /** 核心线程池大小 */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /** 最大线程池大小 */
    public static final int MAX_POOL_SIZE = CORE_POOL_SIZE;
}
