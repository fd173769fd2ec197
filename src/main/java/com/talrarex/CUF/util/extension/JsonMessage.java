package com.talrarex.CUF.util.extension;

/**
 * Odpowiedz JSON dla klienta: {"data": ...}
 */
public class JsonMessage {

	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
