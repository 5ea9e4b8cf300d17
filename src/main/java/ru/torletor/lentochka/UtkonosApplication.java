/*
 * Starts the app's process-wide services in onCreate and keeps shared in-memory state, such as
 * favorites, addresses, orders and sale units, in public fields reached through the static getApp
 * accessor. onCreate runs a fixed sequence: logging, locale, the static instance, analytics, image
 * loading, fonts, the Rx error handler, settings, maps, saved-state handling, a version check,
 * push scheduling, lifecycle observation, the advertising id, server selection and remote config.
 * It ends with settings cleanup. Many of these steps read or write SettingsManager, and the
 * cleanup moves stored tokens from it into the secure preferences store.
 */
package ru.torletor.lentochka;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.yandex.mapkit.MapKitFactory;

import dagger.hilt.android.HiltAndroidApp;

import icepick.Icepick;

import io.reactivex.plugins.RxJavaPlugins;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.analytics.monitoring.ApplicationState;
import ru.torletor.lentochka.analytics.monitoring.Monitoring;
import ru.torletor.lentochka.api.body.ClientVersionSupportCheck;
import ru.torletor.lentochka.api.body.FavoriteItemList;
import ru.torletor.lentochka.api.body.FavoritesCategoriesList;
import ru.torletor.lentochka.api.body.FoodboxList;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.OrderList;
import ru.torletor.lentochka.api.body.SaleUnit;
import ru.torletor.lentochka.api.body.UserAddressList;
import ru.torletor.lentochka.api.requests.PushTokenSaveRequest;
import ru.torletor.lentochka.presenters.CartUtils;
import ru.torletor.lentochka.presenters.UserUtils;
import ru.torletor.lentochka.push.PushLauncherWorker;
import ru.torletor.lentochka.utils.ApplicationKt;
import ru.torletor.lentochka.view.FontManager;
import ru.torletor.tools.ToolsModule;
import ru.torletor.tools.backend.ServerManager;
import ru.torletor.tools.backend.TLSSocketFactory;
import ru.torletor.tools.logging.TimberReleaseTree;
import ru.torletor.tools.preferences.PreferencesSecApi;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
@HiltAndroidApp
public class UtkonosApplication extends Hilt_UtkonosApplication implements LifecycleObserver {

    /**
     * Set in onCreate; getApp returns null before then, and SettingsManager's no-argument
     * constructor depends on this value.
     */
    private static UtkonosApplication instance;
    private ClientVersionSupportCheck version;
    @Inject public CartUtils cartUtils;
    @Inject public UserUtils userUtils;


    @Inject RemoteConfigRepository remoteConfigRepository;

    public String marketingPartnerKey = "YOUR_MARKETING_PARTNER_KEY";

    public boolean isFirstApplicationLaunch = false;
    /**
     * Set by initializePushService: true when the push job was scheduled within the last day or is
     * scheduled during this run.
     */
    public static boolean pushInitialized;
    public boolean isReadyToPayBySamsungPay = false;
    public boolean isReadyToPayByGooglePay = false;

    public FavoritesCategoriesList FavoritesCategoriesList = new FavoritesCategoriesList();
    public FavoritesCategoriesList.FavoriteCategory MainFavoriteCategory = new FavoritesCategoriesList.FavoriteCategory();

    public FavoriteItemList favoriteItemList = new FavoriteItemList();

    public GoodsItemList FavoriteGoodsItemNoCategoryList = new GoodsItemList();

    public FoodboxList MainFoodboxList = new FoodboxList();

    public UserAddressList MainUserAddressList = new UserAddressList();
    public HashMap<String, SaleUnit> saleUnits = new HashMap<>();

    public OrderList orderList = new OrderList();

    public String advertisingId = "";

