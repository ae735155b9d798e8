/*
 * Holds a JSON API reply as Gson fills it: code, msg, a raw status element and a raw data element.
 * The status may arrive as a number or a boolean, so parseStatus must run after deserialization to
 * turn it into statusCode. isSuccess accepts either statusCode or code equal to 200. The typed
 * data field carries no @Expose or @SerializedName, unlike dataElement, which keeps the raw JSON
 * under the "data" key.
 */
package com.dralabex.module.common.network.okhttp.response;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HttpResponse<T> {

	public static final String MSG_KEY = "msg";
	public static final String STATUS_KEY = "status";
	public static final String CODE_KEY = "code";
	public static final int SUCCESS_CODE = 200;
	public static final int DEFAULT_ERROR_CODE = -9999;

	@Expose
	@SerializedName(CODE_KEY)
	private int code;

	@Expose
	@SerializedName(MSG_KEY)
	private String msg;

	@SerializedName(STATUS_KEY)
	@Expose
	private JsonElement statusElement;

	public T data;

	@SerializedName("data")
	@Expose
	private JsonElement dataElement;

	/**
	 * Derived from statusElement by parseStatus and defaults to 0, which isSuccess treats as
	 * failure unless code is 200.
	 */
	public int statusCode;

	public JsonElement getDataElement() {
		return dataElement;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isSuccess() {
		// True if either source reports 200, e.g. code 200 with status false (statusCode 0) still
		// counts as success.
		return this.statusCode == SUCCESS_CODE || code == SUCCESS_CODE;
	}

	public void parseStatus() {
		JsonElement el = this.statusElement;

		if (el != null) {
			try {
				/* 1.status: 200 - success */
				this.statusCode = el.getAsNumber().intValue();
			} catch (Exception e) {
				/* 2.status: true - success */
				try {
					// Reached only when status is not numeric: true maps to 200 and false to 0,
					// and any other shape leaves statusCode unchanged.
					this.statusCode = el.getAsBoolean() ? SUCCESS_CODE : 0;
				} catch (Exception ex) {
				}
			}
		}
	}

	public void setDataElement(JsonElement dataElement) {
		this.dataElement = dataElement;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		return "HttpResponse{" +
						"status=" + statusCode +
						", msg='" + msg + '\'' +
						'}';
	}
}
