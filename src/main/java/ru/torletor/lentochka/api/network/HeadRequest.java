/*
 * Builds the Head part of an API request. The marketing partner key, advertising id and AppsFlyer
 * id come from field initialisers, so every construction path picks them up. The constructors add
 * the method, device id, client string and tokens, reading the tokens from the secure preferences
 * that ToolsModule supplies. The Builder starts from an empty instance and lets the caller set
 * each value. Gson writes the public fields under their @SerializedName keys and by default leaves
 * out fields that are null.
 */
package ru.torletor.lentochka.api.network;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.analytics.AppsFlyerAnalyticsImpl;
import ru.torletor.tools.ToolsModule;
import ru.torletor.tools.preferences.PreferencesSecApi;

import timber.log.Timber;

public class HeadRequest {

  @SerializedName("Method")
  public String method;

  @SerializedName("Created")
  public String created;

  @SerializedName("RequestId")
  public String requestId;

  /**
   * This and the next two initialisers run once, when the object is created. A value changed later
   * in the application object does not reach a head that already exists.
   */
  @SerializedName("MarketingPartnerKey")
  public String marketingPartnerKey = UtkonosApplication.getApp().marketingPartnerKey;

  @SerializedName("AdvertisingId")
  public String advertisingId = UtkonosApplication.getApp().advertisingId;

  @SerializedName("AppsFlyerId")
  public String appsFlyerId = AppsFlyerAnalyticsImpl.INSTANCE.getAppsFlyerId();

  @SerializedName("AuthToken")
  public String authToken;

  @SerializedName("SessionToken")
  public String sessionToken;

  @SerializedName("DeviceId")
  public String deviceId;

  @SerializedName("Client")
  public String client;

  @SerializedName("Username")
  public String username;

  @SerializedName("Password")
  public String password;

  /**
   * Used by newBuilder. Only the three initialisers above run, so the method, tokens and device id
   * stay null until the Builder sets them.
   */
  public HeadRequest() {
  }

  /**
   * The Context argument is never read, and tokens come from the application instance. The logs
   * show only whether each token is present, never its value.
   */
  public HeadRequest(Context context, String method) {
    PreferencesSecApi preferencesSecApi = ToolsModule.INSTANCE.providePreferencesSecApi();
    authToken = preferencesSecApi.getAuthToken(UtkonosApplication.getApp());
    deviceId = AppUtils.getDeviceId();
    client = AppUtils.getClientForAppsFlyer();
    sessionToken = preferencesSecApi.getSessionToken(UtkonosApplication.getApp());
    Timber.d("AuthToken token %s", authToken == null ? "" : "<hidden>");
    Timber.d("Session token %s", sessionToken == null ? "" : "<hidden>");
    Timber.d("Device Id %s", deviceId);
    this.method = method;
  }

  public HeadRequest(String method) {
    PreferencesSecApi preferencesSecApi = ToolsModule.INSTANCE.providePreferencesSecApi();
    authToken = preferencesSecApi.getAuthToken(UtkonosApplication.getApp());
    deviceId = AppUtils.getDeviceId();
    client = AppUtils.getClientForAppsFlyer();
    sessionToken = preferencesSecApi.getSessionToken(UtkonosApplication.getApp());
    Timber.d("AuthToken token %s", authToken == null ? "" : "<hidden>");
    Timber.d("Session token %s", sessionToken == null ? "" : "<hidden>");
    Timber.d("Device Id %s", deviceId);
    this.method = method;
  }

  /**
   * Uses the caller's token instead of the stored auth token, and logs nothing.
   */
  public HeadRequest(String token, String method) {
    authToken = token;
    deviceId = AppUtils.getDeviceId();
    client = AppUtils.getClientForAppsFlyer();
    sessionToken = ToolsModule.INSTANCE.providePreferencesSecApi().getSessionToken(UtkonosApplication.getApp());
    this.method = method;
  }

  /**
   * Login head: the auth token is the empty string rather than null, so the AuthToken key is still
   * sent alongside Username and Password.
   */
  public HeadRequest(String login, String pass, String method) {
    authToken = "";
    deviceId = AppUtils.getDeviceId();
    client = AppUtils.getClientForAppsFlyer();
    sessionToken = ToolsModule.INSTANCE.providePreferencesSecApi().getSessionToken(UtkonosApplication.getApp());
    username = login;
    password = pass;
    this.method = method;
  }

  public static Builder newBuilder() {
    // Builder is an inner class, so it is created on a fresh HeadRequest and writes straight into
    // that instance.
    return new HeadRequest().new Builder();
  }

  public class Builder {
    private Builder() {
    }

    public Builder forMethod(String method) {
      HeadRequest.this.method = method;
      return this;
    }

    public Builder forLogin(String login, String pass) {
      HeadRequest.this.username = login;
      HeadRequest.this.password = pass;
      return this;
    }

    public Builder setSessionToken(String token) {
      HeadRequest.this.sessionToken = token;
      return this;
    }

    public Builder setAppsFlyerId(String id) {
      HeadRequest.this.appsFlyerId = id;
      return this;
    }

    public Builder setAdvertisingId(String id) {
      HeadRequest.this.advertisingId = id;
      return this;
    }

    public Builder setClient(String client) {
      HeadRequest.this.client = client;
      return this;
    }

    public Builder setDeviceId(String id) {
      HeadRequest.this.deviceId = id;
      return this;
    }

    public Builder setMarketingKey(String marketingPartnerKey) {
      HeadRequest.this.marketingPartnerKey = marketingPartnerKey;
      return this;
    }

    /**
     * Returns the same instance the setters wrote to, not a copy, so a setter called after build
     * still changes the returned head.
     */
    public HeadRequest build() {
      return HeadRequest.this;
    }
  }
}
