// Stand-in for the shop's backend server: login by SMS code, log out, site settings (see BackendServer).
package stubs.backend;

import static stubs.backend.BackendServer.ApiError;
import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** authCodeSend makes a code per phone, keeps it and prints it in the log (the SMS); authCodeTokenGet checks it
 *  and logs the session in as the phone's user, registering a new user for a new phone; userSessionDelete logs
 *  out; SiteSettingsGet answers the settings of auth.json. */
final class AuthArea implements Area {
    private final BackendServer server;
    private final JsonObject seed;
    /** The users by phone (11 digits, from 7), seeded with data.json's user. */
    final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> sentAt = new HashMap<>();
    private final Map<String, Integer> sends = new HashMap<>();

    AuthArea(BackendServer server) {
        this.server = server;
        seed = server.areaData("auth");
        JsonObject known = server.data.getAsJsonObject("user");
        users.put(known.get("Phone").getAsString(), known);
    }

    @Override
    public JsonObject call(String method, JsonObject b, BackendServer.Session s) {
        switch (method.toLowerCase()) {
            case "authcodesend":
                server.log("authCodeSend phone " + str(b, "phone"));
                return sendCode(phone(b));
            case "authcodetokenget": return token(phone(b), str(b, "code"), s);
            case "usersessiondelete":
                s.user = null;
                return new JsonObject();
            case "sitesettingsget": {
                String name = str(b, "SettingName");
                if (!seed.getAsJsonObject("siteSettings").has(name)) throw new ApiError("unknown setting " + name);
                return obj("SiteSettingsList", arr(obj("Value", seed.getAsJsonObject("siteSettings").get(name))));
            }
            default: return null;
        }
    }

    /** The phone as 11 digits from 7: the app sends "79001234567" (the first character of "+7..." dropped) or the
     *  field's 10 digits "9001234567". */
    static String phone(JsonObject b) {
        String digits = str(b, "phone").replaceAll("\\D", "");
        if (digits.length() == 10) digits = "7" + digits;
        if (digits.length() != 11 || !digits.startsWith("7")) throw new ApiError("Неверный номер телефона");
        return digits;
    }

    private JsonObject sendCode(String phone) {
        int timeout = seed.get("codeTimeout").getAsInt();
        long left = sentAt.containsKey(phone) ? timeout - (System.currentTimeMillis() - sentAt.get(phone)) / 1000 : 0;
        if (left > 0) throw new ApiError("Повторно отправить код можно через " + left + " с");
        int length = seed.get("codeLength").getAsInt();
        // the same codes for a phone in each run (its first, second... code), so that a start command can type them
        Random random = new Random(Long.parseLong(phone) * 31 + sends.merge(phone, 1, Integer::sum));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(random.nextInt(10));
        codes.put(phone, code.toString());
        sentAt.put(phone, System.currentTimeMillis());
        server.log("sms to +" + phone + ": code " + code);
        JsonObject out = new JsonObject();
        out.addProperty("sent", true);
        out.addProperty("timeout", timeout);
        return out;
    }

    private JsonObject token(String phone, String code, BackendServer.Session s) {
        if (!codes.containsKey(phone) || !codes.get(phone).equals(code)) throw new ApiError("Неверный код");
        codes.remove(phone);
        sentAt.remove(phone);
        s.user = users.computeIfAbsent(phone, p -> {
            JsonObject u = seed.getAsJsonObject("newUser").deepCopy();
            u.addProperty("Phone", p);
            server.log("new user +" + p);
            return u;
        });
        return obj("token", new com.google.gson.JsonPrimitive(server.renew(s)));
    }
}
