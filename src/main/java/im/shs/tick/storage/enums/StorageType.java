/*
 * Lists the supported storage services; each constant carries the bean name under which
 * StorageAutoConfiguration registers that service's provider, used by StorageHolder for lookups.
 */
package im.shs.tick.storage.enums;

public enum StorageType {
	/** minio */
	minio ("minioStorageProvider"),
	/** aliyun */
	aliyun ("aliyunStorageProvider"),
	/** qcloud */
	qcloud ("qcloudStorageProvider"),
	/** qiniu */
	qiniu ("qiniuStorageProvider"),
	/** upyun */
	upyun ("upyunStorageProvider");
	
	private String providerName;
	
	StorageType (String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }

}
