package com.evnevo.parent.common;

import com.evnevo.parent.model.JSResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A reply with a rows list of the given type, in either reply shape (see JSResult.fromJson).
 */
public class JSRowsResult<T> extends JSResult {
	private List<T> rows;

	@SuppressWarnings("unchecked")
	public static <T> JSRowsResult<T> fromJson(String json, Class<T> rowClass) {
		JSRowsResult<T> result = (JSRowsResult<T>) new Gson().fromJson(json,
				TypeToken.getParameterized(JSRowsResult.class, rowClass).getType());
		if (result.getMsg() == null) {
			result.setResult(result.getDcCode());
			result.setMsg(result.getDcMessage());
		}
		return result;
	}

	public int size() {
		return rows == null ? 0 : rows.size();
	}

	public T get(int index) {
		return rows.get(index);
	}
}
