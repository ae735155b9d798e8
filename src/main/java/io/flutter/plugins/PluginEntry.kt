package io.flutter.plugins

/**
 * 待注册的插件信息
 */
data class PluginEntry(val clsName: String, val cls: String)
