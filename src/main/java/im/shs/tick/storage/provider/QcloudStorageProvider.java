/*
 * Stores, reads and deletes objects in Tencent COS through one COSClient, built by init from the
 * properties given to setStorageProperties. Every File, byte[] and stream upload overload funnels
 * into one of two stream uploads, which turn an optional path into a key prefix. One of them
 * targets the configured default bucket, the other a caller-named bucket that it creates first if
 * absent. Both add a "-" plus appId suffix to the bucket name. Failures are logged and returned as
 * failed results instead of thrown.
 */
package im.shs.tick.storage.provider;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.exception.CosClientException;
import com.qcloud.cos.model.COSObject;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.model.PutObjectResult;
import com.qcloud.cos.region.Region;

import im.shs.tick.storage.enums.StorageType;
import im.shs.tick.storage.properties.QcloudStorageProperties;
import im.shs.tick.storage.vo.GetObject;
import im.shs.tick.storage.vo.UploadResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QcloudStorageProvider implements StorageProvider<QcloudStorageProperties> {
	private static final Logger log = LoggerFactory.getLogger(QcloudStorageProvider.class);

	/**
	 * Read by init for credentials and region, and by the default-bucket upload for the bucket
	 * name and the appId suffix that every upload appends.
	 */
	private QcloudStorageProperties storageProperties;
	/**
	 * Stays null until init runs, so init must come after setStorageProperties and before any get,
	 * upload or delete, or those calls throw a NullPointerException.
	 */
	private COSClient client;

	public void setStorageProperties(QcloudStorageProperties storageProperties) {
		this.storageProperties = storageProperties;
	}

	/**
	 * Builds the client from the clientId/clientSecret pair and the configured region name;
	 * calling it again replaces the previous client.
	 */
	public void init() {
		COSCredentials cred = new BasicCOSCredentials(storageProperties.getClientId(), storageProperties.getClientSecret());
		Region region = new Region(storageProperties.getRegion());
		ClientConfig clientConfig = new ClientConfig(region);
		client = new COSClient(cred, clientConfig);
	}

	/**
	 * Reads the object from the bucket name exactly as given, without the appId suffix the uploads
	 * add, and passes both the content stream and the COSObject on. A CosClientException is logged
	 * and becomes GetObject.failed().
	 */
	@Override
	public GetObject getObject(String bucketName, String fileName) {
		try {
			COSObject object = client.getObject(bucketName, fileName);
			return GetObject.ok(object.getObjectContent(), object);
		} catch (CosClientException e) {
			log.error("QcloudStorageProvider get object [{}-{}] error:{}", bucketName, fileName, e);
			return GetObject.failed();
		}
	}

	/**
	 * 上传文件
	 * 文件名为随机UUID
	 *
	 * @param file 上传的文件
	 */
	@Override
	public UploadResult upload(File file) {
		// The try-with-resources closes the file stream once the delegated stream upload returns;
		// a missing or unreadable file raises an IOException here and yields a failed result.
		try (InputStream inputStream = new FileInputStream(file)) {
			// The key is a dashless random UUID plus the original extension, e.g. photo.jpg
			// becomes 32 hex characters followed by ".jpg"; a name without a dot gives an empty
			// extension and a key ending in a bare dot.
			String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
			// A null path makes the stream overload use the generated name itself as the key in
			// the default bucket.
			return upload(inputStream, null, fileName);
		} catch (IOException e) {
			log.error("MinioStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 * 文件名为随机UUID
	 *
	 * @param file 上传的文件
	 * @param path 上传的路径
	 */
	@Override
	public UploadResult upload(File file, String path) {
		try (InputStream inputStream = new FileInputStream(file)) {
			String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
			return upload(inputStream, path, fileName);
		} catch (IOException e) {
			log.error("MinioStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 *
	 * @param file     上传的文件
	 * @param path     上传的路径
	 * @param fileName 上传后的文件名称
	 */
	@Override
	public UploadResult upload(File file, String path, String fileName) {
		try (InputStream inputStream = new FileInputStream(file)) {
			return upload(inputStream, path, fileName);
		} catch (IOException e) {
			log.error("QcloudStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 * 文件名为随机UUID
	 *
	 * @param bucketName 上传的桶
	 * @param file       上传的文件
	 */
	@Override
	public UploadResult upload(String bucketName, File file) {
		try (InputStream inputStream = new FileInputStream(file)) {
			String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
			// Same naming, but sent to the named bucket, which the four-argument stream overload
			// suffixes with the appId and creates if it does not exist.
			return upload(bucketName, inputStream, null, fileName);
		} catch (IOException e) {
			log.error("QcloudStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 * 文件名为随机UUID
	 *
	 * @param bucketName 上传的桶
	 * @param file       上传的文件
	 * @param path       上传的路径
	 */
	@Override
	public UploadResult upload(String bucketName, File file, String path) {
		try (InputStream inputStream = new FileInputStream(file)) {
			String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
			return upload(bucketName, inputStream, path, fileName);
		} catch (IOException e) {
			log.error("QcloudStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 *
	 * @param bucketName 上传的桶
	 * @param file       上传的文件
	 * @param path       上传的路径
	 * @param fileName   上传后的文件名称
	 */
	@Override
	public UploadResult upload(String bucketName, File file, String path, String fileName) {
		try (InputStream inputStream = new FileInputStream(file)) {
			return upload(bucketName, inputStream, path, fileName);
		} catch (IOException e) {
			log.error("QcloudStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 *
	 * @param data     上传的文件
	 * @param fileName 上传后的文件名称
	 */
	@Override
	public UploadResult upload(byte[] data, String fileName) {
		try {
			// A null array makes the ByteArrayInputStream constructor throw a
			// NullPointerException, which the broad catch turns into a failed result.
			return upload(new ByteArrayInputStream(data), null, fileName);
		} catch (Exception e) {
			log.error("QcloudStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 *
	 * @param data     上传的文件
	 * @param path     上传的路径
	 * @param fileName 上传后的文件名称
	 */
	@Override
	public UploadResult upload(byte[] data, String path, String fileName) {
		try {
			return upload(new ByteArrayInputStream(data), path, fileName);
		} catch (Exception e) {
			log.error("QcloudStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 *
	 * @param bucketName 上传的桶的名称
	 * @param data       上传的文件
	 * @param fileName   上传后的文件名称
	 */
	@Override
	public UploadResult upload(String bucketName, byte[] data, String fileName) {
		try {
			return upload(bucketName, new ByteArrayInputStream(data), null, fileName);
		} catch (Exception e) {
			log.error("QcloudStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 *
	 * @param bucketName 上传的桶的名称
	 * @param data       上传的文件
	 * @param path       上传的路径
	 * @param fileName   上传后的文件名称
	 */
	@Override
	public UploadResult upload(String bucketName, byte[] data, String path, String fileName) {
		try {
			return upload(bucketName, new ByteArrayInputStream(data), path, fileName);
		} catch (Exception e) {
			log.error("QcloudStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 *
	 * @param inputStream 上传的文件流
	 * @param fileName    上传后的文件名称
	 */
	@Override
	public UploadResult upload(InputStream inputStream, String fileName) {
		try {
			return upload(inputStream, null, fileName);
		} catch (Exception e) {
			log.error("QcloudStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 *
	 * @param inputStream 上传的文件流
	 * @param path        上传的路径
	 * @param fileName    上传后的文件名称
	 */
	@Override
	public UploadResult upload(InputStream inputStream, String path, String fileName) {
		try {
			// isNotBlank skips null, empty and whitespace-only paths, leaving fileName as the
			// whole key.
			if (StrUtil.isNotBlank(path)) {
				// 结尾必须有一个/
				path = StrUtil.endWith(path, "/") ? path : path.concat("/");
				// Path "docs" and name "a.png" give key "docs/a.png"; path "docs/" gives the same
				// key because no second slash is added.
				fileName = path.concat(fileName);
			}
			// The default bucket's full name is bucketName + "-" + appId, e.g. "img" and "123"
			// give "img-123"; unlike the named-bucket overload, nothing checks or creates the
			// bucket here. The empty ObjectMetadata sets no content type or length from this
			// class.
			PutObjectResult result = client.putObject(storageProperties.getBucketName().concat("-").concat(storageProperties.getAppId()), fileName, inputStream, new ObjectMetadata());
			// 返回客户端上传结果
			return UploadResult.ok(StorageType.qcloud, storageProperties.getBucketName().concat("-").concat(storageProperties.getAppId()), fileName, result);
		} catch (CosClientException e) {
			log.error("QcloudStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 *
	 * @param bucketName  上传的桶
	 * @param inputStream 上传的文件流
	 * @param fileName    上传后的文件名称
	 */
	@Override
	public UploadResult upload(String bucketName, InputStream inputStream, String fileName) {
		try {
			return upload(bucketName, inputStream, null, fileName);
		} catch (Exception e) {
			log.error("QcloudStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 上传文件
	 *
	 * @param bucketName  上传的桶
	 * @param inputStream 上传的文件流
	 * @param path        上传的路径
	 * @param fileName    上传后的文件名称
	 */
	@Override
	public UploadResult upload(String bucketName, InputStream inputStream, String path, String fileName) {
		try {
			if (StrUtil.isNotBlank(path)) {
				// 结尾必须有一个/
				path = StrUtil.endWith(path, "/") ? path : path.concat("/");
				fileName = path.concat(fileName);
			}

			// The same suffixed name is rebuilt for the check, the create and the put, so all
			// three target one bucket; a CosClientException from any of them ends in a failed
			// result.
			boolean exists = client.doesBucketExist(bucketName.concat("-").concat(storageProperties.getAppId()));
			if (!exists) {
				client.createBucket(bucketName.concat("-").concat(storageProperties.getAppId()));
			}

			// The stream is not closed here; the File overloads close their own streams, and
			// callers passing a stream keep ownership of it.
			PutObjectResult result = client.putObject(bucketName.concat("-").concat(storageProperties.getAppId()), fileName, inputStream, new ObjectMetadata());
			return UploadResult.ok(StorageType.qcloud, bucketName.concat("-").concat(storageProperties.getAppId()), fileName, result);
		} catch (CosClientException e) {
			log.error("QcloudStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	/**
	 * 删除文件
	 *
	 * @param bucketName 桶的名称
	 * @param fileName   上传后的文件名称
	 */
	@Override
	public boolean delObject(String bucketName, String fileName) {
		try {
			// Uses the bucket name as given, with no appId suffix; true means only that
			// deleteObject threw no CosClientException.
			client.deleteObject(bucketName, fileName);
			return true;
		} catch (CosClientException e) {
			log.error("QcloudStorageProvider delObject error:{0}", e);
			return false;
		}
	}
}
