/*
 * Holds the storage settings that Spring binds from properties under "tick.config.storage": an
 * on/off switch, the default provider, and a per-provider map of raw string settings. Plain
 * getters and setters carry the binding, and equals, hashCode and toString all cover the same
 * three fields.
 */
package im.shs.tick.storage.properties;

import im.shs.tick.storage.enums.StorageType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 对象存储配置
 */
@Configuration
@ConfigurationProperties(prefix = "tick.config.storage")
public class StorageProperties implements Serializable {

    /**
     * Defaults to true, so storage stays on unless the property sets it to false.
     */
    private boolean enable = true;
    private StorageType defaultProvider = StorageType.minio;
    /**
     * Keyed by provider type, each value is a free-form map of setting names to values; it starts
     * empty rather than null when nothing is configured.
     */
    private Map<StorageType, Map<String, String>> providers = new HashMap<>();

    public boolean isEnable() {
        return enable;
    }

    public StorageType getDefaultProvider() {
        return defaultProvider;
    }

    public Map<StorageType, Map<String, String>> getProviders() {
        return providers;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setDefaultProvider(StorageType defaultProvider) {
        this.defaultProvider = defaultProvider;
    }

    public void setProviders(Map<StorageType, Map<String, String>> providers) {
        this.providers = providers;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof StorageProperties)) return false;
        final StorageProperties other = (StorageProperties) o;
        // Asking the other object's canEqual lets a subclass that overrides it refuse equality
        // with a plain StorageProperties, which keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        if (this.isEnable() != other.isEnable()) return false;
        final Object this$defaultProvider = this.getDefaultProvider();
        final Object other$defaultProvider = other.getDefaultProvider();
        if (this$defaultProvider == null ? other$defaultProvider != null : !this$defaultProvider.equals(other$defaultProvider))
            return false;
        final Object this$providers = this.getProviders();
        final Object other$providers = other.getProviders();
        if (this$providers == null ? other$providers != null : !this$providers.equals(other$providers)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof StorageProperties;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Each field is folded in by multiplying by 59 and adding its code. enable adds 79 when
        // true and 97 when false, so an enabled instance starts at 1*59+79 = 138. A null field
        // adds 43.
        result = result * PRIME + (this.isEnable() ? 79 : 97);
        final Object $defaultProvider = this.getDefaultProvider();
        result = result * PRIME + ($defaultProvider == null ? 43 : $defaultProvider.hashCode());
        final Object $providers = this.getProviders();
        result = result * PRIME + ($providers == null ? 43 : $providers.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "StorageProperties(enable=" + this.isEnable() + ", defaultProvider=" + this.getDefaultProvider() + ", providers=" + this.getProviders() + ")";
    }
}
