/*
 * WorkManager worker that starts PushMessagingService from the application context unless the
 * application-wide pushInitialized flag is already set.
 */
package ru.torletor.lentochka.push;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ru.torletor.lentochka.PushMessagingService;
import ru.torletor.lentochka.UtkonosApplication;

/**
 * Starts the push messaging service if push has not been initialized yet.
 */
public class PushLauncherWorker extends Worker {

    public PushLauncherWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        if (!UtkonosApplication.pushInitialized) {
            Context app = getApplicationContext();
            Intent intent = new Intent(app, PushMessagingService.class);
            app.startService(intent);
        }
        // Reports success whether or not the service was started, so WorkManager does not retry
        // this work.
        return Result.success();
    }
}
