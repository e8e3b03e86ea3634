/*
 * Stores, fetches and deletes objects on a MinIO server through one MinioClient.
 * setStorageProperties and then init must run first; init builds the client and throws a
 * StorageException if the endpoint or port is invalid. Each File and byte[] upload overload opens
 * a stream and passes it to one of two InputStream overloads. Those overloads send the stream's
 * available() count as the object size and always use the content type application/octet-stream.
 * Overloads without a bucket name use the configured bucket, and those with one first create the
 * bucket if it is missing. MinIO failures are logged and returned as failed results or false.
 */
package im.shs.tick.storage.provider;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import im.shs.tick.storage.enums.StorageType;
import im.shs.tick.storage.exception.StorageException;
import im.shs.tick.storage.properties.MinioStorageProperties;
import im.shs.tick.storage.vo.GetObject;
import im.shs.tick.storage.vo.UploadResult;

import io.minio.MinioClient;
import io.minio.errors.ErrorResponseException;
import io.minio.errors.InsufficientDataException;
import io.minio.errors.InternalException;
import io.minio.errors.InvalidArgumentException;
import io.minio.errors.InvalidBucketNameException;
import io.minio.errors.InvalidEndpointException;
import io.minio.errors.InvalidPortException;
import io.minio.errors.InvalidResponseException;
import io.minio.errors.NoResponseException;
import io.minio.errors.RegionConflictException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

public class MinioStorageProvider implements StorageProvider<MinioStorageProperties> {

    private final static Logger log = LoggerFactory.getLogger(MinioStorageProvider.class);

    private MinioStorageProperties storageProperties;
    /**
     * Null until init succeeds, and every other method dereferences it.
     */
    private MinioClient client;

    public void setStorageProperties(MinioStorageProperties storageProperties) {
        this.storageProperties = storageProperties;
    }

    /**
     * An invalid endpoint or port is logged and thrown as a StorageException, so a provider
     * without a client is never handed out.
     */
    public void init() {
        try {
            // The endpoint, client id and secret come from the properties set beforehand; a second
            // call replaces the client.
            client = new MinioClient(
                    storageProperties.getEndpoint(),
                    storageProperties.getClientId(),
                    storageProperties.getClientSecret());
        } catch (InvalidEndpointException | InvalidPortException e) {
            log.error("MinioStorageProvider init error:{0}", e);
            throw new StorageException(e);
        }
    }

    @Override
    public GetObject getObject(String bucketName, String fileName) {
        try {
            // Only the data stream returned by the client is wrapped; no object metadata goes into
            // the result.
            return GetObject.ok(client.getObject(bucketName, fileName));
        } catch (InvalidBucketNameException | NoSuchAlgorithmException | InsufficientDataException | IOException | InvalidKeyException | NoResponseException | XmlPullParserException | ErrorResponseException | InternalException | InvalidArgumentException | InvalidResponseException  e) {
            log.error("MinioStorageProvider get object [{}-{}] error:{}", bucketName, fileName,e);
            return GetObject.failed();
        }
    }

