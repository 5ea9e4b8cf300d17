package ru.torletor.lentochka;

import android.content.Context;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part (named in robolectric.properties): the device's Google Play services, which this JVM lacks,
 * accept the app's request to listen for an SMS, as they do on a device; the SMS itself comes later as their
 * broadcast to the app's SmsReceiver (the start command's sms: step).
 */
@Implements(SmsRetriever.class)
public class HostSmsRetriever {

    @Implementation
    protected static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context) {
            @Override
            public Task<Void> startSmsRetriever() {
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> startSmsUserConsent(String sender) {
                return Tasks.forResult(null);
            }
        };
    }
}
