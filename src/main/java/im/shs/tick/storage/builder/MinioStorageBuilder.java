/*
 * Makes a Minio provider: build creates a new MinioStorageProvider, sets the given properties,
 * then calls init and returns it as a StorageProvider; create hands out a new stateless builder
 * each time.
 */
package im.shs.tick.storage.builder;

import im.shs.tick.storage.properties.MinioStorageProperties;
import im.shs.tick.storage.provider.MinioStorageProvider;
import im.shs.tick.storage.provider.StorageProvider;

public class MinioStorageBuilder implements StorageBuilder<MinioStorageProperties> {
	
	public static MinioStorageBuilder create() {
	    return new MinioStorageBuilder();
	}
	
	@Override
	public StorageProvider build(MinioStorageProperties properties) {
		MinioStorageProvider storageProvider = new MinioStorageProvider();
		storageProvider.setStorageProperties(properties);
		storageProvider.init();
		return storageProvider;
	}

}
