/*
 * Stand-in for the Estimote SDK's repackaged Gson 2.3.1 (com.estimote:sdk, served only by JCenter):
 * reads a JSON object into a new instance of a class, field by public field.
 */
package com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class Gson {
    public <T> T fromJson(String json, Class<T> classOfT) {
        try {
            JSONObject object = new JSONObject(json);
            T value = classOfT.getDeclaredConstructor().newInstance();
            // Reads public fields only; Gson also fills private ones.
            for (Field field : classOfT.getFields()) {
                if (object.has(field.getName())) {
                    field.set(value, object.get(field.getName()));
                }
            }
            return value;
        } catch (JSONException | IllegalArgumentException e) {
            throw new JsonSyntaxException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
