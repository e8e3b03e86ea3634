/*
 * Makes an Upyun provider: build creates a new UpyunStorageProvider, sets the given properties,
 * then calls init and returns it as a StorageProvider; create hands out a new stateless builder
 * each time.
 */
package im.shs.tick.storage.builder;

import im.shs.tick.storage.properties.UpyunStorageProperties;
import im.shs.tick.storage.provider.StorageProvider;
import im.shs.tick.storage.provider.UpyunStorageProvider;

public class UpyunStorageBuilder implements StorageBuilder<UpyunStorageProperties> {
	
	public static UpyunStorageBuilder create() {
	    return new UpyunStorageBuilder();
	}
	
	@Override
	public StorageProvider build(UpyunStorageProperties properties) {
		UpyunStorageProvider storageProvider = new UpyunStorageProvider();
		storageProvider.setStorageProperties(properties);
		storageProvider.init();
		return storageProvider;
	}

}
