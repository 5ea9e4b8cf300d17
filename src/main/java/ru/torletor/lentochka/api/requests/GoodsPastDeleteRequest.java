/*
 * Sends one GoodsPastDelete call for the given goods ids and reports only success or an error
 * message. The body holds the ids under "GoodsItemId" and goes with the inherited headRequest as a
 * JSON string through restAPI.get. Server errors are also posted as a RequestErrorEvent, and
 * transport failures go through checkError first.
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
 * Удаление ранее использованного товара с сервера
 */

public class GoodsPastDeleteRequest extends BaseRequest {
	private Context mContext;
	private GoodsPastDeleteListener listener;

	public GoodsPastDeleteRequest(GoodsPastDeleteListener listener, Context context) {
		this.listener = listener;
		mContext = context;
	}

	public void delete(String ids) {
		setMethodName("GoodsPastDelete");

		JsonObject body = new JsonObject();
		// The ids string is sent as one property without any splitting or checks, so its format is
		// whatever the caller passes.
		body.addProperty("GoodsItemId", ids);

		RestAPI restAPI = RestAPIBuilder.buildRetrofitService();
		request = new Request(headRequest, body);
		NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
			// Success carries no data; only the result code is checked.
			if (answer.getRequestResult() == ClientError.NO_ERROR) {

				if (listener != null) listener.onGoodsPastDeleteComplete();
			} else {
				// The event is posted before the listener check, so it goes out even without a
				// listener.
				EventBus.getDefault().post(new RequestErrorEvent(answer));
				if (listener != null) listener.onGoodsPastDeleteError(answer.error);
			}
		}, error -> {
			checkError(error);
			if (listener != null) listener.onGoodsPastDeleteError(error.getLocalizedMessage());
		});
	}

	public interface GoodsPastDeleteListener {
		void onGoodsPastDeleteComplete();
		void onGoodsPastDeleteError(String errorMessage);
	}
}
