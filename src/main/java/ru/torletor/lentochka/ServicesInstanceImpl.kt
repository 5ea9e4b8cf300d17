package ru.torletor.lentochka

import android.content.Context

import com.google.firebase.messaging.FirebaseMessaging

import ru.torletor.lentochka.services.ServicesInstance

object ServicesInstanceImpl : ServicesInstance {

    override fun getInstanceId(context: Context, callback: ServicesInstance.InstanceIdListener) {
        // Completes asynchronously. Success passes the token, failure passes only the exception
        // message, or "" when the exception has none.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            task ->
            if (task.isSuccessful) {
                callback.onSuccess(task.result)
            } else {
                callback.onError(task.exception?.message.orEmpty())
            }
        }
    }
}
