/*
 * Holds the settings that each provider's properties class inherits: the enable flag, the client
 * id and secret, and the default bucket name. Spring binds them through the setters under each
 * subclass's own prefix, so every field needs a setter with the matching name. enable stays true
 * unless it is set.
 */
package im.shs.tick.storage.properties;

/**
 * 各服务商共有的存储配置
 */
public class BaseStorageProperties {

    /**
     * 是否启用，默认启用；为 false 时 StorageAop 拒绝该服务商的所有调用
     */
    private boolean enable = true;
    /**
     * 客户端ID (accessKey / secretId / 操作员)
     */
    private String clientId;
    /**
     * 客户端密钥 (secretKey / 操作员密码)
     */
    private String clientSecret;
    /**
     * 默认桶名
     */
    private String bucketName;

    public boolean isEnable() {
        return enable;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}
