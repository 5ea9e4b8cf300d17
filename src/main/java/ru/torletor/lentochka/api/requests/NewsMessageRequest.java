/*
 * Fetches news through the NewsMessageSearch method, either the full list or a single message by
 * id, and returns the parsed NewsMessageList. get builds an "Id" body plus a "Return" object
 * listing the fields wanted, joins it with the inherited headRequest and sends it as a JSON
 * string. Server errors are posted on the EventBus and passed to the listener.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.NewsMessageList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

/**
 * Запрос на получение новостей
 */
public class NewsMessageRequest extends BaseRequest {
	private NewsMessageListener listener;

	public NewsMessageRequest(NewsMessageListener listener, Context context) {
		this.listener = listener;
	}

	/**
	 * The no-argument form asks for the list by sending an empty Id, which also turns on the Plain
	 * field below.
	 */
	public void get() {
		get("");
	}

	public void get(String messager_id) {
		setMethodName("NewsMessageSearch");

		JsonObject body = new JsonObject();
		// The id is sent as-is; an empty string means no single message is wanted.
		body.addProperty("Id", messager_id);
		// тело ответа
		JsonObject jReturn = new JsonObject();
		// Each requested field uses its own name as the value in the Return object.
		jReturn.addProperty("Text", "Text");
		jReturn.addProperty("Short", "Short");
		// TextUtils.isEmpty is true for null and for "", so Plain is added only for list requests
		// and left out when a single message is asked for by id.
		if (TextUtils.isEmpty(messager_id))
			jReturn.addProperty("Plain", "Plain");
		body.add("Return", jReturn);


		RestAPI restAPI = RestAPIBuilder.buildRetrofitService();
		request = new Request(headRequest, body);
		NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
			if (answer.getRequestResult() == ClientError.NO_ERROR) {
				// The body is parsed only when a listener is there to take it.
				if (listener != null) {
					NewsMessageList body1 = answer.getBody(NewsMessageList.class);
					listener.onNewsMessageLoaded(body1);
				}
			} else {
				// The event is posted before the listener check, so it goes out even without a
				// listener.
				EventBus.getDefault().post(new RequestErrorEvent(answer));
				if (listener != null) listener.onNewsMessageError(answer.error);
			}
		}, error -> {
			checkError(error);
			if (listener != null)
				listener.onNewsMessageError(error.getLocalizedMessage());
		});
	}

	public interface NewsMessageListener {
		void onNewsMessageLoaded(NewsMessageList newsList);

		void onNewsMessageError(String errorMessage);
	}
}
