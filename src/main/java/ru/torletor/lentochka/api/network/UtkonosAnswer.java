/*
 * Wraps a parsed server reply. getRequestResult reads the head status, and for any status other
 * than success or pending, checkErrors copies the first ErrorList entry of the body into error and
 * clientError. getBody converts the raw body JSON into the requested class only when that status
 * check allows it. The result is recomputed on every call rather than cached.
 */
package ru.torletor.lentochka.api.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.torletor.lentochka.api.ClientError;

import timber.log.Timber;

public class UtkonosAnswer {

  public String error;

  @SerializedName("Head")
  private HeadResponse head;

  @SerializedName("Body")
  private JsonElement body;

  private ClientError clientError;

  public String getMethod() {
    // Falls back to "unknown", so monitoring gets a non-null method name even when the head or its
    // method is missing.
    return (head != null && head.method != null) ? head.method : "unknown";
  }

  public String getSession() {
    return head.sessionToken;
  }

  public String getServerName() {
    return head.serverName;
  }

  @SuppressWarnings("unchecked")
  public <T> T getBody(Class<T> classForCast) {
    // On success, a body that does not match the class is logged and yields null. On pending, the
    // parse is not wrapped, so a mismatch exception reaches the caller. Any other status yields
    // null.
    if (getRequestResult().equals(ClientError.NO_ERROR)) {
      if (classForCast.getName().equals(JSONObject.class.getName())) {
        return (T) body;
      }

      try {
        Gson gson = new Gson();
        return gson.fromJson(body, classForCast);
      } catch (IllegalStateException | JsonSyntaxException e) {
        Timber.e(e);
        return null; // body does not match the requested type
      }
    } else if (getRequestResult().equals(ClientError.PENDING)) {
      Gson gson = new Gson();
      return gson.fromJson(body, classForCast);
    }
    return null;
  }

  public ClientError getRequestResult() {
    // A missing status counts as success. Example: status "failure" with an ErrorList of
    // [{Code:"503"}] ends in TECHNICAL_WORK, while "pending" gives PENDING without reading the
    // body.
    if (head.status != null && !head.status.equals(HeadResponse.STATUS_SUCCESS)) {
      if (head.status.equals(HeadResponse.STATUS_PENDING)) {
        clientError = ClientError.PENDING;
      } else if (head.status.equals("failure")) {
        checkErrors();
      } else {
        checkErrors();
      }
    } else {
      clientError = ClientError.NO_ERROR;
    }

    return clientError;
  }

  /**
   * Разбирает ErrorList из тела ответа: первое описание сохраняется в error,
   * а по коду первой ошибки выставляется clientError.
   */
  public void checkErrors() {
    JsonObject errorsObject = ((JsonObject) body);
    JsonArray errorList = errorsObject.getAsJsonArray("ErrorList");
    List<Error> errors = new ArrayList<>();

    if (errorList != null) {
      for (int i = 0; i < errorList.size(); i++) {
        Gson gson = new Gson();
        errors.add(gson.fromJson(errorList.get(i), Error.class));
      }
    }

    // With no ErrorList entries, clientError keeps its earlier value, which is null on a fresh
    // object, so getRequestResult then returns null.
    if (!errors.isEmpty()) {
      // Это ошибка от сервера из ErrorList. В этом поле и содержится описание, показываемое
      // пользователю
      error = errors.get(0).Description;

      switch (errors.get(0).Code) {
        case "503":
          // Технические работы
          clientError = ClientError.TECHNICAL_WORK;
          break;
        case "102":
          // Внутренняя ошибка сервера
          clientError = ClientError.INTERNAL_SERVER_ERROR;
          break;
        default:
          clientError = ClientError.STATUS_ERROR;
          break;
      }

    }
  }

  private class Error {

    public String Message;
    public String Description;
    public String Class;
    public String Code;
    public String Type;
  }
}
