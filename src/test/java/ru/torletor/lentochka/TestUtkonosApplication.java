package ru.torletor.lentochka;

import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import ru.torletor.tools.ToolsModule;
import stubs.backend.BackendServer;

/**
 * The host's part of the start, for the tests and the start command: Robolectric uses "Test" + the
 * manifest's Application class name instead of the class itself. It gives what the device has (its key
 * store, its ANDROID_ID), does what Android's content providers do before Application.onCreate (FirebaseApp,
 * WorkManager), starts the backend stand-in on a
 * free local port and points the app at it through its own setting (environment Custom and the custom
 * server URL).
 */
public class TestUtkonosApplication extends UtkonosApplication {

    public static BackendServer backend;

    @Override
    public void onCreate() {
        HostKeyStore.install();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Configuration config = new Configuration.Builder().setExecutor(new SynchronousExecutor()).build();
        WorkManagerImpl.setDelegate(
                new WorkManagerImpl(this, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        // each test starts a new Application in the same process, where Android would start a new process
        FirebaseApp.clearInstancesForTest();
        try {
            java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("AIzaLocalKeyForTheHostPartOnly000000000").setProjectId("local").build());
        // a fresh stand-in for each test, on the port of the one before: the app keeps its clients for the process
        int port = backend == null ? 0 : Integer.parseInt(backend.url().replaceAll(".*:", ""));
        if (backend != null) backend.stop();
        backend = BackendServer.start(port);
        ToolsModule.INSTANCE.providePreferencesApi().setEnvironment(this, "Custom");
        ToolsModule.INSTANCE.providePreferencesApi().setCustomServerName(this, backend.url());
        super.onCreate();
    }
}
