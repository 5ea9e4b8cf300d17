/*
 * Subscribes a user to arrival notices for one goods item through the GoodsStockSubscribe method,
 * choosing SMS and/or e-mail delivery. The choices go into a JSON body with the inherited
 * headRequest and are sent as a JSON string through restAPI.get. Success is reported with no data,
 * and server errors are both posted on the EventBus and passed to the listener.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

/**
 * Подписка на информацию о поступлении товаров
 */

public class GoodsStockSubscribeRequest extends BaseRequest {
	private GoodsStockSubscribeListener listener;

	public GoodsStockSubscribeRequest(GoodsStockSubscribeListener listener, Context context) {
		this.listener = listener;
	}

	public void subscribe(String goods_id, boolean sms_enable, boolean email_enable) {
		setMethodName("GoodsStockSubscribe");

		RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

		JsonObject body = new JsonObject();
		body.addProperty("GoodsId", goods_id);
		// The two booleans are sent as the strings "1" and "0"; for example subscribe(id, true,
		// false) sends Sms "1" and Email "0".
		body.addProperty("Sms", sms_enable ? "1" : "0");
		body.addProperty("Email", email_enable ? "1" : "0");

		request = new Request(headRequest, body);
		// Nothing checks whether either channel is on, so a call with both false is still sent.
		NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
			if (answer.getRequestResult() == ClientError.NO_ERROR) {
				if (listener != null) listener.onGoodsStockSubscribeComplete();
			} else {
				// Posted whether or not a listener is set, so any EventBus subscriber still sees
				// the server error.
				EventBus.getDefault().post(new RequestErrorEvent(answer));
				if (listener != null)
					listener.onGoodsStockSubscribeError(answer.error);
			}
		}, error -> {
			// checkError runs on every transport failure before the listener is told.
			checkError(error);
			if (listener != null)
				listener.onGoodsStockSubscribeError(error.getLocalizedMessage());
		});
	}

	public interface GoodsStockSubscribeListener {
		void onGoodsStockSubscribeComplete();

		void onGoodsStockSubscribeError(String errorMessage);
	}
}
