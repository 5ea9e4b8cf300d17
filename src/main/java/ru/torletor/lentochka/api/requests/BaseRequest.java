/*
 * Shared base for the request classes. setMethodName builds the HeadRequest, which a subclass
 * wraps with its body into request, and checkError later reads both fields to report failures to
 * monitoring. checkError also turns an exception into a NetworkErrorEvent or CustomErrorEvent on
 * the EventBus, and checkSession stores a session token that the server returns. Subclasses
 * therefore call setMethodName before creating their Request.
 */
package ru.torletor.lentochka.api.requests;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.analytics.AppsFlyerAnalyticsImpl;
import ru.torletor.lentochka.analytics.monitoring.Monitoring;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.HeadRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.CustomErrorEvent;
import ru.torletor.lentochka.events.NetworkErrorEvent;
import ru.torletor.tools.ToolsModule;

import timber.log.Timber;

@Deprecated
public class BaseRequest {
  protected String methodName;
  protected HeadRequest headRequest;
  protected Request request;
  /**
   * Taken from ToolsModule once per request object.
   */
  protected Monitoring monitoring = ToolsModule.INSTANCE.provideMonitoring();

  public BaseRequest() {
    Timber.d("Request created: %s", BaseRequest.this.getClass());
  }

  protected void setMethodName(String method) {
    methodName = method;
    // The Builder path leaves authToken null, so these heads carry no AuthToken key. The session
    // token and identifiers are read fresh on each call.
    headRequest = HeadRequest.newBuilder()
            .forMethod(methodName)
            .setAdvertisingId(UtkonosApplication.getApp().advertisingId)
            .setAppsFlyerId(AppsFlyerAnalyticsImpl.INSTANCE.getAppsFlyerId())
            .setSessionToken(ToolsModule.INSTANCE.providePreferencesSecApi().getSessionToken(UtkonosApplication.getApp()))
            .setClient(AppUtils.getClientForAppsFlyer())
            .setDeviceId(AppUtils.getDeviceId())
            .build();
  }

  protected void checkError(Throwable e) {
    if (e != null) {
      String message = e.getMessage();
      // The request is serialised so the monitoring entry shows the payload that failed.
      monitoring.responseError(methodName, new Gson().toJson(request), message);
      monitoring.responseResult(methodName, e.getClass().getSimpleName());
    } else {
      monitoring.responseError(methodName, "null exception");
      monitoring.responseResult(methodName, "unknown");
    }
    // MalformedJsonException extends IOException, so it must be tested first, or JSON errors would
    // be reported as connection errors.
    if (e instanceof MalformedJsonException) {
      Timber.e(e);
      EventBus.getDefault().post(new NetworkErrorEvent(ClientError.JSON_ERROR, e.getLocalizedMessage()));
    } else if (e instanceof IOException) {
      Timber.e(e);
      EventBus.getDefault().post(new NetworkErrorEvent(ClientError.CONNECTION_ERROR, e.getLocalizedMessage()));
    } else if (e instanceof HttpException) {
      Timber.e(e);
      EventBus.getDefault().post(new NetworkErrorEvent(ClientError.CONNECTION_ERROR, e.getLocalizedMessage()));
    } else if (e instanceof IllegalStateException) {
      Timber.e(e);
    } else {
      Timber.e(e);
      EventBus.getDefault().post(new CustomErrorEvent(ClientError.STATUS_ERROR, e.getLocalizedMessage()));
    }
  }

  protected void checkSession(UtkonosAnswer response) {
    String token = response.getSession();
    String serverName = response.getServerName();

    // A null or empty token leaves the stored session, the server name and the backend token
    // unchanged.
    if (!TextUtils.isEmpty(token)) {
      Timber.d("New sessionToken got from server");
      ToolsModule.INSTANCE.providePreferencesSecApi().setSessionToken(UtkonosApplication.getApp(), token);
      SettingsManager.getInstance(UtkonosApplication.getApp().getApplicationContext()).setString("server_name", serverName);
      ToolsModule.INSTANCE.provideBackendApi().setAccessToken(token);
    }
  }
}
