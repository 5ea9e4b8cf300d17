/*
 * Applies a bonus goods choice to the cart by sending GoodsUsing under the CartBonusAdd method and
 * asking for the cart and total cost back. The listener is told only that the call finished, or
 * why it failed.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;

public class CartBonusAddRequest extends BaseRequest {

  private CartBonusAddListener listener;

  public CartBonusAddRequest(CartBonusAddListener listener, Context context) {
    this.listener = listener;
  }

  //calls add method with value 0
  public void clear() {
    // Sending "0" as GoodsUsing is how the choice is cleared.
    add("0");
  }

  public void add(String id) {
    setMethodName("CartBonusAdd");

    RestAPI api = RestAPIBuilder.buildRetrofitService();

    JsonObject jsonData = new JsonObject();
    jsonData.addProperty("GoodsUsing", id);
    JsonObject goods = new JsonObject();
    // These flags are sent as the string "true", not as JSON booleans.
    goods.addProperty("Cart", "true");
    goods.addProperty("TotalCost", "true");
    jsonData.add("Return", goods);

    Gson gson = new Gson();
    this.request = new Request(headRequest, jsonData);

    NetworkRequest.performAsyncRequest(
        api.get(AppUtils.getMobileSegment(), methodName, gson.toJson(request)),
        success -> {
          if (listener != null) {
            listener.onCartBonusAdded();
          }
        },
        this::utkonosError
    );
  }

  private void utkonosError(Throwable e) {
    checkError(e);
    if (listener != null) {
      listener.onCartBonusAddError(e.getLocalizedMessage());
    }
  }

  public interface CartBonusAddListener {
    void onCartBonusAdded();

    void onCartBonusAddError(String error);
  }
}
