/*
 * Asks the backend to send a VIP certificate to an email address. send puts CertificateId,
 * PromoactionId and Email into a JSON body, wraps it with the shared header and calls the
 * segment-and-method endpoint under VipCertificateSend. process reports success with a bare
 * callback, or posts a RequestErrorEvent and forwards the server's error text. Transport failures
 * go through checkError and then to the listener with the exception's localized message.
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

public class VipCertificateSendRequest extends BaseRequest {

    public VipCertificateSendRequest(VipCertificateSendListener listener) {
        this.listener = listener;
    }

    /**
     * May be null; every callback checks it.
     */
    private VipCertificateSendListener listener;

    public interface VipCertificateSendListener {
        void onVipCertificateSendComplete();

        void onVipCertificateSendError(String error);
    }

    public void send(String certificateId, String promoactionId, String email) {
        setMethodName("VipCertificateSend");

        JsonObject body = new JsonObject();
        body.addProperty("CertificateId", certificateId);
        body.addProperty("PromoactionId", promoactionId);
        // All three values are strings sent as given; a null argument becomes JSON null for its
        // key, so email null gives "Email":null.
        body.addProperty("Email", email);

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        request = new Request(headRequest, body);

        Gson gson = new Gson();
        String json = gson.toJson(request);

        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, json),
                this::process,
                error -> {
                    checkError(error);

                    if (listener != null) {
                        listener.onVipCertificateSendError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * No body is read on success; the listener is only told the send was accepted.
     */
    void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {

            if (listener != null) {
                listener.onVipCertificateSendComplete();
            }
        } else {
            // The event goes out before the listener is called, so bus subscribers see the failure
            // first.
            EventBus.getDefault().post(new RequestErrorEvent(answer));

            if (listener != null) {
                listener.onVipCertificateSendError(answer.error);
            }
        }
    }
}
