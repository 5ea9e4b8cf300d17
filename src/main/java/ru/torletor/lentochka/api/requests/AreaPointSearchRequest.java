/*
 * Loads the points of one area. get sends {"AreaId": n} under the AreaPointSearch method. process
 * then hands the parsed AreaPointList to the listener, or reports the server error through the
 * EventBus and the listener.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.AreaPointList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class AreaPointSearchRequest extends BaseRequest {

  private AreaPointSearchListener listener;

  /**
   * The Context is accepted but never stored or read.
   */
  public AreaPointSearchRequest(AreaPointSearchListener callback, Context context) {
    this.listener = callback;
  }

  public void get(int area) {
    setMethodName("AreaPointSearch");

    JsonObject jsonData = new JsonObject();
    // Added as a JSON number, so area 42 is sent as "AreaId":42, not as a string.
    jsonData.addProperty("AreaId", area);

    RestAPI api = RestAPIBuilder.buildRetrofitService();

    Gson gson = new Gson();
    this.request = new Request(headRequest, jsonData);

    NetworkRequest.performAsyncRequest(
        api.get(AppUtils.getMobileSegment(), methodName, gson.toJson(request)),
        this::process,
        this::utkonosError
    );
  }

  private void process(UtkonosAnswer response) {
    if (response.getRequestResult() == ClientError.NO_ERROR) {
      // getBody returns null when the body does not fit AreaPointList, and the listener then
      // receives null as a successful result.
      AreaPointList answer = (AreaPointList) response.getBody(AreaPointList.class);

      if (listener != null) {
        listener.onAreaPointSearchComplete(answer);
      }
    } else {
      EventBus.getDefault().post(new RequestErrorEvent(response));

      if (listener != null) {
        listener.onAreaPointSearchError(response.error);
      }
    }
  }

  /**
   * Transport and parsing failures land here after three retries; the listener gets the
   * exception's localized message, which may be null.
   */
  private void utkonosError(Throwable e) {
    checkError(e);
    if (listener != null) {
      listener.onAreaPointSearchError(e.getLocalizedMessage());
    }
  }

  public interface AreaPointSearchListener {
    void onAreaPointSearchComplete(AreaPointList answer);

    void onAreaPointSearchError(String error);
  }
}
