/*
 * Turns a JSON object whose values are item objects into a list of GoodsItem and drops the keys.
 * Each value is parsed by a new default Gson rather than the given context, so adapters registered
 * on the calling Gson do not apply to the items.
 */
package ru.torletor.lentochka.api.serializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.torletor.lentochka.api.body.GoodsItem;

public class ModelVariantsDeserializer implements JsonDeserializer<ArrayList<GoodsItem>> {
    @Override
    public ArrayList<GoodsItem> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // json must be an object; an array or primitive makes getAsJsonObject throw.
            JsonObject jsonObject = json.getAsJsonObject();

            ArrayList<GoodsItem> modelVariants = new ArrayList<>();

            for (String key : jsonObject.keySet()) {
                // List order follows the object's key order, and a value that is not an object
                // throws here.
                modelVariants.add(new Gson().fromJson(jsonObject.get(key).getAsJsonObject(), GoodsItem.class));
            }

            return modelVariants;
    }
}
