/*
 * Wraps a single shared Gson instance to move data between Java objects, JSON text and org.json
 * JSONObject/JSONArray values, always converting through a JSON string. Two nested adapters can be
 * registered with a Gson builder so that Java String values map null to an empty string when
 * written and, in StringTypeAdapter, when read.
 */
package com.school.run.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {
	/**
	 * One instance is built once and reused by every static method, so all calls share its default
	 * settings.
	 */
	private static Gson gson = new Gson();

	private JsonUtils() {
	}

	// 把Java对象转换成json字符串
	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	public static String toJson(Object obj, Type type) {
		return gson.toJson(obj, type);
	}

	// 把JSON字符串转换成Java类型对象
	public static <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	public static <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static <T> T convert(Object o, Class<T> type) {
		// Converts one object shape into another by serializing to JSON and parsing the result as
		// the target type.
		return gson.fromJson(gson.toJson(o), type);
	}

	public static <T> T convert(Object o, Type type) {
		return gson.fromJson(gson.toJson(o), type);
	}

	public static <T> T fromJsonObject(JSONObject data, Class<T> type) {
		// Goes through the org.json text form, so Gson sees exactly what JSONObject.toString
		// prints.
		return gson.fromJson(data.toString(), type);
	}

	public static <T> T fromJsonObject(JSONObject data, Type type) {
		return gson.fromJson(data.toString(), type);
	}

	public static <T> T fromJsonArray(JSONArray data, Class<T> type) {
		return gson.fromJson(data.toString(), type);
	}

	public static <T> T fromJsonArray(JSONArray data, Type type) {
		return gson.fromJson(data.toString(), type);
	}

	public static JSONObject toJsonObject(Object data) throws JSONException {
		// Serializes with Gson first, so the JSONObject holds Gson's field names and omits fields
		// that Gson skips.
		return new JSONObject(gson.toJson(data));
	}

	public static JSONObject parseJsonObject(String data) throws JSONException {
		return new JSONObject(data);
	}

	public static JSONArray toJsonArray(Object data) throws JSONException {
		return new JSONArray(toJson(data));
	}

	public static JSONArray parseJsonArray(String data) throws JSONException {
		return new JSONArray(data);
	}

	public static JSONArray collectionToJsonArray(Collection dataCollection)
			throws JSONException {
		return new JSONArray(toJson(dataCollection));
	}

	public static <T> List<T> parseList(String json) {
		// T is erased at runtime, so this token does not carry the element type. Gson then builds
		// elements from its defaults: maps for objects, doubles for numbers and strings for text,
		// not instances of T.
		Type type = new TypeToken<List<T>>() {
		}.getType();
		return JsonUtils.fromJson(json, type);
	}

	public static <T> Map<String, T> parseMap(String json) {
		Type type = new TypeToken<Map<String, T>>() {
		}.getType();
		return JsonUtils.fromJson(json, type);
	}

	public static <T> List<T> parseList(String json, Class<T> type) {
		List<T> list = new ArrayList<T>();
		// Parses into a JsonArray and converts each element with the concrete Class, so elements
		// really are of that type. Non-array JSON throws from getAsJsonArray.
		JsonArray array = new JsonParser().parse(json).getAsJsonArray();
		for (JsonElement jsonElement : array) {
			list.add(gson.fromJson(jsonElement, type));
		}
		return list;
	}

	// 判断是否是Json结构
	public static boolean isJson(String json) {
		try {
			// Reads only the first JSON value. Scalars such as strings or numbers give false, and
			// text after a leading object or array is not examined.
			Object obj = new JSONTokener(json).nextValue();
			return obj instanceof JSONObject || obj instanceof JSONArray;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
     * 处理Gosn: java.lang.String cannot be cast to
     * com.google.gson.JsonObject异常
     */
	public static class StringJsonAdapter implements JsonDeserializer,
			JsonSerializer {
		@Override
		public Object deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			return deserializeString(json, typeOfT, context);
		}

		@Override
		public JsonElement serialize(Object src, Type typeOfSrc,
				JsonSerializationContext context) {
			// Casts to String, so this serializer is meant only for String-typed fields.
			return serializeString((String) src, typeOfSrc, context);
		}

		public JsonElement serializeString(String src, Type typeOfSrc,
				JsonSerializationContext context) {
			// A null String is written as an empty JSON string instead of JSON null.
			if (src == null) {// 值为NULL的String序列化为""字符串
				return new JsonPrimitive("");
			} else {
				return new JsonPrimitive(src);
			}
		}

		public String deserializeString(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// Accepts only primitives. getAsJsonPrimitive throws for objects and arrays, and
			// numbers or booleans come back as their string text.
			JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
			return jsonPrimitive.getAsString();
		}

	}

	/**
	 * NULL的String读写为""字符串
	 */
	public static class StringTypeAdapter extends TypeAdapter {
		@Override
		public Object read(JsonReader jsonReader) throws IOException {
			return readString(jsonReader);
		}

		@Override
		public void write(JsonWriter jsonWriter, Object text) throws IOException {
			writeString(jsonWriter, (String) text);
		}

		public String readString(JsonReader jsonReader) throws IOException {
			// The null token has to be consumed so that the reader moves on to the next value
			// before the empty string is returned.
			if (jsonReader.peek() == JsonToken.NULL) {
				jsonReader.nextNull();
				return "";
			}
			// nextString also accepts a JSON number and returns its text.
			return jsonReader.nextString();
		}

		public void writeString(JsonWriter jsonWriter, String text)
				throws IOException {
			// Writing "" for null keeps the output free of JSON nulls for String values.
			if (text == null) {
				jsonWriter.value("");
				return;
			}
			jsonWriter.value(text);
		}
	}
}
