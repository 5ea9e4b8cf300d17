package ru.torletor.lentochka;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;

import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.torletor.tools.ToolsModule;
import ru.torletor.tools.deep_link_holder.DeepLinkHolderImpl;
import stubs.backend.BackendServer;

/**
 * The host's part of the start, for the tests and the start command: Robolectric uses "Test" + the
 * manifest's Application class name instead of the class itself. It gives what the device has (its key
 * store, its ANDROID_ID, its SIM), does what Android's content providers do before Application.onCreate (FirebaseApp,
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
        // a phone with its SIM ready (Robolectric's device has no telephony): the app offers calls where it checks for one
        org.robolectric.Shadows.shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Configuration config = new Configuration.Builder().setExecutor(new SynchronousExecutor()).build();
        WorkManagerImpl.setDelegate(
                new WorkManagerImpl(this, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        freshProcess();
        remoteConfigAnswer(System.getProperty("app.remoteConfig", ""));
        FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("AIzaLocalKeyForTheHostPartOnly000000000").setProjectId("local").build());
        // A new stand-in for each test, on the port of the last one: the app's HTTP clients outlive a test.
        int port = backend == null ? 0 : Integer.parseInt(backend.url().replaceAll(".*:", ""));
        if (backend != null) backend.stop();
        backend = BackendServer.start(port);
        ToolsModule.INSTANCE.providePreferencesApi().setEnvironment(this, "Custom");
        ToolsModule.INSTANCE.providePreferencesApi().setCustomServerName(this, backend.url());
        // -Dapp.push=enabled: pushes allowed, as the push dialog's "Allow" stores it
        if ("enabled".equals(System.getProperty("app.push"))) SettingsManager.getInstance(this).setBoolean(SettingsManager.IS_PUSH_ENABLED, true);
        pictures(System.getProperty("app.pictures", ""));
        super.onCreate();
    }

    /** -Dapp.pictures=<dir>: the files of that folder lie in the device's pictures folder (where its gallery finds them). */
    private static void pictures(String dir) {
        File[] files = dir.isEmpty() ? null : new File(dir).listFiles(File::isFile);
        if (files == null) return;
        File device = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        device.mkdirs();
        try {
            for (File f : files) Files.copy(f.toPath(), new File(device, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Retrofit picks its platform by the VM's name: on a device (Dalvik) its calls answer on the main thread, under
     * the JVM on their own threads. It is given the device's answer while it picks; OkHttp, which asks too, later.
     */
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestUtkonosApplication.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * "key=value,...": the values that Firebase Remote Config's service would answer, stored where the library
     * keeps its last activated answer, so the app reads them as it reads a fetched config.
     */
    private void remoteConfigAnswer(String values) {
        if (values.isEmpty()) return;
        try {
            JSONObject configs = new JSONObject();
            for (String pair : values.split(",")) configs.put(pair.split("=", 2)[0].trim(), pair.split("=", 2)[1].trim());
            JSONObject answer = new JSONObject().put("configs_key", configs).put("fetch_time_key", System.currentTimeMillis())
                    .put("abt_experiments_key", new JSONArray()).put("personalization_metadata_key", new JSONObject())
                    .put("template_version_number_key", 0);
            Files.write(new File(getFilesDir(), "frc_1:1:android:1_firebase_activate.json").toPath(),
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric makes one Application per test but keeps one class loader: what a new process would
     * start without (the singletons the app's start sets, the kept deep link, the event bus's
     * subscribers) is dropped here.
     */
    private static void freshProcess() {
        FirebaseApp.clearInstancesForTest();
        ConfigCacheClient.clearInstancesForTest();
        ConfigStorageClient.clearInstancesForTest();
        SettingsManager.restoreInstance();
        try {
            set(com.squareup.picasso.Picasso.class, null, "singleton", null);
            set(org.greenrobot.eventbus.EventBus.class, null, "defaultInstance", null);
            set(com.google.firebase.messaging.FirebaseMessaging.class, null, "store", null);
            Field holder = DeepLinkHolderImpl.class.getDeclaredField("deepLink");
            holder.setAccessible(true);
            Object kept = holder.get(null), fresh = ReplaySubject.createWithSize(1);
            for (String name : new String[]{"buffer", "observers"}) {
                Field field = ReplaySubject.class.getDeclaredField(name);
                field.setAccessible(true);
                set(ReplaySubject.class, kept, name, field.get(fresh));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> owner, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