    @Override
    public UploadResult upload(File file) {
        // The try-with-resources keeps the file stream open until the delegated put returns and
        // closes it afterwards, also when the put fails.
        try (InputStream inputStream = new FileInputStream(file)) {
            // 生成文件名
            String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
            // The key is a hyphen-free UUID, a dot and the file's extension, so photo.png becomes
            // 32 hex characters followed by .png. The null path sends it to the configured bucket
            // without a prefix.
            return upload(inputStream, null, fileName);
        } catch (IOException e) {
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(File file, String path) {
        try (InputStream inputStream = new FileInputStream(file)) {
            // 生成文件名
            String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
            // Same generated name, then prefixed with path by the InputStream overload.
            return upload(inputStream, path, fileName);
        } catch (IOException e) {
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(File file, String path, String fileName) {
        try (InputStream inputStream = new FileInputStream(file)) {
            // The file name is taken as given, so a repeat upload with the same path and name
            // writes to the same key.
            return upload(inputStream, path, fileName);
        } catch (IOException e) {
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(String bucketName, File file) {
        try (InputStream inputStream = new FileInputStream(file)) {
            // 生成文件名
            String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
            // Goes through the bucket overload, which creates bucketName if it does not exist.
            return upload(bucketName, inputStream, null, fileName);
        } catch (IOException e) {
            log.error("MinioStorageProvider upload error:{0}", e);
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
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(String bucketName, File file, String path, String fileName) {
        try (InputStream inputStream = new FileInputStream(file)) {
            return upload(bucketName, inputStream, path, fileName);
        } catch (IOException e) {
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(byte[] data, String fileName) {
        try {
            // A null data array makes the ByteArrayInputStream constructor throw a
            // NullPointerException, which only this broad catch handles; the inner overload
            // catches just the MinIO, IO and security exceptions it lists.
            return upload(new ByteArrayInputStream(data), null, fileName);
        } catch (Exception e) {
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(byte[] data, String path, String fileName) {
        try {
            // For a fresh ByteArrayInputStream, available() equals the array length, so the size
            // sent to MinIO is exact: 2048 for a 2048-byte array.
            return upload(new ByteArrayInputStream(data), path, fileName);
        } catch (Exception e) {
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(String bucketName, byte[] data, String fileName) {
        try {
            // Same as above, but the bucket is checked and created before the put.
            return upload(bucketName, new ByteArrayInputStream(data), null, fileName);
        } catch (Exception e) {
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(String bucketName, byte[] data, String path, String fileName) {
        try {
            return upload(bucketName, new ByteArrayInputStream(data), path, fileName);
        } catch (Exception e) {
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(InputStream inputStream, String fileName) {
        try {
            // With a null path, fileName is the full key in the configured bucket.
            return upload(inputStream, null, fileName);
        } catch (Exception e) {
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(InputStream inputStream, String path, String fileName) {
        try {
            // 设置对象的存储路径
            if (StrUtil.isNotBlank(path)) {
                // A blank path (null, empty or whitespace) leaves fileName alone. Otherwise
                // exactly one slash joins them, so "docs" and "docs/" with "a.txt" both give
                // "docs/a.txt".
                path = StrUtil.endWith(path, "/") ? path : path.concat("/");
                fileName = path.concat(fileName);
            }
            // The size is read from available() on the stream at this point. The two null
            // arguments supply nothing for the client's optional parameters, and the content type
            // is fixed whatever the extension.
            client.putObject(storageProperties.getBucketName(),
                    fileName,
                    inputStream,
                    (long) inputStream.available(),
                    null,
                    null,
                    "application/octet-stream");
            // The provider-specific result is passed as an empty string; the returned key includes
            // any path prefix.
            return UploadResult.ok(StorageType.minio,
                    storageProperties.getBucketName(),
                    fileName,
                    "");
        } catch (InvalidBucketNameException | InvalidResponseException | NoSuchAlgorithmException | IOException | InvalidKeyException | NoResponseException | XmlPullParserException | ErrorResponseException | InternalException | InvalidArgumentException | InsufficientDataException e) {
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(String bucketName, InputStream inputStream, String fileName) {
        try {
            // With a null path, fileName is the full key in bucketName, which is created if
            // missing.
            return upload(bucketName, inputStream, null, fileName);
        } catch (Exception e) {
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(String bucketName, InputStream inputStream, String path, String fileName) {
        try {
            // 设置对象的存储路径
            if (StrUtil.isNotBlank(path)) {
                path = StrUtil.endWith(path, "/") ? path : path.concat("/");
                fileName = path.concat(fileName);
            }

            // 判断存储桶是否存在
            boolean exists = client.bucketExists(bucketName);

            // makeBucket runs only when bucketExists reported false. RegionConflictException
            // appears in this catch alone, since only this overload calls makeBucket.
            if (!exists) {
                // 创建桶
                client.makeBucket(bucketName);
            }
            // 上传
            client.putObject(bucketName,
                    fileName,
                    inputStream,
                    (long) inputStream.available(),
                    null,
                    null,
                    "application/octet-stream");
            // 返回
            return UploadResult.ok(StorageType.minio,
                    bucketName,
                    fileName,
                    "");
        } catch (InvalidBucketNameException | InvalidResponseException | NoSuchAlgorithmException | IOException | InvalidKeyException | NoResponseException | XmlPullParserException | ErrorResponseException | InternalException | InvalidArgumentException | InsufficientDataException | RegionConflictException e) {
            // Any listed failure, whether from the bucket check, the bucket creation or the put,
            // is logged and returned as a failed result.
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }



    @Override
    public boolean delObject(String bucketName, String fileName) {
        try {
            // true means removeObject returned without throwing one of the listed exceptions.
            client.removeObject(bucketName, fileName);
            return true;
        } catch (InvalidBucketNameException | InvalidResponseException | NoSuchAlgorithmException | IOException | InvalidKeyException | NoResponseException | XmlPullParserException | ErrorResponseException | InternalException | InvalidArgumentException | InsufficientDataException e) {
            log.error("MinioStorageProvider delObject error:{0}", e);
            return false;
        }
    }
}
