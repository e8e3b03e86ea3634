/*
 * Registers one StorageProvider bean per storage service, each built from that service's
 * properties bean through its builder. Each bean method name, such as minioStorageProvider, is the
 * bean name and matches the provider name held by StorageType. StorageHolder can therefore find a
 * provider by name in its injected map. A user-defined bean with the same name takes the place of
 * the built one.
 */
package im.shs.tick.storage;

import im.shs.tick.storage.builder.AliyunStorageBuilder;
import im.shs.tick.storage.builder.MinioStorageBuilder;
import im.shs.tick.storage.builder.QcloudStorageBuilder;
import im.shs.tick.storage.builder.QiniuStorageBuilder;
import im.shs.tick.storage.builder.UpyunStorageBuilder;
import im.shs.tick.storage.properties.AliyunStorageProperties;
import im.shs.tick.storage.properties.MinioStorageProperties;
import im.shs.tick.storage.properties.QcloudStorageProperties;
import im.shs.tick.storage.properties.QiniuStorageProperties;
import im.shs.tick.storage.properties.UpyunStorageProperties;
import im.shs.tick.storage.provider.StorageProvider;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The whole configuration, including the package scan that brings in the aspect and the holder,
 * loads when tick.config.storage.enable is true or unset; setting it to false turns all of it off.
 */
@Configuration
@ConditionalOnProperty(prefix = "tick.config.storage", name = "enable", matchIfMissing = true)
@ComponentScan(value = "im.shs.tick.storage")
public class StorageAutoConfiguration {

	//Minio 存储构造器
	@Bean
	@ConditionalOnBean(MinioStorageProperties.class)  //元素存在时
	@ConditionalOnMissingBean(name = "minioStorageProvider") //元素缺失时
	public StorageProvider minioStorageProvider(MinioStorageProperties minioStorageProperties) {
		// Skipped when no MinioStorageProperties bean exists, so a service without properties gets
		// no provider and no entry under its name.
		return MinioStorageBuilder.create().build(minioStorageProperties);
	}

	//Aliyun 存储构造器
	@Bean
	@ConditionalOnBean(AliyunStorageProperties.class)
	@ConditionalOnMissingBean(name = "aliyunStorageProvider")
	public StorageProvider aliyunStorageProvider(AliyunStorageProperties aliyunStorageProperties) {
		// Built the same way as the Minio provider, gated on its own properties bean and bean
		// name.
		return AliyunStorageBuilder.create().build(aliyunStorageProperties);
	}
	
	//Qcloud 存储构造器
	@Bean
	@ConditionalOnBean(QcloudStorageProperties.class)
	@ConditionalOnMissingBean(name = "qcloudStorageProvider")
	public StorageProvider qcloudStorageProvider(QcloudStorageProperties qcloudStorageProperties) {
		return QcloudStorageBuilder.create().build(qcloudStorageProperties);
	}
	
	//Qiniu 存储构造器
	@Bean
	@ConditionalOnBean(QiniuStorageProperties.class)
	@ConditionalOnMissingBean(name = "qiniuStorageProvider")
	public StorageProvider qiniuStorageProvider(QiniuStorageProperties qiniuStorageProperties) {
		return QiniuStorageBuilder.create().build(qiniuStorageProperties);
	}
	
	//Upyun 存储构造器
	@Bean
	@ConditionalOnBean(UpyunStorageProperties.class)
	@ConditionalOnMissingBean(name = "upyunStorageProvider")
	public StorageProvider upyunStorageProvider(UpyunStorageProperties upyunStorageProperties) {
		return UpyunStorageBuilder.create().build(upyunStorageProperties);
	}
	
}
