package im.shs.tick.storage.holder;

import im.shs.tick.storage.StorageAutoConfiguration;
import im.shs.tick.storage.enums.StorageType;
import im.shs.tick.storage.properties.StorageProperties;
import im.shs.tick.storage.provider.StorageProvider;
import im.shs.tick.storage.vo.GetObject;
import im.shs.tick.storage.vo.UploadResult;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.stereotype.Component;

/**
 * Facade that sends each call either to the default provider chosen in StorageProperties or to the
 * provider named by a StorageType.
 */
@Component
@AutoConfigureAfter(value = StorageAutoConfiguration.class)
public class StorageHolder {

	private static final Logger log = LoggerFactory.getLogger(StorageHolder.class);
	
	/**
	 * This must equal the tail of the bean names in StorageAutoConfiguration and StorageType, or
	 * the default lookup finds nothing.
	 */
	private static final String SUFFIX = "StorageProvider";
	
	@Autowired
	private StorageProperties storageProperties;
	
	/**
	 * Spring fills this map with every StorageProvider bean, keyed by bean name. A service whose
	 * properties bean is absent has no entry.
	 */
	@Autowired
    private Map<String, StorageProvider> providers;
	
	private StorageProvider defaultStorageProvider;
	
	/**
	 * The default key is the enum constant name plus SUFFIX, so minio becomes
	 * "minioStorageProvider". If no provider bean has that name, the field stays null and every
	 * default-provider call fails with NullPointerException.
	 */
	@PostConstruct
	private void init() {
		defaultStorageProvider = providers.get(storageProperties.getDefaultProvider().name().concat(SUFFIX));
	}
	
	/**********************************GetObject***************************************/
	
	/**
     * 获取上传于默认服务商桶中指定对象(file)
     *
     * @param bucketName 桶名
     * @param fileName   文件名
     * @return 上传后的文件信息
     */
	public GetObject getObject(String bucketName, String fileName) {
		// The call goes to the provider bean. When StorageAop applies to that bean, a provider
		// whose properties are disabled throws StorageException before the method runs.
		return defaultStorageProvider.getObject(bucketName, fileName);
	}
	
	/**
     * 获取上传于指定服务商桶中指定对象(file)
     *
     * @param type					服务商类型
     * @param bucketName 			桶名
     * @param fileName   			文件名
     * @return 上传后的文件信息
     */
	public GetObject getObject(StorageType type, String bucketName, String fileName) {
		// Looks the provider up by the enum's bean name on every call, with nothing cached. If
		// that type has no registered provider, get returns null, so the call fails with
		// NullPointerException rather than StorageException. All the typed overloads below behave
		// the same way.
		return providers.get(type.getProviderName()).getObject(bucketName, fileName);
	}
	
	
	/**********************************Upload***************************************/
	
	 /**
     * 上传于默认服务商桶中文件
     *
     * @param file 文件信息（JDK）
     * @return 上传后的文件信息
     */
	public UploadResult upload(File file) {
		// Overloads without a bucket name leave the choice of bucket to the provider.
		return defaultStorageProvider.upload(file);
	}
	
	/**
     * 上传于默认服务商桶中文件
     *
     * @param file 文件信息（JDK）
     * @param path 回传路径 例: path + / + fileName
     * @return 上传后的文件信息
     */
	public UploadResult upload(File file, String path) {
		return defaultStorageProvider.upload(file, path);
	}
	
	/**
     * 上传于默认服务商桶中文件 byte[]
     *
     * @param data 		上传文件数据
     * @param path 		回传路径 例: path + / + fileName
     * @param fileName	文件名
     * @return 上传后的文件信息
     */
	public UploadResult upload(byte[] data, String path, String fileName) {
		return defaultStorageProvider.upload(data, path, fileName);
	}

	/**
     * 上传于默认服务商桶中文件(msg.txt)
     *
     * @param inputStream 文件流（JDK）
     * @param fileName	文件名
     * @return 上传后的文件信息
     */
	public UploadResult upload(InputStream inputStream, String fileName) {
		return defaultStorageProvider.upload(inputStream, fileName);
	}
	
