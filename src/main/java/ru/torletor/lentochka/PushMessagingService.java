/*
 * Firebase messaging service that reacts to token refreshes and incoming push messages. On a new
 * token it saves the token when the stored "is_push_enabled" setting is true. It then fetches the
 * current token asynchronously and sends a marketing event once per service instance. Incoming
 * messages are handed to the injected PushNotificationInteractor. The service is its own
 * events-save listener and does nothing with either result.
 */
package ru.torletor.lentochka;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;
import ru.torletor.lentochka.api.body.MarketingEvent;
import ru.torletor.lentochka.api.requests.EventsSaveRequest;
import ru.torletor.lentochka.api.requests.PushTokenSaveRequest;

@AndroidEntryPoint
public class PushMessagingService extends Hilt_PushMessagingService implements EventsSaveRequest.EventsSaveListener {

    private static final String TAG = "PushMessagingService";

    @Inject
    protected PushNotificationInteractor pushNotificationInteractor;

    /**
     * Guards against sending the marketing event more than once while this service instance lives.
     * It is not persisted, so a new instance sends the event again.
     */
    private AtomicBoolean isEventSent = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (SettingsManager.getInstance().getBoolean("is_push_enabled", false)) {
            new PushTokenSaveRequest().save();
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new FCM registration token
                    String pushToken = task.getResult();

                    AtomicReference<String> atomicToken = new AtomicReference<String>();
                    atomicToken.set(pushToken);


                    // A null token is skipped. The flag is set before sending, so later token
                    // callbacks on this instance send nothing.
                    if (atomicToken.get() != null && !isEventSent.get()) {
                        isEventSent.set(true);
                        MarketingEvent.sendMarketingEvent(44, null, this, this);
                    }
                });

    }

    /**
     * Перезапускает сервис при смахивании приложения из списка недавних.
     *
     * @param rootIntent Рутовый
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        startService(new Intent(getApplicationContext(), PushMessagingService.class));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        pushNotificationInteractor.processNotification(remoteMessage);
    }

    @Override
    public void onEventsSaved() {

    }

    @Override
    public void onEventsSaveError(String error) {

    }
}
