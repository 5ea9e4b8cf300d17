/*
 * Fetches the admin message list. get builds the head through BaseRequest, sends an empty body in
 * a GET request, and gives the listener either the parsed AdminMessageList or an error string.
 * Server-side errors also go out on the EventBus as a RequestErrorEvent, while transport failures
 * go through BaseRequest.checkError.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.AdminMessageList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class AdminMessageSearchRequest extends BaseRequest {

  private AdminMessageSearchListener listener;

  public AdminMessageSearchRequest(AdminMessageSearchListener listener) {
    this.listener = listener;
  }

  public void get() {
    RestAPI api = RestAPIBuilder.buildRetrofitService();
    // Must run before the Request is built, because it creates headRequest.
    setMethodName("adminMessageSearch");

    Gson gson = new Gson();
    // An empty Object serialises as {}, so the Body key is present but holds no fields.
    request = new Request(headRequest, new Object());

    NetworkRequest.performAsyncRequest(
        api.get(AppUtils.getMobileSegment(), methodName, gson.toJson(request)),
        success -> {
          // Any status other than NO_ERROR, including PENDING, is handled in the else branch.
          // There the listener receives the server's first error description, which is null when
          // no ErrorList entry was found.
          if (success.getRequestResult() == ClientError.NO_ERROR) {
            this.process(success);
          } else {
            EventBus.getDefault().post(new RequestErrorEvent(success));
            if (listener != null) {
              listener.onAdminMessageSearchError(success.error);
            }
          }
        },
        this::utkonosError
    );
  }

  /**
   * Reached once NetworkRequest has retried three times. checkError records monitoring and posts
   * the matching error event before the listener is told.
   */
  private void utkonosError(Throwable e) {
    checkError(e);
    if (listener != null) {
      listener.onAdminMessageSearchError(e.getLocalizedMessage());
    }
  }

  private void process(UtkonosAnswer response) {
    if (response.getRequestResult() == ClientError.NO_ERROR || response.getRequestResult() == ClientError.PENDING) {
      AdminMessageList answer = (AdminMessageList) response.getBody(AdminMessageList.class);

      if (listener != null) {
        listener.onAdminMessageListLoaded(answer);
      }
    } else {
      EventBus.getDefault().post(new RequestErrorEvent(response));

      if (listener != null) {
        listener.onAdminMessageSearchError(response.error);
      }
    }
  }

  public interface AdminMessageSearchListener {
    void onAdminMessageListLoaded(AdminMessageList answer);

    void onAdminMessageSearchError(String error);
  }
}
