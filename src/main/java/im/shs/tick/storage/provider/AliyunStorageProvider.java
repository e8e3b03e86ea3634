/*
 * Stores, fetches and deletes objects in Aliyun OSS through one OSS client. setStorageProperties
 * and then init must run before any other call, because the client is built only in init, from the
 * configured endpoint and credentials. Each File and byte[] upload overload opens a stream and
 * hands it to one of the two InputStream overloads. Those without a bucket name write to the
 * configured bucket; those with one first create the bucket if it is missing. OSS and client
 * failures are logged and turned into failed results or false rather than thrown.
 */
package im.shs.tick.storage.provider;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.PutObjectResult;

import im.shs.tick.storage.enums.StorageType;
import im.shs.tick.storage.properties.AliyunStorageProperties;
import im.shs.tick.storage.vo.GetObject;
import im.shs.tick.storage.vo.UploadResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliyunStorageProvider implements StorageProvider<AliyunStorageProperties> {
    private final static Logger log = LoggerFactory.getLogger(AliyunStorageProvider.class);

    private AliyunStorageProperties storageProperties;
    /**
     * Null until init runs, and every other method dereferences it.
     */
    private OSS client;

    public void setStorageProperties(AliyunStorageProperties storageProperties) {
        this.storageProperties = storageProperties;
    }

    /**
     * Builds the client from the endpoint, client id and secret; calling it again replaces the
     * client.
     */
    public void init() {
        client = new OSSClientBuilder().build(
                storageProperties.getEndpoint(),
                storageProperties.getClientId(),
                storageProperties.getClientSecret());
    }

    @Override
    public GetObject getObject(String bucketName, String fileName) {
        try {
            OSSObject object = client.getObject(bucketName, fileName);
            // Both the content stream and the whole OSSObject go into the result.
            return GetObject.ok(object.getObjectContent(), object);
        } catch (OSSException | ClientException e) {
            log.error("AliyunStorageProvider get object [{}-{}] error:{}", bucketName, fileName, e);
            return GetObject.failed();
        }
    }

    @Override
    public UploadResult upload(File file) {
        // The try-with-resources closes the file stream only after the delegated upload returns,
        // so the stream stays open while OSS reads it.
        try (InputStream inputStream = new FileInputStream(file)) {
            // 生成文件名
            String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
            // The generated key is a hyphen-free UUID, a dot and the source file's extension, so
            // report.pdf uploads as 32 hex characters followed by .pdf and the original base name
            // is dropped.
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
            // Same naming as the no-path overload, with the path then prefixed by the InputStream
            // overload.
            return upload(inputStream, path, fileName);
        } catch (IOException e) {
            log.error("MinioStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(File file, String path, String fileName) {
        try (InputStream inputStream = new FileInputStream(file)) {
            // The caller's file name is used as given, so two uploads with the same path and name
            // target the same key.
            return upload(inputStream, path, fileName);
        } catch (IOException e) {
            log.error("AliyunStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(String bucketName, File file) {
        try (InputStream inputStream = new FileInputStream(file)) {
            // 生成文件名
            String fileName = IdUtil.simpleUUID() + "." + FileUtil.extName(file.getName());
            // A null path makes the bucket overload skip the prefix step and use the generated
            // name as the whole key.
            return upload(bucketName, inputStream, null, fileName);
        } catch (IOException e) {
            log.error("AliyunStorageProvider upload error:{0}", e);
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
            log.error("AliyunStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(String bucketName, File file, String path, String fileName) {
        try (InputStream inputStream = new FileInputStream(file)) {
            return upload(bucketName, inputStream, path, fileName);
        } catch (IOException e) {
            log.error("AliyunStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    // ----------------------------------------------------- byte[]

    @Override
    public UploadResult upload(byte[] data, String fileName) {
        try {
            // new ByteArrayInputStream(null) throws a NullPointerException, and this broad catch
            // turns it into a failed result; the inner overload itself catches only OSS and client
            // exceptions.
            return upload(new ByteArrayInputStream(data), null,
                    fileName);
        } catch (Exception e) {
            log.error("AliyunStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(byte[] data, String path, String fileName) {
        try {
            return upload(new ByteArrayInputStream(data), path,
                    fileName);
        } catch (Exception e) {
            log.error("AliyunStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(String bucketName, byte[] data, String fileName) {
        try {
            // Routed to the bucket overload, so the bucket is checked and created if absent before
            // the put.
            return upload(bucketName, new ByteArrayInputStream(data), null,
                    fileName);
        } catch (Exception e) {
            log.error("AliyunStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(String bucketName, byte[] data, String path, String fileName) {
        try {
            return upload(bucketName, new ByteArrayInputStream(data), path,
                    fileName);
        } catch (Exception e) {
            log.error("AliyunStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    // ----------------------------------------------------- InputStream

    @Override
    public UploadResult upload(InputStream inputStream, String fileName) {
        try {
            // Lands in the configured bucket with fileName as the full key.
            return upload(inputStream, null,
                    fileName);
        } catch (Exception e) {
            log.error("AliyunStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(InputStream inputStream, String path, String fileName) {
        try {
            // 设置对象的存储路径
            if (StrUtil.isNotBlank(path)) {
                // A blank path (null, empty or whitespace) skips the prefix. Otherwise a slash is
                // added only when missing, so "img" and "img/" with "a.png" both give the key
                // "img/a.png".
                path = StrUtil.endWith(path, "/") ? path : path.concat("/");
                fileName = path.concat(fileName);
            }
            // No bucket existence check or creation is done here, unlike the overload that takes a
            // bucket name.
            PutObjectResult result = client.putObject(storageProperties.getBucketName(), fileName, inputStream);
            // The returned key includes the path prefix, so it can be passed straight to getObject
            // or delObject with the same bucket.
            return UploadResult.ok(StorageType.aliyun,
                    storageProperties.getBucketName(),
                    fileName,
                    result);
        } catch (OSSException | ClientException e) {
            log.error("AliyunStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public UploadResult upload(String bucketName, InputStream inputStream, String fileName) {
        try {
            // Delegates with a null path, so fileName is the whole key inside bucketName.
            return upload(bucketName, inputStream, null,
                    fileName);
        } catch (Exception e) {
            log.error("AliyunStorageProvider upload error:{0}", e);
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
            boolean exists = client.doesBucketExist(bucketName);

            // Checking first means createBucket is called only for a missing bucket; an existing
            // one is reused.
            if (!exists) {
                // 创建桶
                client.createBucket(bucketName);
            }
            // 上传
            PutObjectResult result = client.putObject(bucketName, fileName, inputStream);
            // 返回
            return UploadResult.ok(StorageType.aliyun,
                    bucketName,
                    fileName,
                    result);
        } catch (OSSException | ClientException e) {
            log.error("AliyunStorageProvider upload error:{0}", e);
            return UploadResult.failed();
        }
    }

    @Override
    public boolean delObject(String bucketName, String fileName) {
        try {
            // true means deleteObject returned without an OSS or client exception.
            client.deleteObject(bucketName, fileName);
            return true;
        } catch (OSSException | ClientException e) {
            log.error("AliyunStorageProvider delObject error:{0}", e);
            return false;
        }
    }
}