	/**
     * 上传于默认服务商桶中文件(msg.txt)
     *
     * @param inputStream 文件流（JDK）
     * @param path 回传路径 例: path + / + fileName
     * @param fileName	文件名
     * @return 上传后的文件信息
     */
	public UploadResult upload(InputStream inputStream, String path, String fileName) {
		return defaultStorageProvider.upload(inputStream, path, fileName);
	}
	
	/**
     * 上传于默认服务商桶中文件(msg.txt)
     *
     * @param bucketName 	桶名
     * @param file		 	文件信息（JDK）
     * @return 上传后的文件信息
     */
	public UploadResult upload(String bucketName, File file) {
		return defaultStorageProvider.upload(bucketName, file);
	}
	
	/**
     * 上传于默认服务商桶中文件(msg.txt)
     *
     * @param bucketName 	桶名
     * @param file		 	文件信息（JDK）
     * @param path			回传路径 例: path + / + fileName
     * @return 上传后的文件信息
     */
	public UploadResult upload(String bucketName, File file, String path) {
		return defaultStorageProvider.upload(bucketName, file, path);
	}
	
	/**
     * 上传于默认服务商桶中文件 byte[]
     *
     * @param bucketName 桶名
     * @param data 		 上传文件数据
     * @param path 		 回传路径 例: path + / + fileName
     * @param fileName	 文件名
     * @return 上传后的文件信息
     */
	public UploadResult upload(String bucketName, byte[] data, String path, String fileName) {
		return defaultStorageProvider.upload(bucketName, data, path, fileName);
	}

	/**
     * 上传于默认服务商桶中文件(msg.txt)
     *
     * @param bucketName 		桶名
     * @param inputStream 		文件流（JDK）
     * @param path 				回传路径 例: path + / + fileName
     * @param fileName			文件名
     * @return 上传后的文件信息
     */
	public UploadResult upload(String bucketName, InputStream inputStream, String path, String fileName) {
		return defaultStorageProvider.upload(bucketName, inputStream, path, fileName);
	}
	
	/**********************************Upload***************************************/
	
	/**
     * 上传于指定服务商桶中文件(msg.txt)
     *
     * @param type		 服务商类型
     * @param file 文件信息（JDK）
     * @return 上传后的文件信息
     */
	public UploadResult upload(StorageType type, File file) {
		// These overloads bypass the configured default and pick the provider by type, so several
		// services can be used side by side.
		return providers.get(type.getProviderName()).upload(file);
	}
	
	/**
     * 上传于指定服务商桶中文件(msg.txt)
     *
     * @param type		 服务商类型
     * @param file 		 文件信息（JDK）
     * @param path 		 回传路径 例: path + / + fileName
     * @return 上传后的文件信息
     */
    public UploadResult upload(StorageType type, File file, String path) {
    	return providers.get(type.getProviderName()).upload(file, path);
	}
    
    /**
     * 上传于指定服务商桶中文件(msg.txt)
     *
     * @param type  	 服务商类型
     * @param file 		 文件信息（JDK）
     * @param path 		 回传路径 例: path + / + fileName
     * @param fileName   文件名
     * @return 上传后的文件信息
     */
	public UploadResult upload(StorageType type, File file, String path, String fileName) {
		return providers.get(type.getProviderName()).upload(file, path, fileName);
	}
	
	/**
     * 上传于默认bucket中文件 byte[]
     *
     * @param type  	服务商类型
     * @param data 		上传文件数据
     * @param path 		回传路径 例: path + / + fileName
     * @param fileName	文件名
     * @return 上传后的文件信息
     */
	public UploadResult upload(StorageType type, byte[] data, String path, String fileName) {
		return providers.get(type.getProviderName()).upload(data, path, fileName);
	}
	
