/*
 * Fetches the list of VIP certificates. get sends the shared header with a null body under
 * VipCertificateGet through the segment-and-method endpoint. process parses a successful answer's
 * body as a CertificateList and hands it to the listener. Otherwise it posts a RequestErrorEvent
 * and forwards the error text. Transport failures go through checkError and then reach the
 * listener with the exception's localized message.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.CertificateList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class VipCertificateGetRequest extends BaseRequest {

    public VipCertificateGetRequest(VipCertificateGetListener listener) {
        this.listener = listener;
    }

    /**
     * May be null; every callback checks it.
     */
    private VipCertificateGetListener listener;

    public interface VipCertificateGetListener {
        void onVipCertificateGetComplete(CertificateList result);

        void onVipCertificateGetError(String error);
    }

    public void get() {
        setMethodName("VipCertificateGet");

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        // Null body, unlike the empty object the lookup requests send; with the default Gson
        // below, a null field is omitted rather than written as null.
        request = new Request(headRequest, null);

        Gson gson = new Gson();
        String json = gson.toJson(request);

        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, json),
                this::process,
                error -> {
                    checkError(error);

                    if (listener != null) {
                        listener.onVipCertificateGetError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Package-private, so code in this package can pass an answer in without a network call.
     */
    void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            // The cast holds only if getBody returns an instance of the class it is given.
            CertificateList certificateList = (CertificateList) answer.getBody(CertificateList.class);

            if (listener != null) {
                listener.onVipCertificateGetComplete(certificateList);
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));

            if (listener != null) {
                listener.onVipCertificateGetError(answer.error);
            }
        }
    }
}
