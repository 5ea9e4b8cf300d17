/*
 * Gson target for the Head object of a server reply; UtkonosAnswer compares Status with the
 * constants below to pick success, pending or error handling.
 */
package ru.torletor.lentochka.api.network;

import com.google.gson.annotations.SerializedName;

public class HeadResponse {

  public static final String STATUS_SUCCESS = "success";
  public static final String STATUS_FAILURE = "failure";
  public static final String STATUS_PENDING = "pending";

  @SerializedName("Method")
  public String method;

  /**
   * Stays "1.0" when a reply has no Version key, because the default constructor runs before Gson
   * fills the fields.
   */
  @SerializedName("Version")
  public String version = "1.0";

  @SerializedName("Status")
  public String status;

  @SerializedName("RequestId")
  public String requestId;

  @SerializedName("SessionToken")
  public String sessionToken;

  @SerializedName("Created")
  public String created;

  @SerializedName("ServerName")
  public String serverName;

  @SerializedName("ServerIp")
  public String serverIP;
}
