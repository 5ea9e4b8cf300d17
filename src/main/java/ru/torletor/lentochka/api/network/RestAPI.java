/*
 * Retrofit interface to one REST endpoint. The operation is named by the JSON payload and, where
 * given, by the x-mob-method header, while x-mob-sgm carries the mobile segment. Every call is
 * declared to return an Observable of UtkonosAnswer.
 */
package ru.torletor.lentochka.api.network;

import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface RestAPI {
  @GET("/api/rest/?")
  Observable<UtkonosAnswer> get(@Header("x-mob-sgm") String segment, @Header("x-mob-method") String method, @Query("request") String json);

  @GET("/api/rest/?")
  Observable<UtkonosAnswer> get(@Query("request") String json);

  @Multipart
  @POST("/api/rest")
  Observable<UtkonosAnswer> post(@Header("x-mob-sgm") String segment, @Header("x-mob-method") String method, @Part("request") Request request);

  @Multipart
  @POST("/api/rest/?")
  Observable<UtkonosAnswer> upload(@Header("x-mob-sgm") String segment,
                                   @Header("x-mob-method") String method,
                                   @Part("request") RequestBody request,
                                   @Part("file\"; filename=\"pp.jpg\" ") RequestBody file);
}
