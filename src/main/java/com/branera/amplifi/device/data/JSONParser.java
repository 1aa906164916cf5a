/*
 * Builds one shared Gson on first request, adding three custom readers. One turns JSON primitives
 * into values for Object-typed fields. One reads Param objects whose value fields are typed by
 * valueType. One reads SyncResult envelopes with an optional status, code, string and data. Later
 * calls return the same instance, so these adapters apply to every parse done through it.
 */
package com.branera.amplifi.device.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.branera.amplifi.cloud.generics.Result;
import com.branera.amplifi.cloud.sync.SyncData;
import com.branera.amplifi.cloud.sync.SyncResult;

import java.lang.reflect.Type;

public class JSONParser {
    /**
     * valueType codes read from the JSON by the Param reader.
     */
    public static final int INTEGER_TYPE_PARAM = 0;
    public static final int DOUBLE_TYPE_PARAM = 1;
    public static final int BOOLEAN_TYPE_PARAM = 2;

    private static Gson line6Gson;


    public static Gson getLine6GSONParser() {
        if (line6Gson == null) {
            GsonBuilder builder = new GsonBuilder();
            // Any field declared as Object gets a boolean, a Number or a string; an object or
            // array there makes getAsJsonPrimitive throw IllegalStateException.
            builder.registerTypeAdapter(Object.class, new JsonDeserializer<Object>() {
                @Override
                public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    JsonPrimitive value = json.getAsJsonPrimitive();
                    if (value.isBoolean()) {
                        return value.getAsBoolean();
                    } else if(value.isNumber()) {
                        return value.getAsNumber();
                    } else {
                        return value.getAsString();
                    }
                }
            });

            // valueType and symbolicID are always required, and types 0 and 1 also need default,
            // max and min: a missing key makes get return null and the next call throw
            // NullPointerException.
            builder.registerTypeAdapter(Param.class, new JsonDeserializer<Param>() {
                @Override
                public Param deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    JsonObject paramJsonObject = json.getAsJsonObject();
                    Param param = new Param();
                    param.valueType = paramJsonObject.get("valueType").getAsInt();
                    // Type 0 stores an Integer default and widens max and min to double, and type
                    // 1 stores a Double default. Type 2 sets only a Boolean default, leaving max
                    // at 1.0 and min at 0.0. Any other code sets none of the three, so defaultVal
                    // stays null.
                    switch (param.valueType) {
                        case INTEGER_TYPE_PARAM:
                            param.defaultVal = paramJsonObject.get("default").getAsInt();
                            param.max = paramJsonObject.get("max").getAsInt();
                            param.min = paramJsonObject.get("min").getAsInt();
                            break;
                        case DOUBLE_TYPE_PARAM:
                            param.defaultVal = paramJsonObject.get("default").getAsDouble();
                            param.max = paramJsonObject.get("max").getAsDouble();
                            param.min = paramJsonObject.get("min").getAsDouble();
                            break;
                        case BOOLEAN_TYPE_PARAM:
                            param.defaultVal = paramJsonObject.get("default").getAsBoolean();
                    }
                    // name and persist are optional, falling back to "<unnamed>" and 0.
                    param.name = paramJsonObject.has("name") ? paramJsonObject.get("name").getAsString() : "<unnamed>";
                    param.persist = paramJsonObject.has("persist") ? paramJsonObject.get("persist").getAsInt() : 0;
                    param.symbolicID = paramJsonObject.get("symbolicID").getAsString();

                    return param;
                }
            });

            builder.registerTypeAdapter(SyncResult.class, new JsonDeserializer<SyncResult>() {
                @Override
                public SyncResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    JsonObject resultJsonObject = json.getAsJsonObject();
                    Result.Status status = null;
                    String string = null;
                    String code = null;
                    if (resultJsonObject.get("status") != null)
                        status = Result.Status.valueOf(resultJsonObject.get("status").getAsString());
                    if (resultJsonObject.get("string") != null)
                        string = resultJsonObject.get("string").getAsString();
                    if (resultJsonObject.get("code") != null)
                        code = resultJsonObject.get("code").getAsString();

                    SyncResult syncResult = new SyncResult(status, code, string);

                    final JsonElement data = resultJsonObject.get("data");
                    // A data object is read as SyncData through the context, which passes it
                    // through these same adapters. A data array gives an empty SyncData, and with
                    // no data key setData is not called.
                    if (data != null) {
                        if (!data.isJsonArray()) {
                            syncResult.setData(context.<SyncData>deserialize(data, SyncData.class));
                        } else {
                            syncResult.setData(new SyncData());
                        }
                    }

                    return syncResult;
                }
            });

            line6Gson = builder.create();
        }
        return line6Gson;
    }


}
