/*
 * Stores, reads and deletes objects on Upyun through the SDK's RestManager. Every upload overload
 * ends in upload(bucketName, InputStream, path, fileName). File overloads open the file in
 * try-with-resources and, when no name is given, make one from a dashless UUID plus the file's
 * extension. Byte-array overloads wrap the array in a stream, and overloads without a bucket use
 * the configured one. That final method joins path and name into the key. It, getObject and
 * delObject turn IO and SDK exceptions and non-2xx responses into failures. Clients are built per
 * bucket on first use, so setStorageProperties must come first.
 */
package im.shs.tick.storage.provider;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.upyun.RestManager;
import com.upyun.UpException;

import im.shs.tick.storage.enums.StorageType;
import im.shs.tick.storage.properties.UpyunStorageProperties;
import im.shs.tick.storage.vo.GetObject;
import im.shs.tick.storage.vo.UploadResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Upyun implementation of StorageProvider. Call setStorageProperties and then init before use.
 * A RestManager serves one bucket, so one is kept per bucket name.
 */
public class UpyunStorageProvider implements StorageProvider<UpyunStorageProperties> {
	private static final Logger log = LoggerFactory.getLogger(UpyunStorageProvider.class);

	private UpyunStorageProperties storageProperties;
	/**
	 * Holds one client per bucket name. computeIfAbsent on a ConcurrentHashMap runs the factory at
	 * most once per key, even under concurrent calls. It throws NullPointerException for a null
	 * key, so a null bucket name, configured or passed, throws there; only the overloads that
	 * catch Exception turn that into a failed result.
	 */
	private final Map<String, RestManager> clients = new ConcurrentHashMap<>();

	/**
	 * Must be called before init and before any operation, since client() reads the client id,
	 * secret and endpoint from these properties.
	 */
	public void setStorageProperties(UpyunStorageProperties storageProperties) {
		this.storageProperties = storageProperties;
	}

	public void init() {
		client(storageProperties.getBucketName());
	}

	/**
	 * The endpoint is read only when a bucket's client is first built, so later changes to the
	 * properties do not reach clients already cached.
	 */
	private RestManager client(String bucketName) {
		return clients.computeIfAbsent(bucketName, name -> {
			// 操作员为 clientId，操作员密码为 clientSecret
			RestManager client = new RestManager(name, storageProperties.getClientId(), storageProperties.getClientSecret());
			if (StrUtil.isNotBlank(storageProperties.getEndpoint())) {
				client.setApiDomain(storageProperties.getEndpoint());
			}
			return client;
		});
	}

	@Override
	public GetObject getObject(String bucketName, String fileName) {
		try {
			// On success the body stream is returned unread, with the Response kept as GetObject's
			// object. The open connection therefore passes to the caller, who must read and close
			// the stream. A failed response is closed here because nothing else holds it.
			Response response = client(bucketName).readFile(fileName);
			if (response.isSuccessful()) {
				return GetObject.ok(response.body().byteStream(), response);
			}
			response.close();
			log.error("UpyunStorageProvider get object [{}-{}] error:{}", bucketName, fileName, response);
			return GetObject.failed();
		} catch (IOException | UpException e) {
			log.error("UpyunStorageProvider get object [{}-{}] error:{}", bucketName, fileName, e);
			return GetObject.failed();
		}
	}

