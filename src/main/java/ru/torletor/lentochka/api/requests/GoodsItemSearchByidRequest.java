/*
 * Looks up one goods item by id with the GoodsItemSearchByid method and passes the raw
 * UtkonosAnswer to the listener for parsing. The id becomes an "Id" body sent as a JSON string
 * through restAPI.get, and both server errors and transport failures come back as
 * onGoodsItemDetailsError.
 */
package ru.torletor.lentochka.api.requests;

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

public class GoodsItemSearchByidRequest extends BaseRequest {
	private GoodsItemSearchByidListener listener;

	public GoodsItemSearchByidRequest(GoodsItemSearchByidListener listener) {
		this.listener = listener;
	}

	public void goodsItemSearchById(String itemId) {
		setMethodName("GoodsItemSearchByid");

		RestAPI restAPI = RestAPIBuilder.buildRetrofitService();
		JsonObject body = new JsonObject();
		// The item id is passed through as a string with no format check.
		body.addProperty("Id", itemId);

		request = new Request(headRequest, body);

		NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
			// The result check sits inside the listener check, so with a null listener even the
			// EventBus error post is skipped.
			if (listener != null) {
				if (answer.getRequestResult() == ClientError.NO_ERROR) {
					listener.onGoodsItemDetailsLoaded(answer);
				} else {
					EventBus.getDefault().post(new RequestErrorEvent(answer));
					listener.onGoodsItemDetailsError(answer.error);
				}
			}
		}, error -> {
			// checkError always runs on transport failure, before and apart from the listener
			// check.
			checkError(error);
			if (listener != null) {
				listener.onGoodsItemDetailsError(error.getMessage());
			}
		});
	}

	public interface GoodsItemSearchByidListener {
		void onGoodsItemDetailsLoaded(UtkonosAnswer answer);

		void onGoodsItemDetailsError(String errorMessage);
	}
}
