/*
 * Holds the Aliyun OSS endpoint on top of the shared fields inherited from BaseStorageProperties,
 * bound from tick.config.storage.providers.aliyun. The bean is registered only when client-id is
 * set under that prefix and is not false, so setting an endpoint or bucket alone leaves it out.
 */
package im.shs.tick.storage.properties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Aliyun OSS 存储配置，仅当配置了 tick.config.storage.providers.aliyun 时存在
 */
@Configuration
@ConditionalOnProperty(prefix = "tick.config.storage.providers.aliyun", name = "client-id")
@ConfigurationProperties(prefix = "tick.config.storage.providers.aliyun")
public class AliyunStorageProperties extends BaseStorageProperties {

    /**
     * 服务地址，例: http://oss-cn-hangzhou.aliyuncs.com
     */
    private String endpoint;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
