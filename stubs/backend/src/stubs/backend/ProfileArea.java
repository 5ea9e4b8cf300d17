// Stand-in for the shop's backend server: the profile of the logged-in user (see BackendServer).
package stubs.backend;

import static stubs.backend.BackendServer.ApiError;
import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/** UserModify (name, surname, gender, birthday; a new e-mail waits in EmailChange until confirmed),
 *  EmailChangeCancel, UserAvatarModify/Delete (the uploaded picture kept by the user's phone and served under
 *  /avatars/, its URL the user's Avatar), PartnerVkusvillAttach/Detach, UserSettingsLookup/Modify, VipCertificateGet/Send and the
 *  app rating's feedback (SuggestAdd of TypeId 3). The user's own fields live in AuthArea's users (by phone);
 *  settings and sent certificates are kept here by the user's phone, seeded from profile.json. */
final class ProfileArea implements Area {
    private final BackendServer server;
    private final JsonObject seed;
    private final Map<String, JsonObject> settings = new HashMap<>();
    /** The sent certificate's id and e-mail, by the user's phone. */
    private final Map<String, String[]> sent = new HashMap<>();
    /** The uploaded avatar's bytes, by its path under /avatars/ (a new path for each upload). */
    private final Map<String, byte[]> avatars = new java.util.concurrent.ConcurrentHashMap<>();
    private int uploads;

    ProfileArea(BackendServer server) {
        this.server = server;
        seed = server.areaData("profile");
    }

