package app.pins

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.edit
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.notify.NotificationHelper
import com.ajdnikov.anzilock.R
import com.ajdnikov.anzilock.UnpinWorker
import org.json.JSONArray

// Закреплённые записи: постоянные уведомления на канале "pins"
object PinStore {

    private const val PIN_ID = 2

    // Keeps the list, shows each pin {network, title, body} and removes those no longer listed.
    fun save(context: Context, pins: JSONArray) {
        val prefs = NotificationHelper.prefs(context)
        val old = JSONArray(prefs.getString("pins", null) ?: "[]")
        prefs.edit { putString("pins", pins.toString()) }
        NotificationHelper.createChannels(context)
        val manager = NotificationManagerCompat.from(context)
        val listed = HashSet<String>()
        for (i in 0 until pins.length()) {
            val pin = pins.getJSONObject(i)
            val network = pin.optString("network")
            listed += network
            val unpin = PendingIntent.getBroadcast(context, network.hashCode(),
                Intent(context, UnpinReceiver::class.java).putExtra("network", network),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            val notification = NotificationCompat.Builder(context, "pins")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getColor(R.color.primary))
                .setContentTitle(pin.optString("title"))
                .setContentText(pin.optString("body"))
                .setOngoing(true)
                .addAction(0, context.getString(R.string.unpin), unpin)
                .build()
            try {
                manager.notify(network, PIN_ID, notification)
            } catch (e: SecurityException) {
                // Разрешение на уведомления отозвали
            }
        }
        for (i in 0 until old.length()) {
            val network = old.getJSONObject(i).optString("network")
            if (network !in listed) manager.cancel(network, PIN_ID)
        }
    }

    fun cancel(context: Context, network: String) = NotificationManagerCompat.from(context).cancel(network, PIN_ID)
}

// The unpin action: asks the backend to unpin once online, and takes the pin off at once.
class UnpinReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val network = intent.getStringExtra("network") ?: return
        val request = OneTimeWorkRequestBuilder<UnpinWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(workDataOf("network" to network))
            .build()
        WorkManager.getInstance(context).enqueue(request)
        PinStore.cancel(context, network)
    }
}
