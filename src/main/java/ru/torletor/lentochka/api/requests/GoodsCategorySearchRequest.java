/*
 * Runs the GoodsCategorySearch call in three forms and hands the parsed category list to a
 * listener. searchSpecial, search and getByParent each record an id in CategoryId, build a
 * GoodsCategory body, serialize it with the inherited headRequest into a JSON string, and send it
 * asynchronously. process then checks the session and result. Unless the id is -1, it lifts the
 * entry matching that id out of the list into body.parent. CategoryId is one shared field read
 * when the answer arrives, so a second call on the same instance before the first answers makes
 * both answers use the second id.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.GoodsCategoryList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class GoodsCategorySearchRequest extends BaseRequest {
    /**
     * May be null; every callback site checks it, so without a listener results and errors are
     * dropped, except the EventBus post in process.
     */
    private GoodsCategorySearchListener listener;
    /**
     * Holds the last id passed to search(int) and starts at 0. process() reads it to pick the
     * parent item; searchSpecial and getByParent set it back to 0.
     */
    private int CategoryId;

    /**
     * Request body turned into JSON by Gson, which leaves out null fields, so each constructor
     * decides which of Deep, Id and ParentId are sent; CatalogueTypeId, an int, is always sent, as
     * 0 unless set.
     */
    public class GoodsCategory {
        public int CatalogueTypeId;
        public String Deep;
        public String Id;

        public String ParentId;

        public Return Return;

        /**
         * Nested flag object sent under "Return"; every GoodsCategory constructor creates it with
         * all three flags false.
         */
        public class Return {
            public boolean Youknow;
            public boolean Havetime;
            public boolean Redirects;

            public Return(boolean Youknow, boolean Havetime, boolean Redirects) {
                this.Youknow = Youknow;
                this.Havetime = Havetime;
                this.Redirects = Redirects;
            }
        }

        public GoodsCategory(String Deep, String Id) {
            this.Deep = Deep;
            this.Id = Id;

            Return = new Return(false, false, false);
        }
        public GoodsCategory(String parent_id) {
            this.ParentId = parent_id;

            Return = new Return(false, false, false);
        }
        public GoodsCategory() {
            Return = new Return(false, false, false);
        }
    }

    public GoodsCategorySearchRequest(GoodsCategorySearchListener listener, Context context) {
        this.listener = listener;
    }

    public GoodsCategorySearchRequest(GoodsCategorySearchListener listener) {
        this.listener = listener;
    }

    /***
     * Поиск специальных категорий (CatalogueTypeId = 6)
     */
    public void searchSpecial() {
        setMethodName("GoodsCategorySearch");
        CategoryId = 0;

        // Built field by field because no constructor takes a catalogue type; Id "0" matches the
        // CategoryId of 0 set above, so process moves an entry with Id 0 into body.parent.
        GoodsCategory fist_category = new GoodsCategory();
        fist_category.CatalogueTypeId = 6;
        fist_category.Deep = "2";
        fist_category.Id = "0";

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, fist_category);

        // The JSON text goes to restAPI.get as a parameter; success runs process, and failure runs
        // checkError before the listener is told.
        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), this::process, error -> {
            checkError(error);
            if (listener != null) listener.onGoodsCategorySearchError(error.getLocalizedMessage());
        });
    }
    /**
     * сформировать список всех категорий с соответствующим уровнем вложенности
     */
    public void search() {
        search(0);
    }

    public void search(int categoryId) {
        setMethodName("GoodsCategorySearch");
        CategoryId = categoryId;

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();
        // -1 sends a body with only CatalogueTypeId 0 and Return, and makes process skip the
        // parent step.
        if (categoryId == -1) {
            request = new Request(headRequest, new GoodsCategory());
        } else {
            // For example search(15) sends Deep "3" and Id "15", and process later lifts the entry
            // with Id 15 into body.parent; search() sends Id "0".
            request = new Request(headRequest, new GoodsCategory("3", String.valueOf(CategoryId)));
        }

        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), this::process, error -> {
            // Unlike searchSpecial, this failure path does not call checkError.
            if (listener != null) listener.onGoodsCategorySearchError(error.getLocalizedMessage());
        });
    }

    /**
     * получить подкатегории указанной родительской категории
     */
    public void getByParent(String parent_id) {
        setMethodName("GoodsCategorySearch");
        CategoryId = 0;

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();
        // Sends only ParentId and Return; CategoryId was set to 0 above, so an entry with Id 0 in
        // the answer would still be taken as parent.
        request = new Request(headRequest, new GoodsCategory(parent_id));

        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), this::process, error -> {
            if (listener != null) listener.onGoodsCategorySearchError(error.getLocalizedMessage());
        });
    }

    /**
     * Shared success handler for all three search forms; it runs checkSession on every answer
     * before the result code is looked at.
     */
    void process(UtkonosAnswer answer) {
        checkSession(answer);
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            GoodsCategoryList body = answer.getBody(GoodsCategoryList.class);
            if (CategoryId != -1) { // выделяем запрошенную категорию как родительскую
                // Removal goes through the iterator so the list can shrink during the walk without
                // a ConcurrentModificationException.
                Iterator<GoodsCategoryList.GoodsCategory> itr = body.GoodsCategoryList.iterator();
                while (itr.hasNext()) {
                    GoodsCategoryList.GoodsCategory c = itr.next();
                    if (c.Id == CategoryId) {
                        // The loop does not stop at a match, so with duplicate ids every match is
                        // removed and body.parent ends up as a clone of the last one.
                        body.parent = c.deepClone();

                        itr.remove();
                    }
                }
            }

            if (listener != null) listener.onGoodsCategoryLoaded(body);
        } else {
            // The error is posted on the EventBus even when no listener is set, then the listener
            // gets the server's error text.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null)
                listener.onGoodsCategorySearchError(answer.error);
        }
    }

    public interface GoodsCategorySearchListener {
        void onGoodsCategoryLoaded(GoodsCategoryList categoryList);

        void onGoodsCategorySearchError(String errorMessage);
    }
}
