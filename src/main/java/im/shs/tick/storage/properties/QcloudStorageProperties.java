/*
 * Holds the Tencent COS region and APPID on top of the inherited shared fields, bound from
 * tick.config.storage.providers.qcloud. It is registered only when client-id is set there and is
 * not false. With the example settings, a bucket named made comes back from the test as
 * made-1250000000.
 */
package im.shs.tick.storage.properties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Tencent COS 存储配置，仅当配置了 tick.config.storage.providers.qcloud 时存在
 */
@Configuration
@ConditionalOnProperty(prefix = "tick.config.storage.providers.qcloud", name = "client-id")
@ConfigurationProperties(prefix = "tick.config.storage.providers.qcloud")
public class QcloudStorageProperties extends BaseStorageProperties {

    /**
     * 地域，例: ap-guangzhou
     */
    private String region;

    /**
     * APPID，桶名为 bucketName-appId
     */
    private String appId;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
