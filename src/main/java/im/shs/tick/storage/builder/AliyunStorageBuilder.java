/*
 * Makes an Aliyun provider for the auto-configuration: build creates a new AliyunStorageProvider,
 * sets the given properties on it, calls its init, and returns it as a StorageProvider; create
 * returns a new, stateless builder.
 */
package im.shs.tick.storage.builder;

import im.shs.tick.storage.properties.AliyunStorageProperties;
import im.shs.tick.storage.provider.AliyunStorageProvider;
import im.shs.tick.storage.provider.StorageProvider;

public class AliyunStorageBuilder implements StorageBuilder<AliyunStorageProperties> {
	
	public static AliyunStorageBuilder create() {
	    return new AliyunStorageBuilder();
	}
	
	@Override
	public StorageProvider build(AliyunStorageProperties properties) {
		AliyunStorageProvider storageProvider = new AliyunStorageProvider();
		storageProvider.setStorageProperties(properties);
		storageProvider.init();
		return storageProvider;
	}

}