	/**
     * 上传于指定服务商桶中文件(msg.txt)
     *
     * @param type  	服务商类型
     * @param inputStream 文件流（JDK）
     * @param fileName	文件名
     * @return 上传后的文件信息
     */
	public UploadResult upload(StorageType type, InputStream inputStream, String fileName) {
		return providers.get(type.getProviderName()).upload(inputStream, fileName);
	}
	
	/**
     * 上传于指定服务商桶中文件(msg.txt)
     *
     * @param type  	服务商类型
     * @param inputStream 文件流（JDK）
     * @param path 		 回传路径 例: path + / + fileName
     * @param fileName	文件名
     * @return 上传后的文件信息
     */
	public UploadResult upload(StorageType type, InputStream inputStream, String path, String fileName) {
		return providers.get(type.getProviderName()).upload(inputStream, path, fileName);
	}
	
	 /**
     * 上传于指定服务商桶中文件(msg.txt)
     *
     * @param type  	服务商类型
     * @param bucketName 桶名
     * @param file 文件信息（JDK）
     * @return 上传后的文件信息
     */
	public UploadResult upload(StorageType type, String bucketName, File file) {
		return providers.get(type.getProviderName()).upload(bucketName, file);
	}
	
	/**
     * 上传于指定服务商桶中文件(msg.txt)
     *
     * @param type  	服务商类型
     * @param bucketName 桶名
     * @param file 		 文件信息（JDK）
     * @param path 		 回传路径 例: path + / + fileName
     * @return 上传后的文件信息
     */
    public UploadResult upload(StorageType type, String bucketName, File file, String path) {
    	return providers.get(type.getProviderName()).upload(bucketName, file, path);
	}
    
    /**
     * 上传于指定服务商桶中文件(msg.txt)
     *
     * @param type  	服务商类型
     * @param bucketName 桶名
     * @param file 		 文件信息（JDK）
     * @param path 		 回传路径 例: path + / + fileName
     * @param fileName   文件名
     * @return 上传后的文件信息
     */
	public UploadResult upload(StorageType type, String bucketName, File file, String path, String fileName) {
		return providers.get(type.getProviderName()).upload(bucketName, file, path, fileName);
	}
	
	/**
     * 上传于指定服务商桶中文件 byte[]
     *
     * @param type  	服务商类型
     * @param bucketName 桶名
     * @param data 上传文件数据
     * @param path 		 回传路径 例: path + / + fileName
     * @param fileName	文件名
     * @return 上传后的文件信息
     */
	public UploadResult upload(StorageType type, String bucketName, byte[] data, String path, String fileName) {
		return providers.get(type.getProviderName()).upload(bucketName, data, path, fileName);
	}
	
	/**
     * 上传于指定服务商桶中文件(msg.txt)
     *
     * @param type  			服务商类型
     * @param bucketName 		桶名
     * @param inputStream 		文件流（JDK）
     * @param path 				回传路径 例: path + / + fileName
     * @param fileName			文件名
     * @return 上传后的文件信息
     */
	public UploadResult upload(StorageType type, String bucketName, InputStream inputStream, String path, String fileName) {
		return providers.get(type.getProviderName()).upload(bucketName, inputStream, path, fileName);
	}
	
	/**********************************DelObject***************************************/
	
	/**
     * 删除上传于默认服务商桶中指定对象(file)
     *
     * @param bucketName 桶名
     * @param fileName   文件名
     * @return 删除结果
     */
	public boolean delObject(String bucketName, String fileName) {
		return defaultStorageProvider.delObject(bucketName, fileName);
	}
	
	
	/**
     * 删除上传于指定服务商桶中指定对象(file)
     *
     * @param type				服务商类型
     * @param bucketName 		桶名
     * @param fileName   		文件名
     * @return 删除结果
     */
	public boolean delObject(StorageType type, String bucketName, String fileName) {
		// The boolean is the provider's own delete result, passed back unchanged.
		return providers.get(type.getProviderName()).delObject(bucketName, fileName);
	}
}
