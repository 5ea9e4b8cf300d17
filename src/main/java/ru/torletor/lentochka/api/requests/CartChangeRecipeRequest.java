/*
 * Changes the cart by recipe. add sends the recipe id under CartChangeRecipe and returns the
 * updated CartList on success. Otherwise it posts a RequestErrorEvent and passes on the server's
 * error text. Network failures go through BaseRequest.checkError before the listener hears of
 * them.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.CartList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class CartChangeRecipeRequest extends BaseRequest {

  private CartChangeRecipeListener listener;

  public CartChangeRecipeRequest(CartChangeRecipeListener listener) {
    this.listener = listener;
  }

  public void add(String recipeID) {
    // Builds headRequest, so it has to come before the Request constructor below.
    setMethodName("CartChangeRecipe");
    JsonObject jsonData = new JsonObject();
    jsonData.addProperty("RecipeId", recipeID);

    RestAPI api = RestAPIBuilder.buildRetrofitService();

    Gson gson = new Gson();
    this.request = new Request(headRequest, jsonData);

    NetworkRequest.performAsyncRequest(
        api.get(AppUtils.getMobileSegment(), methodName, gson.toJson(request)),
        success -> {
          if (success.getRequestResult() == ClientError.NO_ERROR) {
            // Null when the body cannot be read as CartList; the listener is called with it
            // anyway.
            CartList cart = (CartList) success.getBody(CartList.class);

            if (listener != null) {
              listener.onCartChangeRecipeComplete(cart);
            }

          } else {
            // Posted before the listener call, so global error handling sees the answer even when
            // no listener is set.
            EventBus.getDefault().post(new RequestErrorEvent(success));

            if (listener != null) {
              listener.onCartChangeRecipeError(success.error);
            }
          }
        },
        this::utkonosError
    );
  }

  /**
   * Runs only after the three retries in NetworkRequest are used up.
   */
  private void utkonosError(Throwable e) {
    checkError(e);
    if (listener != null) {
      listener.onCartChangeRecipeError(e.getLocalizedMessage());
    }
  }

  public interface CartChangeRecipeListener {
    void onCartChangeRecipeComplete(CartList cart);

    void onCartChangeRecipeError(String error);
  }
}
