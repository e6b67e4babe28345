package app.notify

import app.net.HttpResult
import app.pins.PinStore
import com.ajdnikov.anzilock.MainActivity
import com.ajdnikov.anzilock.NotifyWorker
import com.ajdnikov.anzilock.PushTokenWorker
import com.ajdnikov.anzilock.R
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.edit
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.util.concurrent.TimeUnit

// Уведомления: опрос бэкенда, показ и планирование фоновых задач.
object NotificationHelper {

    // The backend's address; the system property "anzilock.backend" points runs and tests elsewhere
    private val BASE get() = System.getProperty("anzilock.backend") ?: "https://backend.example"
    /**
     * Channel ids: items with "staff" set go to the high-importance channel, and every other item
     * goes to the account channel.
     */
    private const val CHANNEL_ACCOUNT = "account"
    private const val CHANNEL_STAFF = "staff"

    /**
     * Unique work names. clearAccount cancels all three of them, so any work queued under these
     * names stops when the account is dropped.
     */
    private const val PERIODIC_WORK = "notify-periodic"
    private const val NOW_WORK = "notify-now"
    private const val PUSH_TOKEN_WORK = "notify-push-token"

    /**
     * Every work request built here waits for a connected network before it runs.
     */
    private val CONSTRAINTS = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /**
     * Serializes fetchNotifications, so two concurrent fetches cannot read the same cursor, show
     * the same batch and both write the cursor.
     */
    private val mutex = Mutex()

    /**
     * Holds the account state under the keys "device", "token", "cursor" and "shown". clearAccount
     * removes all four.
     */
    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("notifications", Context.MODE_PRIVATE)

    // null, пока устройство не зарегистрировано
    @JvmStatic
    fun deviceId(context: Context): String? =
        prefs(context).getString("device", null)

    // Инициализирован ли Firebase
    @JvmStatic
    fun hasRegisteredDevices(context: Context): Boolean {
        // Any Throwable from the Firebase lookup is reported as false, not only an Exception.
        return try {
            FirebaseApp.getApps(context).isNotEmpty()
        } catch(e: Throwable) {
            false
        }
    }

    /**
     * Nothing is queued before a device id exists and a Firebase app is present. REPLACE drops an
     * upload that is still pending, so only the newest token is sent, and it is retried with
     * exponential backoff starting at one minute.
     */
    fun enqueuePushTokenUpload(context: Context, firebaseToken: String) {
        if(deviceId(context) == null || !hasRegisteredDevices(context))return
        val upload = OneTimeWorkRequestBuilder<PushTokenWorker>()
            .setConstraints(CONSTRAINTS)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            .setInputData(workDataOf("token" to firebaseToken))
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(PUSH_TOKEN_WORK, ExistingWorkPolicy.REPLACE, upload)
    }

