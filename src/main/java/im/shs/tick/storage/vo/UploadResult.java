/*
 * Carries the outcome of an upload. ok records the provider type, the bucket, the final key and
 * the SDK's own result; Upyun passes its response headers there. failed() leaves success false and
 * every other field null, including bucket and key. Callers read bucket and key back to fetch or
 * delete the object.
 */
package im.shs.tick.storage.vo;

import im.shs.tick.storage.enums.StorageType;

/**
 * 上传的结果
 */
public class UploadResult {

	/**
	 * 是否成功
	 */
	private boolean success;
	/**
	 * 服务商类型
	 */
	private StorageType type;
	/**
	 * 桶名
	 */
	private String bucketName;
	/**
	 * 对象的 key (path + / + fileName)
	 */
	private String fileName;
	/**
	 * 服务商 SDK 返回的上传结果
	 */
	private Object result;

	public static UploadResult ok(StorageType type, String bucketName, String fileName, Object result) {
		UploadResult uploadResult = new UploadResult();
		uploadResult.success = true;
		uploadResult.type = type;
		uploadResult.bucketName = bucketName;
		uploadResult.fileName = fileName;
		uploadResult.result = result;
		return uploadResult;
	}

	public static UploadResult failed() {
		return new UploadResult();
	}

	public boolean isSuccess() {
		return success;
	}

	public StorageType getType() {
		return type;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getFileName() {
		return fileName;
	}

	public Object getResult() {
		return result;
	}
}
