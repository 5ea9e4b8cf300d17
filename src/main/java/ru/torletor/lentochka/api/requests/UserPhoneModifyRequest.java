/*
 * Changes the user's phone number in two server calls. modify asks for a confirmation code for the
 * given phone under PhoneConfirmRequestAdd and reports success through onUserPhoneCodeSend.
 * confirm then sends the phone together with the received code under UserPhoneModify and reports
 * onUserPhoneModified. The phone is not stored between the two calls, so confirm needs it passed
 * again. Both steps share one listener and send every failure to onUserPhoneModifyError. Only the
 * first step posts a RequestErrorEvent or calls checkError.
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

public class UserPhoneModifyRequest extends BaseRequest {

    public UserPhoneModifyRequest(UserPhoneModifyListener listener) {
        this.listener = listener;
    }

    /**
     * May be null; every callback checks it, and one listener serves both steps.
     */
    private UserPhoneModifyListener listener;

    public interface UserPhoneModifyListener {
        void onUserPhoneCodeSend();

        void onUserPhoneModified();

        void onUserPhoneModifyError(String error);
    }

    public void modify(String phone) {
        // First step: the method name here requests a code and differs from the one set in
        // confirm.
        setMethodName("PhoneConfirmRequestAdd");

        JsonObject body = new JsonObject();
        body.addProperty("Phone", phone);

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);

        Gson gson = new Gson();
        String json = gson.toJson(request);

        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, json),
                this::processConfirm,
                error -> {
                    checkError(error);

                    if (listener != null) {
                        listener.onUserPhoneModifyError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Second step, meant to follow a successful onUserPhoneCodeSend. The code string is sent as
     * received, for example "ConfirmCode":"1234".
     */
    public void confirm(String phone, String code) {
        setMethodName("UserPhoneModify");

        JsonObject body = new JsonObject();
        body.addProperty("Phone", phone);
        body.addProperty("ConfirmCode", code);

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);

        Gson gson = new Gson();
        String json = gson.toJson(request);

        // A transport failure in this step goes straight to the listener without passing through
        // checkError.
        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, json),
                this::processCode,
                error -> {
                    if (listener != null) {
                        listener.onUserPhoneModifyError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Success here means only that a code was requested; the phone itself has not changed yet.
     */
    private void processConfirm(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {

            if (listener != null) {
                listener.onUserPhoneCodeSend();
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));

            if (listener != null) {
                listener.onUserPhoneModifyError(answer.error);
            }
        }
    }

    /**
     * Handles the confirmation answer. A server error reaches the listener only, with no error
     * event posted, unlike processConfirm.
     */
    private void processCode(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {

            if (listener != null) {
                listener.onUserPhoneModified();
            }
        } else {
            if (listener != null) {
                listener.onUserPhoneModifyError(answer.error);
            }
        }
    }
}
