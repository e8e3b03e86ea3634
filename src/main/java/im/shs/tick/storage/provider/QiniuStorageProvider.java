/*
 * Uploads, downloads and deletes objects in Qiniu storage with an Auth, an UploadManager, an HTTP
 * Client and a BucketManager, all built together by init from the configured key pair. Uploads
 * sign a per-call token for the target bucket, send the stream under a key with an optional path
 * prefix, and parse the JSON reply into a DefaultPutRet. Downloads do not go through a bucket API:
 * they build a URL from the configured base URL, sign it and fetch it over HTTP. Every File and
 * byte[] overload funnels into one of the two stream uploads. Errors are logged and returned as
 * failed results.
 */
package im.shs.tick.storage.provider;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.qcloud.cos.exception.CosClientException;
import com.qiniu.common.QiniuException;
import com.qiniu.http.Client;
import com.qiniu.http.Response;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.storage.model.DefaultPutRet;
import com.qiniu.util.Auth;

import im.shs.tick.core.utils.JsonUtil;
import im.shs.tick.storage.enums.StorageType;
import im.shs.tick.storage.properties.QiniuStorageProperties;
import im.shs.tick.storage.vo.GetObject;
import im.shs.tick.storage.vo.UploadResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QiniuStorageProvider implements StorageProvider<QiniuStorageProperties> {
	private static final Logger log = LoggerFactory.getLogger(QiniuStorageProvider.class);

	/**
	 * Supplies the key pair to init, and the base URL for downloads and the default bucket for
	 * uploads.
	 */
	private QiniuStorageProperties storageProperties;

	/**
	 * Signs both upload tokens and private download URLs, so downloads and uploads share the same
	 * credentials.
	 */
	private Auth auth;
	private UploadManager client;
	private Client httpClient;
	private BucketManager bucketClient;

	public void setStorageProperties(QiniuStorageProperties storageProperties) {
		this.storageProperties = storageProperties;
	}

	/**
	 * All four clients stay null until this runs, so it must follow setStorageProperties and
	 * precede any other call. The region is fixed to region0 and is not read from the properties.
	 */
	public void init() {
		auth = Auth.create(storageProperties.getClientId(), storageProperties.getClientSecret());

		Configuration cfg = new Configuration(Region.region0());
		client = new UploadManager(cfg);
		httpClient = new Client(cfg);
		bucketClient = new BucketManager(auth, cfg);
	}

	/**
	 * The bucketName argument appears only in the log message; the object is located solely by the
	 * configured base URL and the file name.
	 */
	@Override
	public GetObject getObject(String bucketName, String fileName) {
		try {
			String domainOfBucket = storageProperties.getBaseUrl();
			// URLEncoder uses form encoding, which turns spaces into "+", so they are swapped back
			// to "%20" for a URL path, e.g. "a b.png" becomes "a%20b.png"; a "/" in the key is
			// encoded as "%2F".
			String encodedFileName = URLEncoder.encode(fileName, "utf-8").replace("+", "%20");
			String publicUrl = String.format("%s/%s", domainOfBucket, encodedFileName);
			// url签名
			String finalUrl = auth.privateDownloadUrl(publicUrl);
			// Only the response body stream is handed on; the caller receives no object metadata.
			return GetObject.ok(httpClient.get(finalUrl).bodyStream());
		} catch (CosClientException | IOException e) {
			log.error("QiniuStorageProvider get object [{}-{}] error:{}", bucketName, fileName, e);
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
		try (InputStream inputStream = new FileInputStream(file)) {
			// The key is a dashless random UUID plus the original extension, e.g. report.pdf
			// becomes 32 hex characters followed by ".pdf".
			String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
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
			// The try-with-resources closes the file stream after the delegated upload returns; a
			// missing file yields a failed result.
			return upload(inputStream, path, fileName);
		} catch (IOException e) {
			log.error("QiniuStorageProvider upload error:{0}", e);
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
			return upload(bucketName, inputStream, null, fileName);
		} catch (IOException e) {
			log.error("QiniuStorageProvider upload error:{0}", e);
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
			log.error("QiniuStorageProvider upload error:{0}", e);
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
			log.error("QiniuStorageProvider upload error:{0}", e);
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
			// A null array throws a NullPointerException in the ByteArrayInputStream constructor,
			// which the broad catch turns into a failed result.
			return upload(new ByteArrayInputStream(data), null, fileName);
		} catch (Exception e) {
			log.error("QiniuStorageProvider upload error:{0}", e);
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
			log.error("QiniuStorageProvider upload error:{0}", e);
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
			log.error("QiniuStorageProvider upload error:{0}", e);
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
			log.error("QiniuStorageProvider upload error:{0}", e);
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
			log.error("QiniuStorageProvider upload error:{0}", e);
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
			if (StrUtil.isNotBlank(path)) {
				// 结尾必须有一个/
				path = StrUtil.endWith(path, "/") ? path : path.concat("/");
				// Path "docs" and name "a.png" give key "docs/a.png"; a blank or null path leaves
				// the key unchanged.
				fileName = path.concat(fileName);
			}
			// The upload token is scoped to the default bucket name with no suffix; the two null
			// arguments pass no extra parameters and no MIME type.
			Response result = client.put(inputStream, fileName, auth.uploadToken(storageProperties.getBucketName()), null, null);
			// The reply body is JSON that DefaultPutRet maps to the stored key and hash, which
			// UploadResult.ok then carries along with the bucket and key.
			DefaultPutRet putRes = JsonUtil.readValue(result.bodyString(), DefaultPutRet.class);
			// 返回客户端上传结果
			return UploadResult.ok(StorageType.qiniu, storageProperties.getBucketName(), fileName, putRes);
		} catch (QiniuException e) {
			log.error("QiniuStorageProvider upload error:{0}", e);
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
			log.error("QiniuStorageProvider upload error:{0}", e);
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
			// The token is signed for the caller's bucket name exactly as given; unlike the COS
			// provider, nothing checks for the bucket or creates it.
			Response result = client.put(inputStream, fileName, auth.uploadToken(bucketName), null, null);
			DefaultPutRet putRes = JsonUtil.readValue(result.bodyString(), DefaultPutRet.class);
			return UploadResult.ok(StorageType.qiniu, bucketName, fileName, putRes);
		} catch (QiniuException e) {
			log.error("QiniuStorageProvider upload error:{0}", e);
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
			// The BucketManager signs the delete with the shared Auth; a QiniuException, e.g. for
			// a missing key, is logged and turned into false.
			bucketClient.delete(bucketName, fileName);
			return true;
		} catch (QiniuException e) {
			log.error("QiniuStorageProvider delObject error:{0}", e);
			return false;
		}
	}
}
