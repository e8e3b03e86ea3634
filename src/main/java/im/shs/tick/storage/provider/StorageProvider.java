package im.shs.tick.storage.provider;

import im.shs.tick.storage.properties.BaseStorageProperties;
import im.shs.tick.storage.vo.GetObject;
import im.shs.tick.storage.vo.UploadResult;

import java.io.File;
import java.io.InputStream;

/**
 * Common contract for object storage backends, typed by their properties class. Overloads without
 * bucketName upload to the bucket in the provider's properties. A blank path leaves the key as
 * fileName; otherwise the path gets a trailing "/" and is prefixed to the key. Overloads without
 * fileName build the key from a random UUID and the file's extension.
 */
public interface StorageProvider<T extends BaseStorageProperties> {

	/**
	 * URL scheme prefixes shared by implementations.
	 */
	String HTTPS = "https://";
	String HTTP = "http://";

	/**
	 * 获取文件
	 *
	 * @param bucketName bucket名称
	 * @param fileName   文件名称
	 */
	GetObject getObject(String bucketName, String fileName);

	/**
	 * 上传文件
	 * 文件名为随机UUID
	 *
	 * @param file 上传的文件
	 */
	UploadResult upload(File file);

	/**
	 * 上传文件
	 * 文件名为随机UUID
	 *
	 * @param file 上传的文件
	 * @param path 上传的路径
	 */
	UploadResult upload(File file, String path);

	/**
	 * 上传文件
	 *
	 * @param file     上传的文件
	 * @param path     上传的路径
	 * @param fileName 上传后的文件名称
	 */
	UploadResult upload(File file, String path, String fileName);

	/**
	 * 上传文件
	 * 文件名为随机UUID
	 *
	 * @param bucketName 上传的桶
	 * @param file       上传的文件
	 */
	UploadResult upload(String bucketName, File file);

	/**
	 * 上传文件
	 * 文件名为随机UUID
	 *
	 * @param bucketName 上传的桶
	 * @param file       上传的文件
	 * @param path       上传的路径
	 */
	UploadResult upload(String bucketName, File file, String path);

	/**
	 * 上传文件
	 *
	 * @param bucketName 上传的桶
	 * @param file       上传的文件
	 * @param path       上传的路径
	 * @param fileName   上传后的文件名称
	 */
	UploadResult upload(String bucketName, File file, String path, String fileName);

	/**
	 * 上传文件
	 *
	 * @param data     上传的文件
	 * @param fileName 上传后的文件名称
	 */
	UploadResult upload(byte[] data, String fileName);

	/**
	 * 上传文件
	 *
	 * @param data     上传的文件
	 * @param path     上传的路径
	 * @param fileName 上传后的文件名称
	 */
	UploadResult upload(byte[] data, String path, String fileName);

	/**
	 * 上传文件
	 *
	 * @param bucketName 上传的桶的名称
	 * @param data       上传的文件
	 * @param fileName   上传后的文件名称
	 */
	UploadResult upload(String bucketName, byte[] data, String fileName);

	/**
	 * 上传文件
	 *
	 * @param bucketName 上传的桶的名称
	 * @param data       上传的文件
	 * @param path       上传的路径
	 * @param fileName   上传后的文件名称
	 */
	UploadResult upload(String bucketName, byte[] data, String path, String fileName);

	/**
	 * 上传文件
	 *
	 * @param inputStream 上传的文件流
	 * @param fileName    上传后的文件名称
	 */
	UploadResult upload(InputStream inputStream, String fileName);

	/**
	 * 上传文件
	 *
	 * @param inputStream 上传的文件流
	 * @param path        上传的路径
	 * @param fileName    上传后的文件名称
	 */
	UploadResult upload(InputStream inputStream, String path, String fileName);

	/**
	 * 上传文件
	 *
	 * @param bucketName  上传的桶
	 * @param inputStream 上传的文件流
	 * @param fileName    上传后的文件名称
	 */
	UploadResult upload(String bucketName, InputStream inputStream, String fileName);

	/**
	 * 上传文件
	 *
	 * @param bucketName  上传的桶
	 * @param inputStream 上传的文件流
	 * @param path        上传的路径
	 * @param fileName    上传后的文件名称
	 */
	UploadResult upload(String bucketName, InputStream inputStream, String path, String fileName);

	/**
	 * 删除文件
	 *
	 * @param bucketName 桶的名称
	 * @param fileName   上传后的文件名称
	 */
	boolean delObject(String bucketName, String fileName);
}
