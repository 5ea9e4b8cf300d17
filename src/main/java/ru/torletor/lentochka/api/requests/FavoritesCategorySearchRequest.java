/*
 * Loads the user's favorites from the FavoriteCategorySearch endpoint, stores them in shared lists
 * on the application object, and reports them through FavoriteCategorySearchListener. search()
 * records the filter, sorting, category and isMain flag, and sendRequest() then passes the answer
 * to processMainCategory or to processFavoriteItemList. The main path makes a second
 * FavoriteCategorySearch call for the main category and then runs a goods search for the
 * uncategorized items. The other path runs a goods search for the category's favorites. Both goods
 * searches copy AlternativesGoodsIds from the favorites answer onto the fuller goods records
 * before the listener sees them, while searchFavoriteItemList() is a separate one-shot call that
 * only refreshes the shared favorite item list.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.FavoriteItemList;
import ru.torletor.lentochka.api.body.FavoritesCategoriesList;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.request.GoodsItemSearch;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;
import ru.torletor.lentochka.view.SortingState;

public class FavoritesCategorySearchRequest extends BaseRequest {

  /**
   * The two-argument completion carries goods for a category or for uncategorized favorites; the
   * one-argument form comes only from searchFavoriteItemList.
   */
  public interface FavoriteCategorySearchListener {

    void onFavoriteCategorySearchCompleted(GoodsItemList goodsItemList, boolean newList);

    void onFavoriteCategorySearchCompleted(FavoriteItemList goodsItemList);

    void onFavoriteCategorySearchError(String error);
  }

  /**
   * Category id, filter and sorting are saved by search() so the goods search built after one or
   * two network round trips can still use them.
   */
  private int categoryId = 0;

  /**
   * Goods from the main category answer, kept so their AlternativesGoodsIds can be copied onto the
   * goods search results, matched by Id.
   */
  private ArrayList<GoodsItem> goodsItemsWitoutCategory = new ArrayList<>();

  /**
   * Same role for the goods of a non-main category answer, filled in processFavoriteItemList.
   */
  private ArrayList<GoodsItem> goodsItemsInCategory = new ArrayList<>();

  private String filter;

  /**
   * Chooses which handler sendRequest uses for the answer.
   */
  private boolean isMain;
  private SortingState sortingState;

  /**
   * Handles the goods search for uncategorized favorites and replaces the shared
   * FavoriteGoodsItemNoCategoryList with its results.
   */
  private GoodsItemSearchRequest.GoodsItemSearchListener goodsWithoutCategorySearchListener =
      new GoodsItemSearchRequest.GoodsItemSearchListener() {
        @Override public void onGoodsItemLoaded(GoodsItemList goodsItemList, int count) {
          // Both shared lists are cleared before the copy so they hold only this result and no
          // items from an earlier load.
          UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsItemList.clear();
          UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsCategoryList.clear();

          // Nested match by Id: every source item is checked for each result, so with duplicate
          // Ids the last matching source item's alternatives win, and results with no match keep
          // their own value.
          for (GoodsItem resultItem : goodsItemList.GoodsItemList) {
            for (GoodsItem sourceItem : goodsItemsWitoutCategory) {
              if (resultItem.Id.equals(sourceItem.Id)) {
                resultItem.AlternativesGoodsIds = sourceItem.AlternativesGoodsIds;
              }
            }
          }

          UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsItemList.addAll(
              goodsItemList.GoodsItemList);
          UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsCategoryList.addAll(
              goodsItemList.GoodsCategoryList);
          if (listener != null) {

            listener.onFavoriteCategorySearchCompleted(goodsItemList, isNewList);
          }
        }

        @Override public void onGoodsItemSearchError(String message) {
          if (listener != null)
            listener.onFavoriteCategorySearchError(message);
        }
      };

  /**
   * Handles the goods search for a non-main category; unlike the other listener it touches no
   * shared application list.
   */
  private GoodsItemSearchRequest.GoodsItemSearchListener goodsCategorySearchListener =
      new GoodsItemSearchRequest.GoodsItemSearchListener() {
        @Override public void onGoodsItemLoaded(GoodsItemList goodsItemList, int count) {

          for (GoodsItem resultItem : goodsItemList.GoodsItemList) {
            for (GoodsItem sourceItem : goodsItemsInCategory) {
              if (resultItem.Id.equals(sourceItem.Id)) {
                resultItem.AlternativesGoodsIds = sourceItem.AlternativesGoodsIds;
              }
            }
          }
          if (listener != null)
            listener.onFavoriteCategorySearchCompleted(goodsItemList, isNewList);
        }

        @Override public void onGoodsItemSearchError(String message) {
          if (listener != null)
            listener.onFavoriteCategorySearchError(message);
        }
      };
  private FavoriteCategorySearchListener listener;
  private Context mContext;
  /**
   * Passed unchanged to every two-argument completion; call setNewList before a search for it to
   * take effect.
   */
  private boolean isNewList;

  public void setNewList(boolean isNewList) {
    this.isNewList = isNewList;
  }

  public FavoritesCategorySearchRequest(FavoriteCategorySearchListener listener) {
    this.listener = listener;
    isNewList = false;
  }

  public FavoritesCategorySearchRequest(FavoriteCategorySearchListener listener, Context context) {
    this.listener = listener;
    this.mContext = context;
    isNewList = false;
  }

  /**
   * Requests favorites one level deep with FavoriteItem and GoodsItem returned, and on success
   * replaces the shared favorite item list. When the answer is not NO_ERROR, or the list is empty,
   * no callback fires and the shared list keeps its old contents.
   */
  public void searchFavoriteItemList() {
    setMethodName("FavoriteCategorySearch");

    JsonObject jsonElement = new JsonObject();
    jsonElement.addProperty("Deep", 1);

    JsonObject returnObject = new JsonObject();
    returnObject.addProperty("FavoriteItem", "true");
    returnObject.addProperty("GoodsItem", "true");

    jsonElement.add("Return", returnObject);

    request = new Request(headRequest, jsonElement);

    Gson gson = new Gson();

    RestAPI restApiService = RestAPIBuilder.buildRetrofitService();

    NetworkRequest.performAsyncRequest(
        restApiService.get(AppUtils.getMobileSegment(), methodName, gson.toJson(request)),
        (response) -> {

          if (response.getRequestResult() == ClientError.NO_ERROR) {
            FavoriteItemList favoriteItemList = (FavoriteItemList) response.getBody(FavoriteItemList.class);

            if (!favoriteItemList.FavoriteItemList.isEmpty()) {
              UtkonosApplication.getApp().favoriteItemList.FavoriteItemList.clear();
              UtkonosApplication.getApp().favoriteItemList.FavoriteItemList.addAll(favoriteItemList.FavoriteItemList);

              listener.onFavoriteCategorySearchCompleted(favoriteItemList);
            }
          }
        }, error -> {
          checkError(error);

          if (listener != null) listener.onFavoriteCategorySearchError(error.getLocalizedMessage());
        });
  }

  /**
   * The request is built from string values in params (Deep, Id, ParentId, FavoriteItem,
   * GoodsItem); a missing key yields null from getString, which Gson's addProperty writes as JSON
   * null. The filter falls back to an empty string when the bundle has no filter key.
   */
  public void search(Bundle params, boolean isMain, SortingState state, int categoryId) {
    setMethodName("FavoriteCategorySearch");
    this.filter = "";
    if (params.containsKey("filter")) {
      filter = params.getString("filter");
    }
    this.isMain = isMain;
    this.sortingState = state;
    this.categoryId = categoryId;

    JsonObject jsonElement = new JsonObject();
    jsonElement.addProperty("Deep", params.getString("Deep"));
    jsonElement.addProperty("Id", params.getString("Id"));
    jsonElement.addProperty("ParentId", params.getString("ParentId"));

    JsonObject returnObject = new JsonObject();
    returnObject.addProperty("FavoriteItem", params.getString("FavoriteItem"));
    returnObject.addProperty("GoodsItem", params.getString("GoodsItem"));

    jsonElement.add("Return", returnObject);

    request = new Request(headRequest, jsonElement);

    sendRequest(request);
  }

  /**
   * A new Retrofit service is built for each call. Transport failures go through checkError and
   * then to the listener, while server-level errors are handled inside the two process methods.
   */
  private void sendRequest(Request request) {

    NetworkRequest.performAsyncRequest(
        RestAPIBuilder.buildRetrofitService()
            .get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
        (answer) -> {
          if (isMain) {
            processMainCategory(answer);
          } else {
            processFavoriteItemList(answer);
          }
        }, (e) -> {
          checkError(e);
          if (listener != null)
            listener.onFavoriteCategorySearchError(e.getLocalizedMessage());
        });
  }

  /**
   * Both getBody calls parse the same answer, once as a category list and once as a favorite item
   * list. The shared favorite item list is replaced even when it comes back empty, unlike in
   * processFavoriteItemList.
   */
  private void processMainCategory(UtkonosAnswer answer) {
    if (answer.getRequestResult() == ClientError.NO_ERROR) {
      FavoritesCategoriesList favoritesCategoriesList =
          (FavoritesCategoriesList) answer.getBody(FavoritesCategoriesList.class);
      FavoriteItemList favoriteItemList =
          (FavoriteItemList) answer.getBody(FavoriteItemList.class);

      UtkonosApplication.getApp().favoriteItemList.FavoriteItemList.clear();
      UtkonosApplication.getApp().favoriteItemList.FavoriteItemList.addAll(
          favoriteItemList.FavoriteItemList);

      // When no category comes back, MainFavoriteCategory keeps whatever value it already had, and
      // that value's Id is used for the next request.
      if (!favoritesCategoriesList.FavoriteCategoryList.isEmpty()) {
        UtkonosApplication.getApp().MainFavoriteCategory =
            favoritesCategoriesList.FavoriteCategoryList.get(0);
      }

      setMethodName("FavoriteCategorySearch");

      // The second request asks for the main category one level deep under ParentId 0, with goods
      // requested ("1") and an empty FavoriteItem flag.
      JsonObject jsonElement = new JsonObject();
      jsonElement.addProperty("Deep", 1);
      jsonElement.addProperty("Id", UtkonosApplication.getApp().MainFavoriteCategory.Id);
      jsonElement.addProperty("ParentId", 0);

      JsonObject returnObject = new JsonObject();
      returnObject.addProperty("FavoriteItem", "");
      returnObject.addProperty("GoodsItem", "1");

      jsonElement.add("Return", returnObject);

      RestAPI restApiService = RestAPIBuilder.buildRetrofitService();
      this.request = new Request(headRequest, jsonElement);

      // The first answer's category list is passed along so its GoodsItemList can drive the
      // uncategorized goods search. This error path notifies the listener without calling
      // checkError.
      NetworkRequest.performAsyncRequest(
          restApiService.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
          (response) -> processFavoriteCategoryList(response, favoritesCategoriesList), (error) -> {
            if (listener != null)
              listener.onFavoriteCategorySearchError(error.getLocalizedMessage());
          });
    } else {
      // On a server-level failure an app-wide RequestErrorEvent is posted before the listener is
      // told.
      EventBus.getDefault()
          .post(
              new RequestErrorEvent(answer));
      if (listener != null) {
        listener.onFavoriteCategorySearchError(answer.error);
      }
    }
  }

  /**
   * Merges the two answers: the second supplies the category list and the first supplies the
   * uncategorized goods.
   */
  private void processFavoriteCategoryList(UtkonosAnswer response,
      FavoritesCategoriesList favoritesCategoriesList) {
    FavoritesCategoriesList favoritesCategoriesListFavorite =
        (FavoritesCategoriesList) response.getBody(FavoritesCategoriesList.class);

    if (!favoritesCategoriesListFavorite.FavoriteCategoryList.isEmpty()) {
      // The first category of the second answer is dropped before the rest replace the shared
      // FavoritesCategoriesList; when that answer is empty the shared list is left as it was.
      favoritesCategoriesListFavorite.FavoriteCategoryList.remove(0);

      UtkonosApplication.getApp().FavoritesCategoriesList.FavoriteCategoryList.clear();
      UtkonosApplication.getApp().FavoritesCategoriesList.FavoriteCategoryList.addAll(
          favoritesCategoriesListFavorite.FavoriteCategoryList);
    }

    if (!favoritesCategoriesList.GoodsItemList.isEmpty()) {
      goodsItemsWitoutCategory.clear();
      goodsItemsWitoutCategory.addAll(favoritesCategoriesList.GoodsItemList);
      // The id list comes from the list's toString with spaces and brackets stripped, so it
      // depends on each GoodsItem's toString; a list printing as "[12, 34]" becomes "12,34".
      String goods = favoritesCategoriesList.GoodsItemList.toString();
      goods = goods.replace(" ", "");
      goods = goods.replace("[", "");
      goods = goods.replace("]", "");

      // Count and offset are 0 and stock is ignored; sorting, category and filter are the values
      // saved by search().
      GoodsItemSearch searchRequest = GoodsItemSearch.newBuilder()
          .forIds(goods)
          .withReturn(GoodsItemSearch.Return.newBuilder().withDescription(true).withGoodsCategoryList(true).withUrl(true).build())
          .withCount(0)
          .withOffset(0)
          .withIgnoreStock(true)
          .withSortingState(sortingState)
          .withGoodsCategoryId(categoryId)
          .withFilter(filter)
          .build();
      GoodsItemSearchRequest search = new GoodsItemSearchRequest(goodsWithoutCategorySearchListener);
      search.get(searchRequest);
    } else {
      // With no goods, both shared lists are cleared, and an empty list is reported.
      UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsItemList.clear();
      UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsCategoryList.clear();

      if (listener != null)
        listener.onFavoriteCategorySearchCompleted(new GoodsItemList(), isNewList);
    }
  }

  /**
   * On success with favorites, the shared favorite list is replaced and a goods search runs for
   * them. An empty favorites list reports an empty GoodsItemList and leaves the shared list
   * untouched.
   */
  private void processFavoriteItemList(UtkonosAnswer answer) {
    if (answer.getRequestResult() != ClientError.NO_ERROR) {
      EventBus.getDefault().post(new RequestErrorEvent(answer));
      if (listener != null)
        listener.onFavoriteCategorySearchError(answer.error);
      return;
    }

    FavoriteItemList favoriteItemList =
        (FavoriteItemList) answer.getBody(FavoriteItemList.class);

    if (!favoriteItemList.FavoriteItemList.isEmpty()) {
      UtkonosApplication.getApp().favoriteItemList.FavoriteItemList.clear();
      UtkonosApplication.getApp().favoriteItemList.FavoriteItemList.addAll(
          favoriteItemList.FavoriteItemList);

      goodsItemsInCategory.clear();
      // The category's goods are kept for copying alternatives, while the ids to search come from
      // the FavoriteItemList below.
      goodsItemsInCategory.addAll(favoriteItemList.GoodsItemList);

      String goods = favoriteItemList.FavoriteItemList.toString();
      goods = goods.replace(" ", "");
      goods = goods.replace("[", "");
      goods = goods.replace("]", "");

      GoodsItemSearch searchRequest = GoodsItemSearch.newBuilder()
          .forIds(goods)
          .withReturn(GoodsItemSearch.Return.newBuilder().withDescription(true).withGoodsCategoryList(true).withUrl(true).build())
          .withCount(0)
          .withOffset(0)
          .withIgnoreStock(true)
          .withSortingState(sortingState)
          .withGoodsCategoryId(categoryId)
          .withFilter(filter)
          .build();
      GoodsItemSearchRequest search = new GoodsItemSearchRequest(goodsCategorySearchListener);
      search.get(searchRequest);
    } else {
      if (listener != null)
        listener.onFavoriteCategorySearchCompleted(new GoodsItemList(), isNewList);
    }
  }
}
