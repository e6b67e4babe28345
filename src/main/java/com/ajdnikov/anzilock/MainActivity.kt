package com.ajdnikov.anzilock

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ActivityCallback
import app.AppWebChromeClient
import app.AppWebViewClient
import app.DownloadStarter
import app.MatchGroupToInt
import app.ReloadClickListener
import app.notify.NotificationHelper
import org.json.JSONObject

// Оболочка портала: WebView, офлайн-экран, загрузки и мост AnziApp для страницы.
class MainActivity : ComponentActivity() {

    lateinit var web: WebView
    lateinit var progress: ProgressBar
    lateinit var refresh: SwipeRefreshLayout
    lateinit var offline: View
    @JvmField var filePathCallback: ValueCallback<Array<Uri>>? = null
    lateinit var fileChooserLauncher: ActivityResultLauncher<Intent>
    private lateinit var permissionLauncher: ActivityResultLauncher<String>
    private var permissionAsked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        web = requireViewById(R.id.web)
        progress = requireViewById(R.id.progress)
        refresh = requireViewById(R.id.refresh)
        offline = requireViewById(R.id.offline)
        requireViewById<View>(R.id.reload).setOnClickListener(ReloadClickListener(this))
        fileChooserLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityCallback(this, 0)::onActivityResult)
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), ActivityCallback(this, 1)::onActivityResult)
        NotificationHelper.createChannels(this)

        web.settings.javaScriptEnabled = true
        web.webViewClient = AppWebViewClient(this)
        web.webChromeClient = AppWebChromeClient(this)
        web.setDownloadListener(DownloadStarter(this))
        web.addJavascriptInterface(Bridge(), "AnziApp")
        refresh.setOnRefreshListener { web.reload() }
        web.loadUrl(viewUrl(intent) ?: "https://portal.example/")
    }

    // Открыто уведомлением: грузим его адрес
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        viewUrl(intent)?.let { web.loadUrl(it) }
    }

    private fun viewUrl(intent: Intent?): String? =
        intent?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    // Asks for POST_NOTIFICATIONS once where Android needs it, then schedules the checks (no-ops until registered).
    fun refreshAppState() {
        if (Build.VERSION.SDK_INT >= 33 && !permissionAsked &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            permissionAsked = true
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        NotificationHelper.scheduleNotifications(this)
        NotificationHelper.enqueueNotifyNow(this)
    }

    // Мост страницы: JSON {t, v}; вызывается не из UI-потока
    inner class Bridge {
        @JavascriptInterface
        fun postMessage(json: String) = runOnUiThread {
            val message = runCatching { JSONObject(json) }.getOrNull() ?: return@runOnUiThread
            when (message.optString("t")) {
                "copy" -> getSystemService(ClipboardManager::class.java)
                    ?.setPrimaryClip(ClipData.newPlainText("AnziLock", message.optString("v")))
                "bg" -> {
                    val rgb = Regex("\\d+").findAll(message.optString("v")).map(MatchGroupToInt()).toList()
                    if (rgb.size >= 3) {
                        val color = Color.rgb(rgb[0], rgb[1], rgb[2])
                        window.statusBarColor = color
                        window.navigationBarColor = color
                    }
                }
                "scroll" -> refresh.isEnabled = !message.optBoolean("v")
                "account" -> {
                    val account = message.optJSONObject("v")
                    if (account == null) {
                        NotificationHelper.clearAccount(this@MainActivity)
                    } else {
                        NotificationHelper.prefs(this@MainActivity).edit {
                            putString("device", account.optString("device"))
                            putString("token", account.optString("token"))
                        }
                        refreshAppState()
                    }
                }
            }
        }
    }

    companion object {
        const val initGuard = 0
    }
}
