/*
 * Holds the Qiniu download base URL on top of the inherited shared fields, bound from
 * tick.config.storage.providers.qiniu. It is registered only when client-id is set there and is
 * not false, even with enable=false, which the test of disabled providers relies on.
 */
package im.shs.tick.storage.properties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Qiniu 存储配置，仅当配置了 tick.config.storage.providers.qiniu 时存在
 */
@Configuration
@ConditionalOnProperty(prefix = "tick.config.storage.providers.qiniu", name = "client-id")
@ConfigurationProperties(prefix = "tick.config.storage.providers.qiniu")
public class QiniuStorageProperties extends BaseStorageProperties {

    /**
     * 下载域名，例: http://cdn.example.com
     */
    private String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
