/*
 * Wraps one shared Gson instance to parse JSON into beans, lists and maps, and to serialize
 * objects back to JSON.
 */
package cn.raldetra.ebp.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 自定义json解析工具,使用google-gson
 */
public class GsonUtils {
	private static Gson gson = new Gson();

	public static List<String> getStringList(String jsonData) throws Exception {
		// The anonymous TypeToken subclass keeps the generic List<String> type, which a plain
		// class literal would lose.
		Type type = new TypeToken<List<String>>() {
		}.getType();
		return gson.fromJson(jsonData, type);
	}

	public static <T> T getSingleBean(String jsonStr, Class<T> clazz)
			throws Exception {
		return gson.fromJson(jsonStr, clazz);
	}

	public static <T> List<T> getBeanList(String jsonData, Class<T> clazz) throws Exception {
		// getParameterized builds List<clazz> at run time, because T is erased and an anonymous
		// TypeToken could not capture it.
		Type type = TypeToken.getParameterized(List.class, clazz)
				.getType();
		return gson.fromJson(jsonData, type);
	}

	public static List<Map<String, Object>> getBeanMapList(String jsonData)
			throws Exception {
		Type type = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		return gson.fromJson(jsonData, type);
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

}
