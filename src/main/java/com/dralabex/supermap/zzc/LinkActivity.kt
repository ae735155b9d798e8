/*
 * Routes an incoming link URI to a Flutter screen and then closes itself. A last path segment of
 * "map", in any letter case, opens the map home. Otherwise, a non-empty c query parameter opens
 * OnlyFlutterActivity with no transition animation, and any other URI opens the page home.
 * setIntentData copies the URI, the original extras and every query parameter onto the new intent.
 */
package com.dralabex.supermap.zzc

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.dralabex.supermap.base.OnlyFlutterActivity

class LinkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data: Uri? = intent.data
        data?.let {
            Log.d("LinkActivity", it.toString())
            // For a path ending in /a/map the map home opens, while /a?c=x goes to
            // OnlyFlutterActivity.
            if ("map".equals(it.lastPathSegment, true)) {
                val launcherIntent = Intent(this, ZZCFlutterMapHomeActivity::class.java)
                setIntentData(intent, launcherIntent)
                startActivity(launcherIntent)
            } else {
                val c = it.getQueryParameter("c")
                if (c.isNullOrEmpty()) {
                    val launcherIntent = Intent(this, ZZCFlutterPageHomeActivity::class.java)
                    setIntentData(intent, launcherIntent)
                    startActivity(launcherIntent)
                } else {
                    val openFlutterIntent = Intent(this, OnlyFlutterActivity::class.java)
                    setIntentData(intent, openFlutterIntent)
                    startActivity(openFlutterIntent)
                    overridePendingTransition(0, 0)
                }
            }
        }
        // finish runs in every case, including when there is no URI, so nothing is launched and
        // the activity closes.
        finish()
    }

    /**
     * 设置intent字段
     */
    fun setIntentData(intent: Intent, newIntent: Intent) {
        intent.data?.let { uri ->
            newIntent.setData(uri).putExtras(intent)
            for (parameter in uri.queryParameterNames) {
                // For ?dr=foo&homePageTransparency=0&k=v the new intent gets
                // mainRunFunction="foo", homePageTransparency=false as a Boolean and k="v". Any
                // homePageTransparency value other than "false" or "0" gives true.
                when (parameter) {
                    "dr" -> {
                        newIntent.putExtra("mainRunFunction", uri.getQueryParameter("dr"))
                    }
                    "homePageTransparency" -> {
                        newIntent.putExtra(parameter, uri.getBooleanQueryParameter(parameter, false))
                    }
                    else -> {
                        newIntent.putExtra(parameter, uri.getQueryParameter(parameter))
                    }
                }
            }
        }
    }
}