    public static UtkonosApplication getApp() {
        synchronized (UtkonosApplication.class) {
            return instance;
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by all startup code.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Hilt injects the @Inject fields during super.onCreate, so cartUtils, userUtils and
        // remoteConfigRepository can be used only after this call.
        super.onCreate();
        // Planted first, so that Timber.e calls in the rest of startup, including the locale step
        // below, reach the release tree.
        setupTimberLogging();
        try {
            // If setting the locale fails, the error is only logged and startup continues.
            getResources().getConfiguration().setLocale(Locale.forLanguageTag("ru"));
        } catch (Exception e) {
            Timber.e(e);
        }
        // Must come before any no-argument SettingsManager.getInstance() call, because that
        // constructor goes through getApp.
        instance = this;
        AnalyticsImpl.INSTANCE.init(this);
        configureCrashReporting();
        initPicasso();
        FontManager.overrideFont(getApplicationContext());

        // Sends RxJava 2 errors that have no subscriber to Timber instead of letting the default
        // handler rethrow them; the rx.Observable chain below belongs to RxJava 1, which this
        // handler does not cover.
        RxJavaPlugins.setErrorHandler(Timber::e);

        marketingPartnerKey = getResources().getString(R.string.marketing_partner_key);

        // Creates the settings singleton with this context, so later no-argument getInstance calls
        // reuse it.
        SettingsManager settingsManager = SettingsManager.getInstance(this);

        MapKitFactory.setApiKey("YOUR_MAPKIT_API_KEY");

        // Bridge hands saving and restoring of instance state to Icepick through this handler.
        Bridge.initialize(getApplicationContext(), new SavedStateHandler() {
            @Override
            public void saveInstanceState(Object target, Bundle state) {
                Icepick.saveInstanceState(target, state);
            }

            @Override
            public void restoreInstanceState(Object target, Bundle state) {
                Icepick.restoreInstanceState(target, state);
            }
        });

        // A stored -1, meaning the key is absent, marks the first launch, which is logged once;
        // any stored value below 996 is raised to 996. Example: absent gives first launch and then
        // 996 is written; 500 becomes 996; 1000 stays as it is and is not a first launch.
        int version = settingsManager.getInt(SettingsManager.APP_VERSION_CODE, -1);
        if (version == -1) {
            isFirstApplicationLaunch = true;
            AnalyticsImpl.INSTANCE.logAppFirstLaunch();
        }
        if (version < 996) {
            settingsManager.setInt(SettingsManager.APP_VERSION_CODE, 996);
        }

        initializePushService();

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        getAdvertisingId();

        checkEnvironment();

        remoteConfigRepository.init();

        // Resets the stored sorting choice to 0 on every process start.
        settingsManager.setInt(SettingsManager.SORTING,0);

        clearUnusedUserDataFromSharedPrefs();

        moveTokensToSecureStore();
    }

    /**
     * Configures the chat from userUtils; any exception is reported to monitoring and the chat
     * feature is switched off, so the exception does not propagate.
     */
    public void initChat() {
        try {
            ChatRepository.INSTANCE.setConfiguration(userUtils.toChatConfiguration());
        } catch (Exception e) {
            ToolsModule.INSTANCE.provideMonitoring().exception(e);
            FeatureRepository.INSTANCE.setChatEnabled(false);
        }
    }

    private void setupTimberLogging() {
        Monitoring analytics = ToolsModule.INSTANCE.provideMonitoring();
        Timber.plant(new TimberReleaseTree(analytics));
    }

    /**
     * Deletes the login, password, card number and phone keys when present, without copying their
     * values anywhere first.
     */
    private void clearUnusedUserDataFromSharedPrefs() {
        SettingsManager settings = SettingsManager.getInstance(this);
        if (settings.isContains(SettingsManager.LOGIN)) settings.removeByKey(SettingsManager.LOGIN);
        if (settings.isContains(SettingsManager.PASSWORD)) settings.removeByKey(SettingsManager.PASSWORD);
        if (settings.isContains(SettingsManager.CARD_NUMBER)) settings.removeByKey(SettingsManager.CARD_NUMBER);
        if (settings.isContains(SettingsManager.KEY_PHONE)) settings.removeByKey(SettingsManager.KEY_PHONE);
    }

    /**
     * Moves a token only when its key exists. The value is written to the secure store first and
     * the plain key is removed afterward, so an exception during the write leaves the original
     * value in place.
     */
    private void moveTokensToSecureStore() {
        SettingsManager settings = SettingsManager.getInstance(this);
        PreferencesSecApi sec = ToolsModule.INSTANCE.providePreferencesSecApi();

        if (settings.isContains(SettingsManager.SESSION_ID)) {
            sec.setSessionToken(this, settings.getString(SettingsManager.SESSION_ID, ""));
            settings.removeByKey(SettingsManager.SESSION_ID);
        }

        if (settings.isContains(SettingsManager.AUTH_TOKEN)) {
            sec.setAuthToken(this, settings.getString(SettingsManager.AUTH_TOKEN, ""));
            settings.removeByKey(SettingsManager.AUTH_TOKEN);
        }
    }

    private void getAdvertisingId() {
        // The lookup runs on the IO scheduler and the result is assigned on the main thread;
        // advertisingId stays empty until then, and stays empty if the call fails, with the error
        // only logged.
        Observable.fromCallable(() -> ServicesAdsClientImpl.INSTANCE.getAdvertisingIdInfo(getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> advertisingId = v, Timber::e);
    }

    /**
     * Re-sends the push token on every start when pushes are enabled, and enqueues the periodic
     * PushLauncherWorker at most once a day. With no stored time, checkedAt is 0, so delta equals
     * the whole epoch time, far beyond a day. With a time stored two hours ago, delta is 7,200,000
     * ms and scheduling is skipped.
     */
    private void initializePushService() {
        SettingsManager preferences = SettingsManager.getInstance(this);
        long checkedAt = preferences.getLong(SettingsManager.LAST_PUSH_INITIALIZED_TIME, 0);
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - checkedAt;
        // One day is 86,400,000 ms. A stored time within that of now counts as already
        // initialized.
        pushInitialized = delta <= TimeUnit.DAYS.toMillis(1);
        // Runs whatever the one-day check decides, because it comes before the early return.
        if (SettingsManager.getInstance().getBoolean(SettingsManager.IS_PUSH_ENABLED, false)) {
            new PushTokenSaveRequest().save();
        }
        if (pushInitialized) return;

        // Records the time before enqueuing, so any start within the next day returns early.
        pushInitialized = true;
        preferences.setLong(SettingsManager.LAST_PUSH_INITIALIZED_TIME, currentTime);

        // Duration is 10800 s (3 h) and tolerance 3600 s, so the second interval passed is 3600
        // s.
        int duration = (int)TimeUnit.HOURS.toSeconds(3);
        int tolerance = duration / 3;
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(PushLauncherWorker.class, duration, TimeUnit.SECONDS,
                tolerance, TimeUnit.SECONDS
        ).setConstraints(constraints).build();
        // KEEP leaves an already enqueued job with this unique name unchanged instead of replacing
        // it, so running this again does not restart its period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("FcmLauncherService", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * Installs the app-wide Picasso singleton on top of the OkHttp client below; Picasso allows
     * setSingletonInstance only once per process.
     */
    private void initPicasso() {
        Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(new OkHttp3Downloader(buildPicassoClient()));
        Picasso.setSingletonInstance(builder.build());
    }

    private OkHttpClient buildPicassoClient() {
        // The disk cache lives in the app cache directory with a size cap of Integer.MAX_VALUE
        // bytes, about 2 GB, and the client uses only HTTP/1.1.
        Cache cache = new Cache(getCacheDir(), Integer.MAX_VALUE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1));
        try {
            // Takes the platform default trust manager, with the null argument meaning the system
            // key store, and pairs it with TLSSocketFactory. Anything other than exactly one
            // X509TrustManager throws IllegalStateException, which the catch below does not
            // handle, so it escapes onCreate. The three caught exceptions are only logged, and the
            // client is then built without the custom socket factory.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            builder.sslSocketFactory(new TLSSocketFactory(), trustManager);
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            Timber.e(e);
        }
        return builder.build();
    }

    /**
     * Switches the backend to the environment named in stored preferences.
     */
    private void checkEnvironment() {
        ServerManager.ServerEnvironment environment = getEnvironment();
        ToolsModule.INSTANCE.provideBackendApi().getServerManager().switchServer(this, environment);
    }

    /**
     * Enum.valueOf needs the stored string to match a constant name exactly; otherwise it throws
     * IllegalArgumentException.
     */
    public ServerManager.ServerEnvironment getEnvironment() {
        return ServerManager.ServerEnvironment.valueOf(
                ToolsModule.INSTANCE.providePreferencesApi().getEnvironment(this)
        );
    }

    /**
     * Builds a new snapshot on each call; both screen names default to SettingsManager.UNKNOWN
     * when they are absent.
     */
    public ApplicationState applicationState() {
        return new ApplicationState(getEnvironment(),
                userUtils.isLogin(),
                ApplicationKt.selectedAddressId(),
                SettingsManager.getInstance().getString(SettingsManager.PREVIOUS_SCREEN, SettingsManager.UNKNOWN),
                SettingsManager.getInstance().getString(SettingsManager.LAST_SCREEN, SettingsManager.UNKNOWN)
        );
    }

    private void configureCrashReporting() {
    }

    public ClientVersionSupportCheck getVersion() {
        return version;
    }

    public void setVersion(ClientVersionSupportCheck version) {
        this.version = version;
    }
}
