/*
 * Envelope whose header and body Gson writes under the Head and Body keys; the request classes
 * serialise it into the request query parameter.
 */
package ru.torletor.lentochka.api.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Request implements Serializable {

  @SerializedName("Head")
  public HeadRequest header;

  @SerializedName("Body")
  public Object body;

  public Request(HeadRequest head, Object body) {
    this.header = head;
    this.body = body;
  }
}
