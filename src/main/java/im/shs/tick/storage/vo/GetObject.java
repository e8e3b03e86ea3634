/*
 * Carries the outcome of a read. ok marks success and keeps the content stream and, optionally,
 * the SDK's own response object. failed() leaves success false and both references null, so
 * callers must check isSuccess before touching the stream.
 */
package im.shs.tick.storage.vo;

import java.io.InputStream;

/**
 * 获取对象的结果
 */
public class GetObject {

	/**
	 * 是否成功
	 */
	private boolean success;
	/**
	 * 对象内容流
	 */
	private InputStream inputStream;
	/**
	 * 服务商 SDK 返回的对象，没有时为 null
	 */
	private Object object;

	public static GetObject ok(InputStream inputStream) {
		return ok(inputStream, null);
	}

	public static GetObject ok(InputStream inputStream, Object object) {
		GetObject getObject = new GetObject();
		getObject.success = true;
		getObject.inputStream = inputStream;
		getObject.object = object;
		return getObject;
	}

	public static GetObject failed() {
		return new GetObject();
	}

	public boolean isSuccess() {
		return success;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public Object getObject() {
		return object;
	}
}
