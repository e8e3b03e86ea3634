/*
 * Holds the Upyun API endpoint on top of the inherited shared fields, bound from
 * tick.config.storage.providers.upyun. It is registered only when client-id is set there and is
 * not false. UpyunStorageProvider reads endpoint each time it builds a client for a new bucket.
 */
package im.shs.tick.storage.properties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Upyun 存储配置，仅当配置了 tick.config.storage.providers.upyun 时存在
 */
@Configuration
@ConditionalOnProperty(prefix = "tick.config.storage.providers.upyun", name = "client-id")
@ConfigurationProperties(prefix = "tick.config.storage.providers.upyun")
public class UpyunStorageProperties extends BaseStorageProperties {

    /**
     * API 地址 (RestManager.setApiDomain)，为空时使用 SDK 默认地址
     */
    private String endpoint;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