	@Override
	public UploadResult upload(File file) {
		// The file is closed by try-with-resources after the nested upload returns, whether it
		// succeeded or failed. A missing file makes FileInputStream throw FileNotFoundException,
		// which is an IOException, so the result is failed.
		try (InputStream inputStream = new FileInputStream(file)) {
			// 生成文件名
			String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
			// For example, for note.txt the name is 32 lowercase hex characters plus .txt. With a
			// null path that name is the whole key, in the configured bucket.
			return upload(inputStream, null, fileName);
		} catch (IOException e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public UploadResult upload(File file, String path) {
		try (InputStream inputStream = new FileInputStream(file)) {
			// 生成文件名
			String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
			return upload(inputStream, path, fileName);
		} catch (IOException e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public UploadResult upload(File file, String path, String fileName) {
		try (InputStream inputStream = new FileInputStream(file)) {
			return upload(inputStream, path, fileName);
		} catch (IOException e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public UploadResult upload(String bucketName, File file) {
		try (InputStream inputStream = new FileInputStream(file)) {
			// 生成文件名
			String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
			return upload(bucketName, inputStream, null, fileName);
		} catch (IOException e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public UploadResult upload(String bucketName, File file, String path) {
		try (InputStream inputStream = new FileInputStream(file)) {
			// 生成文件名
			String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
			return upload(bucketName, inputStream, path, fileName);
		} catch (IOException e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public UploadResult upload(String bucketName, File file, String path, String fileName) {
		try (InputStream inputStream = new FileInputStream(file)) {
			return upload(bucketName, inputStream, path, fileName);
		} catch (IOException e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public UploadResult upload(byte[] data, String fileName) {
		try {
			// A null array makes the ByteArrayInputStream constructor throw NullPointerException,
			// which this catch turns into a failed result.
			return upload(new ByteArrayInputStream(data), null, fileName);
		} catch (Exception e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public UploadResult upload(byte[] data, String path, String fileName) {
		try {
			return upload(new ByteArrayInputStream(data), path, fileName);
		} catch (Exception e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public UploadResult upload(String bucketName, byte[] data, String fileName) {
		try {
			return upload(bucketName, new ByteArrayInputStream(data), null, fileName);
		} catch (Exception e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public UploadResult upload(String bucketName, byte[] data, String path, String fileName) {
		try {
			return upload(bucketName, new ByteArrayInputStream(data), path, fileName);
		} catch (Exception e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public UploadResult upload(InputStream inputStream, String fileName) {
		try {
			return upload(inputStream, null, fileName);
		} catch (Exception e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public UploadResult upload(InputStream inputStream, String path, String fileName) {
		// 上传至配置的桶
		return upload(storageProperties.getBucketName(), inputStream, path, fileName);
	}

	@Override
	public UploadResult upload(String bucketName, InputStream inputStream, String fileName) {
		try {
			return upload(bucketName, inputStream, null, fileName);
		} catch (Exception e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public UploadResult upload(String bucketName, InputStream inputStream, String path, String fileName) {
		// 设置对象的存储路径
		if (StrUtil.isNotBlank(path)) {
			// 结尾必须有一个/
			path = StrUtil.endWith(path, "/") ? path : path.concat("/");
			// Path docs or docs/ with name a.txt both give the key docs/a.txt. A blank path, such
			// as a single space, skips this step, so the key is just the name.
			fileName = path.concat(fileName);
		}
		// The content length sent is inputStream.available(), as in the Minio provider.
		try (Response response = client(bucketName).writeFile(fileName, inputStream, null)) {
			// Any non-2xx status counts as a failure; the response is logged and then closed by
			// the try.
			if (!response.isSuccessful()) {
				log.error("UpyunStorageProvider upload error:{}", response);
				return UploadResult.failed();
			}
			// 返回客户端上传结果 (x-upyun-* 响应头)
			return UploadResult.ok(StorageType.upyun, bucketName, fileName, response.headers());
		} catch (IOException | UpException e) {
			log.error("UpyunStorageProvider upload error:{0}", e);
			return UploadResult.failed();
		}
	}

	@Override
	public boolean delObject(String bucketName, String fileName) {
		// Returns true only for a 2xx status; a missing bucket or key, answered with another
		// status, gives false.
		try (Response response = client(bucketName).deleteFile(fileName, null)) {
			return response.isSuccessful();
		} catch (IOException | UpException e) {
			log.error("UpyunStorageProvider delObject error:{0}", e);
			return false;
		}
	}
}
