/*
 * Looks up goods categories through the GoodsCategorySearch endpoint in two ways. get() fetches a
 * category by id, keeps the first match in currentCategory, and then searches by that category's
 * ParentId. getChildCategories() asks for the category with Deep 2 and passes that answer straight
 * to the listener. Both paths end in processParentCategories, which delivers either the list or
 * the error.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.GoodsCategoryList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class GoodsCategoryInfoRequest extends BaseRequest {

  public interface GoodsCategoryInfoListener {
    void onGoodsCategoryInfoLoaded(GoodsCategoryList parentCategories);
    void onGoodsCategoryInfoError(String error);
  }

  /**
   * Set by process() and read by getParentCategories(); a second get() before the first finishes
   * can replace it.
   */
  GoodsCategoryList.GoodsCategory currentCategory;
  private GoodsCategoryInfoListener listener;

  public GoodsCategoryInfoRequest(GoodsCategoryInfoListener listener) {
    this.listener = listener;
  }

  /**
   * This is the first step of the parent lookup; its answer goes to process().
   */
  public void get(int id) {
    setMethodName("GoodsCategorySearch");

    JsonObject jsonElement = new JsonObject();
    jsonElement.addProperty("Id", id);

    RestAPI restApiService = RestAPIBuilder.buildRetrofitService();

    this.request = new Request(headRequest, jsonElement);

      NetworkRequest.performAsyncRequest(
              restApiService.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
              (response) -> process(response), (error) -> {
                  checkError(error);
                  if (listener != null) listener.onGoodsCategoryInfoError(error.getLocalizedMessage());
              });
  }

  public void getChildCategories(int id) {
      setMethodName("GoodsCategorySearch");

      JsonObject jsonElement = new JsonObject();
      jsonElement.addProperty("Id", id);
      // Deep 2 is the only difference from get()'s request body; the answer skips currentCategory
      // and goes directly to processParentCategories.
      jsonElement.addProperty("Deep", 2);

      RestAPI restApiService = RestAPIBuilder.buildRetrofitService();

      Request request = new Request(headRequest, jsonElement);

      NetworkRequest.performAsyncRequest(
              restApiService.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
              (response) -> processParentCategories(response), (error) -> {
                  checkError(error);
                  if (listener != null) listener.onGoodsCategoryInfoError(error.getLocalizedMessage());
              });
  }

  private void getParentCategories() {
    setMethodName("GoodsCategorySearch");

    JsonObject jsonElement = new JsonObject();
    // Only the current category's ParentId is sent, with no Id. Unlike the other two calls, this
    // error path does not call checkError.
    jsonElement.addProperty("ParentId", currentCategory.ParentId);

    RestAPI restApiService = RestAPIBuilder.buildRetrofitService();

    Request request = new Request(headRequest, jsonElement);

    NetworkRequest.performAsyncRequest(
            restApiService.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
            (response) -> processParentCategories(response), (error) -> {
              if (listener != null) listener.onGoodsCategoryInfoError(error.getLocalizedMessage());
            });
  }

  private void process(UtkonosAnswer answer) {

    if (answer.getRequestResult() == ClientError.NO_ERROR) {

      GoodsCategoryList goodsCategoryList = (GoodsCategoryList) answer.getBody(GoodsCategoryList.class);

      // An empty search result ends here with no callback, so the listener receives neither a
      // result nor an error.
      if (!goodsCategoryList.GoodsCategoryList.isEmpty()) {
        currentCategory = goodsCategoryList.GoodsCategoryList.get(0);
        getParentCategories();
      }
    } else {
        EventBus.getDefault()
                .post(
                        new RequestErrorEvent(answer));
        if (listener != null) {
        listener.onGoodsCategoryInfoError(answer.error);
      }
    }
  }

  /**
   * Shared by both lookups: on success the parsed list goes to onGoodsCategoryInfoLoaded, and on a
   * server error a RequestErrorEvent is posted before the listener is told.
   */
  private void processParentCategories(UtkonosAnswer answer) {

    if (answer.getRequestResult() == ClientError.NO_ERROR) {
      if (listener != null) {
          GoodsCategoryList goodsCategoryList =
                  (GoodsCategoryList) answer.getBody(GoodsCategoryList.class);

          if (listener != null) {
              listener.onGoodsCategoryInfoLoaded(goodsCategoryList);
          }
      }
    } else {
        EventBus.getDefault()
                .post(
                        new RequestErrorEvent(answer));
      if (listener != null) {
        listener.onGoodsCategoryInfoError(answer.error);
      }
    }
  }
}
