/*
 * Makes a Qcloud provider for the auto-configuration: build creates a new QcloudStorageProvider,
 * sets the given properties on it, calls its init, and returns it as a StorageProvider; create
 * returns a new, stateless builder.
 */
package im.shs.tick.storage.builder;

import im.shs.tick.storage.properties.QcloudStorageProperties;
import im.shs.tick.storage.provider.QcloudStorageProvider;
import im.shs.tick.storage.provider.StorageProvider;

public class QcloudStorageBuilder implements StorageBuilder<QcloudStorageProperties> {
	
	public static QcloudStorageBuilder create() {
	    return new QcloudStorageBuilder();
	}
	
	@Override
	public StorageProvider build(QcloudStorageProperties properties) {
		QcloudStorageProvider storageProvider = new QcloudStorageProvider();
		storageProvider.setStorageProperties(properties);
		storageProvider.init();
		return storageProvider;
	}

}