    fun createChannels(context: Context){
        // With no NotificationManager service, no channels are created. Re-creating an existing
        // channel id does not reset the importance the user chose, so repeated calls leave user
        // settings alone.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannels(listOf(NotificationChannel(CHANNEL_ACCOUNT, context.getString(R.string.channel_account),
                    NotificationManager.IMPORTANCE_DEFAULT).apply {
                            description = context.getString(R.string.channel_account_desc)
                        },
                NotificationChannel(CHANNEL_STAFF, context.getString(R.string.channel_staff),
                    NotificationManager.IMPORTANCE_HIGH).apply {
                        description = context.getString(R.string.channel_staff_desc)
                    },
                NotificationChannel("pins", context.getString(R.string.channel_pins),
                    NotificationManager.IMPORTANCE_LOW).apply {
                        description = context.getString(R.string.channel_pins_desc)
                    },
        ))
    }

    /**
     * The request code keeps a separate PendingIntent per notification id. FLAG_UPDATE_CURRENT
     * makes a repeat id reuse that intent with the new url. Newer Android versions require a
     * mutability flag such as FLAG_IMMUTABLE.
     */
    fun createPendingIntent(reqCode: Int, context: Context, url: String): PendingIntent =
        PendingIntent.getActivity(context, reqCode,
            Intent(Intent.ACTION_VIEW, Uri.parse(url), context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,)

    // Запрос к бэкенду с токеном устройства; null — нет токена или ошибка сети
    @JvmStatic
    fun sendRequest(context: Context, method: String, path: String, body: JSONObject?): HttpResult? {
        // Without a stored token, no connection is opened and null is returned.
        val authToken = prefs(context).getString("token", null) ?: return null
        val connection = (URL(BASE + path).openConnection() as HttpURLConnection)
        return try {
            connection.requestMethod = method
            // Both timeouts are 15 seconds. A timeout surfaces as an IOException, so the call
            // returns null.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Authorization", "Bearer $authToken")
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "AnziLockApp/1.2")
            if(body != null){
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // Reading responseCode sends the request. Codes 400 and above are read from
            // errorStream, which can be null, and a null stream gives an empty body.
            val code = connection.responseCode
            val text = (if(code < 400) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: ""
            // Токен отклонён: если он всё ещё текущий, сбрасываем аккаунт
            if(code == 401 && prefs(context).getString("token", null) == authToken)clearAccount(context)
            // Every status, 401 included, comes back as an HttpResult. Only an IOException yields
            // null.
            HttpResult(code, text)

        } catch(e: IOException) {
            null
        } finally { connection.disconnect() }
    }

    fun enqueueNotifyNow(context: Context){
        // Before registration there is nothing to fetch. REPLACE swaps out a request that is still
        // waiting.
        if(deviceId(context) == null)return
        val request = OneTimeWorkRequestBuilder<NotifyWorker>()
            .setConstraints(CONSTRAINTS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(NOW_WORK, ExistingWorkPolicy.REPLACE, request)
    }

    // Выход из аккаунта: чистим настройки, отменяем задачи и сбрасываем список пинов
    fun clearAccount(context: Context){
        // apply writes asynchronously, so a read right after this call may still see the old
        // values in other instances.
        val prefs = prefs(context).edit()
        prefs.remove("device").remove("token").remove("cursor").remove("shown").apply()
        WorkManager.getInstance(context).cancelUniqueWork(PERIODIC_WORK)
        WorkManager.getInstance(context).cancelUniqueWork(NOW_WORK)
        WorkManager.getInstance(context).cancelUniqueWork(PUSH_TOKEN_WORK)

        // An empty array leaves the pin list empty rather than keeping the old account's pins.
        PinStore.save(context, JSONArray())

    }

    /**
     * Returns false only for outcomes worth retrying: a network failure, a status other than 200
     * or 401, or a body that is not JSON. Not being registered and a rejected token both count as
     * done.
     */
    suspend fun fetchNotifications(context: Context): Boolean = mutex.withLock {
        val prefs = prefs(context)
        val authToken = prefs.getString("token", null) ?: return true // ещё не регистрировались
        // A value of -1 means no cursor is stored yet, so no "after" query is sent. For example, a
        // cursor of 42 gives "/api/app/notifications?after=42".
        val after = prefs.getLong("cursor", -1L)
        val query = if(after >= 0) "?after=$after" else ""

        val result = sendRequest(context, "GET", "/api/app/notifications$query", null) ?: return false
        // For a 401, sendRequest has already cleared the account if this token was still current,
        // so retrying would not help.
        if(result.code == 401)return true
        if(result.code != 200)return false
        val data =kotlin.runCatching {JSONObject(result.body) }.getOrElse { return false }

        val items = data.optJSONArray("notifications")
        if(items != null){
            // Items are shown before the cursor moves. If the process dies midway, the next fetch
            // repeats the batch and the "shown" list suppresses duplicates.
            for(i in 0 until items.length())
                showNotification(context, items.getJSONObject(i))
        }
        // Курсор пишем, только если токен не сменился за время запроса
        if(prefs.getString("token", null) == authToken){
            // A response without "cursor" keeps the previous value.
            prefs.edit { putLong("cursor", data.optLong("cursor", after)) }
        }

        // The pins request does not affect the result. Pins are replaced only on a 200 response
        // that carries a "pins" array.
        val pinned = sendRequest(context, "GET", "/api/app/pinned", null)
        if(pinned != null && pinned.code == 200){
            val pins = kotlin.runCatching { JSONObject(pinned.body).optJSONArray("pins") }.getOrNull()
            if(pins != null)PinStore.save(context, pins)
        }
        true
    }

    // В PendingIntent идут только адреса нашего бэкенда
    fun showNotification(context: Context, n: JSONObject) {
        val manager = NotificationManagerCompat.from(context)
        if(!manager.areNotificationsEnabled())return
        // A missing id reads as 0.
        val id = n.optInt("id")
        // The lock makes the read, check and write of "shown" one step among callers in this
        // process.
        synchronized(this) {
            val prefs = prefs(context)
            val seen = prefs.getString("shown", "")!!.split(',').filter { it.isNotEmpty() }
            // Уже показанные id, храним последние 200
            if(id.toString() in seen)return
            prefs.edit {
                // For example, with 200 ids stored, adding one more gives 201, and takeLast keeps
                // the newest 200, dropping the oldest.
                putString("shown", (seen + id.toString()).takeLast(200).joinToString(","))
            }
        }

        createChannels(context) // idempotent — гарантия каналов и при первом запуске

        val rawUrl = n.optString("url")
        // Any url off the backend (its address up to the slash that ends the host) opens the
        // backend root instead.
        val allowed = rawUrl.startsWith("$BASE/")
        val url = if (allowed) rawUrl else "$BASE/"

        val text = n.optString("body")
        // optString returns "" for a missing field. That fails to parse, so createdAt is null and
        // no timestamp is shown.
        val createdAt = n.optString("createdAt")
            ?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull()
            }
        val isStaff = n.optBoolean("staff")

        val small = NotificationCompat.Builder(context, if (isStaff) CHANNEL_STAFF else CHANNEL_ACCOUNT)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.getColor(R.color.primary))
            .setContentTitle(n.optString("title"))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(createPendingIntent(id, context, url))
            .setAutoCancel(true)
            .also { if (createdAt != null) it.setWhen(createdAt).setShowWhen(true) }
            .build()

        val group = n.optString("group")
        try {
            // The tag is the group, or "n" plus the id when there is no group, and the numeric id
            // is always 1. A later item in the same group therefore replaces the earlier one.
            manager.notify(group.takeIf { it.isNotEmpty() } ?: "n$id", 1, small)
        } catch(e: SecurityException) {
                // Разрешение на уведомления отозвали
                }
    }

    fun scheduleNotifications(context: Context){
        if(deviceId(context) == null)return // ещё не зарегистрировались
        // Fifteen minutes is WorkManager's minimum periodic interval. KEEP leaves an already
        // scheduled job and its timing untouched when this is called again.
        val periodic = PeriodicWorkRequestBuilder<NotifyWorker>(15, TimeUnit.MINUTES)
            .setConstraints(CONSTRAINTS)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.KEEP, periodic)
    }
}