    @Override
    public JsonObject call(String method, JsonObject b, BackendServer.Session s) {
        switch (method.toLowerCase()) {
            case "usermodify": return modify(user(s), b);
            case "emailchangecancel":
                user(s).addProperty("EmailChange", "");
                return new JsonObject();
            case "useravatarmodify": {
                if (server.upload == null || server.upload.length == 0) throw new ApiError("Нет файла аватара");
                avatars.keySet().removeIf(p -> p.startsWith("/avatars/" + str(user(s), "Phone") + "-"));
                String path = "/avatars/" + str(user(s), "Phone") + "-" + (++uploads) + ".jpg";
                avatars.put(path, server.upload);
                user(s).addProperty("Avatar", server.url() + path);
                return obj("UserList", arr(obj("Avatar", new com.google.gson.JsonPrimitive(server.url() + path))));
            }
            case "useravatardelete":
                avatars.keySet().removeIf(p -> p.startsWith("/avatars/" + str(user(s), "Phone") + "-"));
                user(s).addProperty("Avatar", "");
                return new JsonObject();
            case "partnervkusvillattach": return attach(user(s), str(b, "Identifier"));
            case "partnervkusvilldetach":
                if (user(s).getAsJsonArray("LoyaltyCardList").isEmpty()) throw new ApiError("Карта не привязана");
                user(s).add("LoyaltyCardList", new JsonArray());
                return new JsonObject();
            case "usersettingslookup": return obj("UserSettingsList", arr(settings(s).deepCopy()));
            case "usersettingsmodify": {
                JsonObject mine = settings(s);
                for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                    if (!mine.has(e.getKey()) || e.getKey().equals("Id")) continue;
                    if (!e.getValue().getAsString().matches("[01]")) throw new ApiError(e.getKey() + ": 0 или 1");
                    mine.add(e.getKey(), e.getValue());
                }
                return new JsonObject();
            }
            case "vipcertificateget": return obj("CertificateList", certificates(s));
            case "vipcertificatesend": return send(s, b);
            case "suggestadd": {
                if (!str(b, "TypeId").equals("3")) return null;
                if (str(b, "Message").trim().isEmpty()) throw new ApiError("Пустой отзыв");
                server.log("app feedback from " + str(b, "Phone") + ": " + str(b, "Message"));
                return new JsonObject();
            }
            default: return null;
        }
    }

    /** Serves an uploaded avatar (image/jpeg), or 404. */
    void avatar(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        byte[] bytes = avatars.get(ex.getRequestURI().getPath());
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (java.io.OutputStream os = ex.getResponseBody()) {
            if (bytes != null) os.write(bytes);
        }
    }

    /** The session's user, the very object that AuthArea keeps by phone. */
    private JsonObject user(BackendServer.Session s) {
        if (s.user == null) throw new ApiError("Необходима авторизация");
        return server.area(AuthArea.class).users.get(s.user.get("Phone").getAsString());
    }

    private JsonObject modify(JsonObject u, JsonObject b) {
        String birthday = str(b, "Birthday");
        if (!birthday.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            try {
                format.parse(birthday);
            } catch (ParseException e) {
                throw new ApiError("Неверная дата рождения: " + birthday);
            }
        }
        if (str(b, "Name").trim().isEmpty()) throw new ApiError("Укажите имя");
        u.addProperty("Name", str(b, "Name").trim());
        u.addProperty("Surname", str(b, "Surname").trim());
        u.addProperty("SexId", str(b, "SexId").isEmpty() ? 0 : Integer.parseInt(str(b, "SexId")));
        if (birthday.isEmpty()) u.add("BirthDate", com.google.gson.JsonNull.INSTANCE); else u.addProperty("BirthDate", birthday);
        String email = str(b, "Email").trim();
        // a new address waits for its confirmation; the confirmed one stays until then
        if (!email.isEmpty() && !email.equals(str(u, "Email")) && !email.equals(str(u, "EmailChange"))) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("Неверный e-mail");
            u.addProperty("EmailChange", email);
            server.log("mail to " + email + ": confirm the address");
        }
        return new JsonObject();
    }

    private JsonObject attach(JsonObject u, String identifier) {
        boolean known = false;
        for (JsonElement c : seed.getAsJsonArray("vkusvillCards")) known |= c.getAsString().equals(identifier);
        if (!known) throw new ApiError("Карта " + identifier + " не найдена");
        for (JsonObject other : server.area(AuthArea.class).users.values()) {
            for (JsonElement c : other.getAsJsonArray("LoyaltyCardList")) {
                if (other != u && str(c.getAsJsonObject(), "Identifier").equals(identifier)) throw new ApiError("Карта привязана к другому покупателю");
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("Id", "1");
        card.addProperty("ProgramId", "1");
        card.addProperty("ProgramName", "vkusvill");
        card.addProperty("Identifier", identifier);
        u.add("LoyaltyCardList", arr(card));
        return new JsonObject();
    }

    private JsonObject settings(BackendServer.Session s) {
        return settings.computeIfAbsent(str(user(s), "Phone"), p -> seed.getAsJsonObject("settings").deepCopy());
    }

    /** The seed certificates; the one the user sent is Selected, with its Sent count up by one. */
    private JsonArray certificates(BackendServer.Session s) {
        String[] mine = sent.get(str(user(s), "Phone"));
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("certificates")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            boolean selected = mine != null && mine[0].equals(str(c, "Id"));
            c.addProperty("Selected", selected);
            if (selected) c.addProperty("Sent", c.get("Sent").getAsInt() + 1);
            list.add(c);
        }
        return list;
    }

    private JsonObject send(BackendServer.Session s, JsonObject b) {
        String phone = str(user(s), "Phone");
        JsonObject found = null;
        for (JsonElement e : seed.getAsJsonArray("certificates")) {
            if (str(e.getAsJsonObject(), "Id").equals(str(b, "CertificateId"))) found = e.getAsJsonObject();
        }
        if (found == null || !str(found, "PromoactionId").equals(str(b, "PromoactionId"))) throw new ApiError("Сертификат не найден");
        if (found.get("ReadOnly").getAsBoolean()) throw new ApiError("Получение сертификата невозможно");
        if (sent.containsKey(phone)) throw new ApiError("Сертификат уже отправлен");
        if (!str(b, "Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("Неверный e-mail");
        sent.put(phone, new String[]{str(found, "Id"), str(b, "Email")});
        server.log("mail to " + str(b, "Email") + ": certificate " + str(found, "Title"));
        return new JsonObject();
    }
}
