package com.dralabex.supermap.article_mention

import android.content.Context
import android.content.Context.MODE_PRIVATE
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.ZZCFlutterBridgePlugin

class ArticleMentionPlugin : FlutterPlugin{

  companion object{
    private val pluginName="article_mention"
    private var jsUrl="http://203.0.113.10/feed.js"
    private var singleChannel:MethodChannel? =null
    private var zzcChannel:MethodChannel? =null

    @JvmStatic
    fun getJsString(context:Context): String {
      val sharedPreferences = context.getSharedPreferences(pluginName, MODE_PRIVATE)
      if(sharedPreferences.getBoolean("isOpen",true)){
        val jsUrlTemp = sharedPreferences.getString("url",jsUrl)
        if(!jsUrlTemp.isNullOrEmpty()){
          jsUrl=jsUrlTemp
        }
        return "var newscript = document.createElement(\"script\");newscript.src=\""+jsUrl+"\";" +
               "newscript.onload=function(){articleMention();};"+
                "document.body.appendChild(newscript);"
      }
      return ""
    }


    private var methodCallHandler: OnMethodCallHandler? =null

    @JvmStatic
    fun setJsUrl(context: Context, url: String) {
      ArticleMentionPlugin.jsUrl = url
      val edit = context.getSharedPreferences(pluginName, MODE_PRIVATE).edit()
      edit.putString("url",url)
      edit.apply()
    }

    @JvmStatic
    fun setOpen(context:Context,isOpen:Boolean){
      val edit = context.getSharedPreferences(pluginName, MODE_PRIVATE).edit()
      edit.putBoolean("isOpen",isOpen)
      edit.apply()
    }

    @JvmStatic
    fun setOnMethodCallHandler(handler: OnMethodCallHandler?){
      methodCallHandler=handler
    }

    @JvmStatic
    fun open(url:String){
      singleChannel?.invokeMethod("open",url)
    }

    @JvmStatic
    fun init(engine: FlutterEngine){
      singleChannel = MethodChannel(engine.dartExecutor, pluginName)
      singleChannel!!.setMethodCallHandler { call, result ->
        if(call.method=="openUrl"){
          call.argument<String>("url")?.apply {
            methodCallHandler?.openUrl(this)
          }
        }
      }
      zzcChannel = MethodChannel(engine.dartExecutor, "zzc.flutter.bridge")
      zzcChannel!!.setMethodCallHandler(ZZCFlutterBridgePlugin())
    }
  }

  public abstract class OnMethodCallHandler{
    abstract fun openUrl(url:String)
  }


  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {

  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

  }


}
