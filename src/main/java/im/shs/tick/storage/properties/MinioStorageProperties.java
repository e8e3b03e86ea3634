/*
 * Holds the MinIO endpoint on top of the inherited shared fields, bound from
 * tick.config.storage.providers.minio. The bean is registered only when client-id is set under
 * that prefix and is not false. The test also fills one by hand for MinioStorageBuilder.
 */
package im.shs.tick.storage.properties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * MinIO 存储配置，仅当配置了 tick.config.storage.providers.minio 时存在
 */
@Configuration
@ConditionalOnProperty(prefix = "tick.config.storage.providers.minio", name = "client-id")
@ConfigurationProperties(prefix = "tick.config.storage.providers.minio")
public class MinioStorageProperties extends BaseStorageProperties {

    /**
     * 服务地址，例: http://127.0.0.1:9000
     */
    private String endpoint;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
