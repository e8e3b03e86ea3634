/*
 * Makes a Qiniu provider: build creates a new QiniuStorageProvider, sets the given properties,
 * then calls init and returns it as a StorageProvider; create hands out a new stateless builder
 * each time.
 */
package im.shs.tick.storage.builder;

import im.shs.tick.storage.properties.QiniuStorageProperties;
import im.shs.tick.storage.provider.QiniuStorageProvider;
import im.shs.tick.storage.provider.StorageProvider;

public class QiniuStorageBuilder implements StorageBuilder<QiniuStorageProperties> {
	
	public static QiniuStorageBuilder create() {
	    return new QiniuStorageBuilder();
	}
	
	@Override
	public StorageProvider build(QiniuStorageProperties properties) {
		QiniuStorageProvider storageProvider = new QiniuStorageProvider();
		storageProvider.setStorageProperties(properties);
		storageProvider.init();
		return storageProvider;
	}

}
