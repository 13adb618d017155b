package app.archive;

import app.util.Preconditions;

public class ResultCode {

	private int code;

	private String message;

	public ResultCode(int code, String message) {
		this.code = code;
		this.message = (!Preconditions.isBlank(message) ? message
				.trim() : "");
	}

	// -- public api

	public final int getCode() {
		return this.code;
	}

	public final String getMessage() {
		return this.message;
	}

	public final String describe() {
		return ResourceStrings.StringTable.get(-23671) + this.getCode()
				+ ResourceStrings.StringTable.get(-23647) + ResourceStrings.StringTable.get(7345)
				+ this.getMessage() + ResourceStrings.StringTable.get(7365)
				+ ResourceStrings.StringTable.get(-23633);
	}

	public final String toString() {
		return getCode() + String.valueOf(ResourceStrings.StringTable.get(3411))
				+ getMessage();
	}
}
