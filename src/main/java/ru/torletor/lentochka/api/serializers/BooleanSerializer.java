/*
 * Maps booleans to and from the integers 1 and 0 for Gson. Reading first tries an integer, where
 * only 1 is true, then a boolean read, and gives false if that also fails. Writing always emits 1
 * or 0.
 */
package ru.torletor.lentochka.api.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // For example, 1 gives true while 0 or 2 give false; a JSON true fails the integer
            // parse and goes to the boolean read.
            return json.getAsInt() == 1;
        } catch (NumberFormatException e) {
            try {
                return json.getAsBoolean();
            } catch (Exception e1){
                return false;
            }

        }
    }

    @Override
    public JsonElement serialize(Boolean paramT, Type typeOfT, JsonSerializationContext context) {
        // paramT is unboxed to choose 1 or 0, so it must not be null.
        return new JsonPrimitive(paramT ? 1 : 0);
    }
}
