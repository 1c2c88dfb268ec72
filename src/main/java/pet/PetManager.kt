package pet

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.obdalio.urbanfriendshipstory.ChatForegroundService

/**
 * Starts and stops ChatForegroundService: the plain chat service, or (stop) the service with its
 * desktop pet, floating window and voice chat session.
 */
object PetManager {

    @JvmStatic
    fun startChatService(context: Context) {
        ContextCompat.startForegroundService(context, Intent(context, ChatForegroundService::class.java))
    }

    @JvmStatic
    fun stop(context: Context) {
        context.stopService(Intent(context, ChatForegroundService::class.java))
    }
}
