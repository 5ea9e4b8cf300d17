// Stand-in for the shop's backend server: the push tokens of devices (see BackendServer).
package stubs.backend;

import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/** PushTokenSave, PushTokenCheck and PushTokenDelete: one token of Type 1 (Firebase) per device, that is per
 *  session, kept until the device deletes it or saves another. */
final class PushArea implements Area {
    private final Map<BackendServer.Session, String> tokens = new HashMap<>();

    PushArea(BackendServer server) {
    }

    @Override
    public JsonObject call(String method, JsonObject b, BackendServer.Session s) {
        switch (method.toLowerCase()) {
            case "pushtokensave":
                tokens.put(s, token(b));
                return new JsonObject();
            case "pushtokencheck":
                type(b);
                return obj("Token", new JsonPrimitive(tokens.getOrDefault(s, "")));
            case "pushtokendelete":
                if (!token(b).equals(tokens.get(s))) throw new BackendServer.ApiError("unknown push token");
                tokens.remove(s);
                return new JsonObject();
            default:
                return null;
        }
    }

    private static String token(JsonObject b) {
        type(b);
        String token = str(b, "Token");
        if (token.isEmpty()) throw new BackendServer.ApiError("Token required");
        return token;
    }

    private static void type(JsonObject b) {
        if (!str(b, "Type").equals("1")) throw new BackendServer.ApiError("unknown push token type " + str(b, "Type"));
    }
}
