/*
 * Ends the user's session on the backend and resets local user state. delete sends the shared
 * header with a null body under userSessionDelete. On success, process replaces the application's
 * favourite categories, uncategorised favourite goods and main address list with empty instances,
 * and clears SettingsManager for the stored context. It then saves any session string in the
 * answer as the new token and hands the whole answer to the listener. A server error posts a
 * RequestErrorEvent and forwards the error text. A transport failure goes through checkError
 * before reaching the listener.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.FavoritesCategoriesList;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.UserAddressList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;
import ru.torletor.tools.ToolsModule;

public class UserSessionDeleteRequest extends BaseRequest {

    private UserSessionDeleteListener listener;
    /**
     * Kept because process needs it to reach SettingsManager once the answer arrives, after delete
     * has returned.
     */
    private Context mContext;

    public UserSessionDeleteRequest(UserSessionDeleteListener listener, Context context) {
        this.listener = listener;
        this.mContext = context;
    }

    public interface UserSessionDeleteListener {
        void onUserSessionDeleted(UtkonosAnswer answer);

        void onUserSessionDeleteError(String error);
    }

    public void delete() {
        setMethodName("userSessionDelete");

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        // With the default Gson used below, a null field is left out of the output rather than
        // written as null.
        request = new Request(headRequest, null);

        Gson gson = new Gson();
        String json = gson.toJson(request);

        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, json),
                this::process,
                error -> {
                    checkError(error);

                    if (listener != null) {
                        listener.onUserSessionDeleteError(error.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) { // User removed from session

                // Empty instances replace the old lists, so no data from the signed-out user stays
                // on the application object.
                UtkonosApplication.getApp().FavoritesCategoriesList = new FavoritesCategoriesList();
                UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList = new GoodsItemList();
                UtkonosApplication.getApp().MainUserAddressList = new UserAddressList();
                SettingsManager.getInstance(mContext).clear();

                // If the answer carries a session, it becomes the stored token for later requests;
                // a null or empty one leaves the old token in place.
                String session = answer.getSession();
                if (!TextUtils.isEmpty(session)) {
                    ToolsModule.INSTANCE.providePreferencesSecApi().setSessionToken(UtkonosApplication.getApp(), session );
                }

                if (listener != null) {
                    // The listener gets the raw answer rather than a parsed body, so it can read
                    // whatever else the server returned.
                    listener.onUserSessionDeleted(answer);
                }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));

            if (listener != null) {
                listener.onUserSessionDeleteError(answer.error);
            }
        }
    }
}
