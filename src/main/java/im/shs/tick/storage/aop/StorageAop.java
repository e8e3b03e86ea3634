/*
 * Before any method of any class in the provider package runs, reads the target's
 * storageProperties field by reflection. If that configuration is switched off, it logs the class
 * and method and throws StorageException, so the call never starts.
 */
package im.shs.tick.storage.aop;

import im.shs.tick.storage.exception.StorageException;
import im.shs.tick.storage.properties.BaseStorageProperties;

import java.lang.reflect.Field;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class StorageAop {
	
	private static final Logger log = LoggerFactory.getLogger(StorageAop.class);
	
	@Pointcut("execution(* im.shs.tick.storage.provider.*.*(..))")
	public void check() {
	}
		
	@Before("check()")//前置通知
	public void doBefore(JoinPoint jp) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		
		String className = jp.getTarget().getClass().getName();
		String methodName = jp.getSignature().getName();
		// getDeclaredField looks only at the target's own class, so each provider must declare
		// storageProperties itself or NoSuchFieldException is thrown.
		Field field = jp.getTarget().getClass().getDeclaredField("storageProperties");
		field.setAccessible(true);
		BaseStorageProperties properties = (BaseStorageProperties) field.get(jp.getTarget());
		field.setAccessible(false);
		
		if (!properties.isEnable()) {
			log.error("StorageProvider:{}-{} is not enable.", className, methodName);
			throw new StorageException("StorageProvider is not enable.");
		}

	}
}
