// Stand-in for the shop's backend server: changing and deleting saved delivery addresses (see BackendServer).
package stubs.backend;

import static stubs.backend.BackendServer.get;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/** UserAddressModify and UserAddressDelete over the session's addresses (BackendServer keeps them, with the
 *  selected one). Deleting the selected address leaves none selected. */
final class AddressArea implements Area {

    @Override
    public JsonObject call(String method, JsonObject b, BackendServer.Session s) {
        switch (method.toLowerCase()) {
            case "useraddressmodify": {
                JsonElement a = get(b, "UserAddress");
                if (a == null || !a.isJsonObject()) throw new BackendServer.ApiError("UserAddress required");
                JsonObject saved = find(s, str(a.getAsJsonObject(), "Id"));
                for (Map.Entry<String, JsonElement> e : a.getAsJsonObject().entrySet()) {
                    if (!e.getKey().equals("Id") && !e.getKey().equals("Selected") && !e.getKey().equals("Editable")) saved.add(e.getKey(), e.getValue());
                }
                return obj("UserAddressId", new JsonPrimitive(saved.get("Id").getAsString()));
            }
            case "useraddressdelete": {
                String id = str(b, "Id");
                s.addresses.remove(find(s, id));
                if (id.equals(s.selectedAddressId)) s.selectedAddressId = null;
                return new JsonObject();
            }
            default: return null;
        }
    }

    private static JsonObject find(BackendServer.Session s, String id) {
        for (JsonObject a : s.addresses) if (a.get("Id").getAsString().equals(id)) return a;
        throw new BackendServer.ApiError("unknown address " + id);
    }
}
