/*
 * Saves a user address on the server, creating or modifying it depending on whether the address
 * already has an id. add converts the FullAddress to a UserAddress and sends it wrapped as
 * {"UserAddress": ...} to "UserAddressAdd" or "UserAddressModify". A created address returns a
 * UserAddressList through onUserAddressAdded, while a modified one returns only the id read from
 * the answer through onUserAddressModified. Both paths share onUserAddressAddError. Server errors
 * are also posted as a RequestErrorEvent on the default EventBus, and transport failures pass
 * through checkError first.
 */
package ru.torletor.lentochka.api.requests;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.UserAddressList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;
import ru.torletor.tools.backend.pojo.UserAddress;

public class UserAddressAddRequest extends BaseRequest {

    public interface UserAddressAddListener {
        void onUserAddressAdded(UserAddressList userAddressList);
        void onUserAddressModified(String id);
        void onUserAddressAddError(String error);
    }

    private UserAddressAddListener listener;

    public UserAddressAddRequest(UserAddressAddListener listener) {
        this.listener = listener;
    }

    /**
     * TextUtils.isEmpty treats both null and an empty id as a new address. For example, a null id
     * sends UserAddressAdd, while id "42" sends UserAddressModify.
     */
    public void add(FullAddress address) {
        if (TextUtils.isEmpty(address.getId())) {
            addressAdd(address.getUserAddressFormat());
        } else {
            addressModify(address.getUserAddressFormat());
        }
    }

    private void addressAdd(UserAddress address) {
        setMethodName("UserAddressAdd");
        RestAPI api = RestAPIBuilder.buildRetrofitService();
        // The same wrapper class is used for add and modify, so both server methods receive an
        // identical body shape.
        request = new Request(headRequest, new AddressRequestBody(address));
        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new
                Gson().toJson(request)),
                answer -> {
                    if (answer.getRequestResult() == ClientError.NO_ERROR) {
                        UserAddressList userAddressList = answer.getBody(UserAddressList.class);
                        if (listener != null) {
                            listener.onUserAddressAdded(userAddressList);
                        }
                    } else {
                        EventBus.getDefault().post(new RequestErrorEvent(answer));
                        if (listener != null) listener.onUserAddressAddError(answer.error);
                    }
                },
                error -> {
                    checkError(error);
                    if (listener != null) listener.onUserAddressAddError(error.getLocalizedMessage());
                });
    }

    /**
     * This method is public, so callers holding a UserAddress can modify it directly without going
     * through add. The method name is set on the inherited state before sending.
     */
    public void addressModify(UserAddress address) {
        setMethodName("UserAddressModify");
        RestAPI api = RestAPIBuilder.buildRetrofitService();
        Request request = new Request(headRequest, new AddressRequestBody(address));
        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new
                Gson().toJson(request)),
                answer -> addressModifyProcess(answer),
                error -> {
                    checkError(error);
                    if (listener != null) listener.onUserAddressAddError(error.getLocalizedMessage());
                });
    }

    private void addressModifyProcess(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null) {
                // The body is parsed only when a listener exists, because its only use is the id
                // handed to onUserAddressModified.
                UserAddressModifyAnswer addressObject = answer.getBody(UserAddressModifyAnswer.class);
                listener.onUserAddressModified(addressObject.UserAddressId);
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) listener.onUserAddressAddError(answer.error);
        }
    }

    /**
     * Gson uses the field name as the JSON key, so renaming UserAddress would change the body the
     * server receives.
     */
    class AddressRequestBody {
        UserAddress UserAddress;

        public AddressRequestBody(UserAddress UserAddress) {
            this.UserAddress = UserAddress;
        }
    }

    /**
     * Gson fills UserAddressId from the answer key of the same name; if that key is missing, the
     * value stays null.
     */
    private class UserAddressModifyAnswer {
        public String UserAddressId;
    }
}
