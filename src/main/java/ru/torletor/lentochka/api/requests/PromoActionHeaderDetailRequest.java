/*
 * Fetches the full details of a single promo action for its header view by calling the server's
 * PromoactionSearch method. get builds a PromoactionSearch body from the action id, puts it with
 * the inherited headRequest into the shared request field and sends the Gson-serialized request
 * asynchronously. process parses a successful answer as a PromoactionList and passes the whole
 * list to an optional listener. Server-side errors are posted to the default EventBus and reported
 * to the listener. Transport failures run checkError before the listener receives the localized
 * message.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.PromoactionList;
import ru.torletor.lentochka.api.body.request.PromoactionSearch;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class PromoActionHeaderDetailRequest extends BaseRequest {

    private PromoActionHeaderDetailListener listener;


    public PromoActionHeaderDetailRequest(PromoActionHeaderDetailListener listener) {
        this.listener = listener;
    }


    public void get(String promoactionId) {
        // The remote method is the general PromoactionSearch; this class narrows it to one id.
        setMethodName("PromoactionSearch");

        // The search object gets the id and four flags, all set to true; no other filters are
        // passed.
        PromoactionSearch promoactionSearch = new PromoactionSearch(promoactionId, true, true, true, true);

        RestAPI utkonosAPI = RestAPIBuilder.buildRetrofitService();
        // A typed body object is used here instead of a JsonObject, so Gson serializes its fields
        // directly.
        request = new Request(headRequest, promoactionSearch);

        NetworkRequest.performAsyncRequest(utkonosAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                this::process,
                (throwable) -> {
                    checkError(throwable);
                    if (listener != null) {
                        listener.onPromoActionHeaderDetailError(throwable.getLocalizedMessage());
                    }
                });

    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            // The result is a list type even though one id was requested; the listener receives it
            // unchanged, without unwrapping.
            PromoactionList promoactionList = (PromoactionList) answer.getBody(PromoactionList.class);
            if (listener != null) {
                listener.onPromoActionHeaderDetailComplete(promoactionList);
            }
        } else {
            // Posted before the listener callback, so subscribers see the error even when the
            // listener is null.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onPromoActionHeaderDetailError(answer.error);
            }
        }
    }

    public interface PromoActionHeaderDetailListener {
        void onPromoActionHeaderDetailComplete(PromoactionList promoactionList);

        void onPromoActionHeaderDetailError(String error);
    }
}
