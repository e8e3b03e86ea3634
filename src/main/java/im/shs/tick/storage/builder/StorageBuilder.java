/*
 * Turns one service's properties, typed by T, into a configured StorageProvider.
 */
package im.shs.tick.storage.builder;

import im.shs.tick.storage.properties.BaseStorageProperties;
import im.shs.tick.storage.provider.StorageProvider;

public interface StorageBuilder<T extends BaseStorageProperties> {
	
	StorageProvider build(T properties);
}
