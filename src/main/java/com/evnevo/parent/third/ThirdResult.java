package com.evnevo.parent.third;

import com.evnevo.parent.model.JSResult;

import java.util.List;

/**
 * Reply of the third-party web app service: a single object (the login's session key) or rows.
 */
public class ThirdResult extends JSResult {
	private Object object;
	private List<Object> rows;

	public Object getObject() {
		return object;
	}

	public List<Object> getRows() {
		return rows;
	}
}
