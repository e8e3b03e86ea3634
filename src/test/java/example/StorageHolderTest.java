/*
 * Starts a Spring Boot context from example/application.yml and drives StorageHolder once for each
 * StorageType. It checks the upload, read and delete round trip, keys built from path and name,
 * failures returned instead of thrown, uploaded files being closed, and missing named buckets
 * being created. Two tests start their own contexts to check which provider beans exist, the
 * default provider, a disabled provider being refused and a disabled module being absent. The last
 * test builds a MinIO provider without Spring.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import im.shs.tick.storage.builder.MinioStorageBuilder;
import im.shs.tick.storage.enums.StorageType;
import im.shs.tick.storage.exception.StorageException;
import im.shs.tick.storage.holder.StorageHolder;
import im.shs.tick.storage.properties.MinioStorageProperties;
import im.shs.tick.storage.provider.StorageProvider;
import im.shs.tick.storage.vo.GetObject;
import im.shs.tick.storage.vo.UploadResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs the jobs as an application does: StorageHolder injected, the example's settings, the real
 * SDKs against the stand-ins that stubs/start runs.
 */
@SpringBootTest(classes = StorageHolderTest.App.class, properties = "spring.config.location=file:example/application.yml")
class StorageHolderTest {

	private static final byte[] CONTENT = "hello tick".getBytes(StandardCharsets.UTF_8);

	@SpringBootConfiguration
	@EnableAutoConfiguration
	static class App {
	}

	@Autowired
	private StorageHolder storageHolder;

	@TempDir
	Path dir;

	/**
	 * Rewrites note.txt in the test's temporary directory with CONTENT on each call; Files.write
	 * truncates any earlier content.
	 */
	private File file() throws IOException {
		return Files.write(dir.resolve("note.txt"), CONTENT).toFile();
	}

	/**
	 * Asserts success first, so a failed read fails the test here instead of with a
	 * NullPointerException from a failed result's null stream.
	 */
	private static byte[] read(GetObject object) throws IOException {
		assertTrue(object.isSuccess());
		return object.getInputStream().readAllBytes();
	}

	@ParameterizedTest
	@EnumSource(StorageType.class)
	void uploadGetDeleteOnEachService(StorageType type) throws IOException {
		// With path docs, the key must be docs/ followed by a 32-hex-character name and the
		// original .txt extension.
		UploadResult result = storageHolder.upload(type, file(), "docs");

		assertTrue(result.isSuccess());
		assertEquals(type, result.getType());
		assertTrue(result.getFileName().matches("docs/[0-9a-f]{32}\\.txt"), result.getFileName());
		assertArrayEquals(CONTENT, read(storageHolder.getObject(type, result.getBucketName(), result.getFileName())));
		assertTrue(storageHolder.delObject(type, result.getBucketName(), result.getFileName()));
		// Reading again after the delete must fail, which shows the delete reached the service.
		assertFalse(storageHolder.getObject(type, result.getBucketName(), result.getFileName()).isSuccess());
	}

	/**
	 * Works only where /proc exists. Each entry of /proc/self/fd is a symbolic link to a file this
	 * process holds open, so the file counts as open if any link points to its path.
	 */
	private static boolean isOpen(File file) throws IOException {
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				// A descriptor listed by the stream may be closed before its link is read;
				// NoSuchFileException then skips it.
				try {
					if (file.toPath().equals(Files.readSymbolicLink(fd))) {
						return true;
					}
				} catch (NoSuchFileException closedMeanwhile) {
					// an fd of another thread
				}
			}
		}
		return false;
	}

	@ParameterizedTest
	@EnumSource(StorageType.class)
	void uploadedFileIsClosedOnEachService(StorageType type) throws IOException {
		File file = file();
		UploadResult result = storageHolder.upload(type, file, "docs");
		assertFalse(isOpen(file));
		// Covers the File overloads both with and without a bucket. For qcloud the bare name tick
		// is passed, as explained in the key test below.
		String bucket = type == StorageType.qcloud ? "tick" : result.getBucketName();
		assertTrue(storageHolder.upload(type, bucket, file, "docs").isSuccess());
		assertFalse(isOpen(file));
	}

	@ParameterizedTest
	@EnumSource(StorageType.class)
	void keyIsPathSlashFileNameOnEachService(StorageType type) {
		UploadResult result = storageHolder.upload(type, CONTENT, "docs", "a.txt");
		assertEquals("docs/a.txt", result.getFileName());
		// The COS overloads that take a bucket add its app id themselves.
		String bucket = type == StorageType.qcloud ? "tick" : result.getBucketName();
		// A path that already ends in a slash gets no second one.
		assertEquals("docs/b.txt", storageHolder.upload(type, bucket, CONTENT, "docs/", "b.txt").getFileName());
		// A blank path, here one space, is dropped, so the key is the name alone.
		assertEquals("c.txt", storageHolder.upload(type, CONTENT, " ", "c.txt").getFileName());
	}

	@ParameterizedTest
	@EnumSource(StorageType.class)
	void failuresAreReturnedNotThrownOnEachService(StorageType type) {
		assertFalse(storageHolder.upload(type, new File(dir.toFile(), "missing.txt")).isSuccess());
		// Null data must also give a failed result, not an exception.
		assertFalse(storageHolder.upload(type, (byte[]) null, "docs", "a.txt").isSuccess());
		UploadResult result = storageHolder.upload(type, CONTENT, "docs", "present.txt");
		// The key was never written, so the read fails even though the bucket exists.
		assertFalse(storageHolder.getObject(type, result.getBucketName(), "docs/absent.txt").isSuccess());
		// For qcloud the absent bucket name carries the same suffix that the configured app id
		// adds in namedBucketIsCreatedWhenMissing. For the other types a random UUID keeps the
		// name unused.
		String absentBucket = type == StorageType.qcloud ? "absent-1250000000" : "absent-" + UUID.randomUUID();
		assertFalse(storageHolder.delObject(type, absentBucket, "docs/present.txt"));
	}

	@ParameterizedTest
	@EnumSource(value = StorageType.class, names = {"minio", "aliyun", "qcloud"})
	void namedBucketIsCreatedWhenMissing(StorageType type) throws IOException {
		String bucket = type == StorageType.qcloud ? "made" : "made-" + UUID.randomUUID();

		UploadResult result = storageHolder.upload(type, bucket, file());

		assertTrue(result.isSuccess());
		// The qcloud result adds the configured app id, so made comes back as made-1250000000; the
		// other types return the name as given.
		assertEquals(type == StorageType.qcloud ? "made-1250000000" : bucket, result.getBucketName());
		assertArrayEquals(CONTENT, read(storageHolder.getObject(type, result.getBucketName(), result.getFileName())));
	}

	@Test
	void callsWithoutTypeGoToTheDefaultProvider() throws IOException {
		UploadResult result = storageHolder.upload(file());

		// The settings in example/application.yml make minio the default, so the upload without a
		// type lands there.
		assertEquals(StorageType.minio, result.getType());
		assertArrayEquals(CONTENT, read(storageHolder.getObject(StorageType.minio, result.getBucketName(), result.getFileName())));
		assertTrue(storageHolder.delObject(result.getBucketName(), result.getFileName()));
		assertFalse(storageHolder.getObject(result.getBucketName(), result.getFileName()).isSuccess());
	}

	@Test
	void configuredServicesOnlyWithTheirDefaultAndDisabledOnesRejected() {
		// This context is not given spring.config.location, so example/application.yml is not
		// read. Only the two providers given a client-id here are created, as the bean names show.
		try (ConfigurableApplicationContext context = new SpringApplicationBuilder(App.class).properties(
				"tick.config.storage.default-provider=upyun",
				"tick.config.storage.providers.upyun.endpoint=http://127.0.0.1",
				"tick.config.storage.providers.upyun.client-id=upyun-operator",
				"tick.config.storage.providers.upyun.client-secret=upyun-password",
				"tick.config.storage.providers.upyun.bucket-name=tick-upyun",
				"tick.config.storage.providers.qiniu.client-id=qiniu-access-key",
				"tick.config.storage.providers.qiniu.client-secret=qiniu-secret-key",
				"tick.config.storage.providers.qiniu.enable=false").run()) {
			StorageHolder holder = context.getBean(StorageHolder.class);

			assertEquals(new HashSet<>(Arrays.asList("upyunStorageProvider", "qiniuStorageProvider")),
					context.getBeansOfType(StorageProvider.class).keySet());
			UploadResult result = holder.upload(CONTENT, "docs", "default.txt");
			assertEquals(StorageType.upyun, result.getType());
			assertTrue(holder.getObject(StorageType.upyun, result.getBucketName(), "docs/default.txt").isSuccess());
			// The qiniu bean exists but has enable=false, so upload, get and delete each throw
			// StorageException instead of returning a failed result.
			assertThrows(StorageException.class, () -> holder.upload(StorageType.qiniu, CONTENT, "docs", "a.txt"));
			assertThrows(StorageException.class, () -> holder.getObject(StorageType.qiniu, "tick-qiniu", "docs/a.txt"));
			assertThrows(StorageException.class, () -> holder.delObject(StorageType.qiniu, "tick-qiniu", "docs/a.txt"));
		}
	}

	@Test
	void moduleSwitchedOffLeavesNoStorageHolder() {
		// With the module switch tick.config.storage.enable=false passed as an argument, neither
		// the holder nor any provider bean is created.
		try (ConfigurableApplicationContext context = new SpringApplicationBuilder(App.class).run(
				"--spring.config.location=file:example/application.yml", "--tick.config.storage.enable=false")) {
			assertTrue(context.getBeansOfType(StorageHolder.class).isEmpty());
			assertTrue(context.getBeansOfType(StorageProvider.class).isEmpty());
		}
	}

	@Test
	void builderMakesAProviderWithoutSpring() {
		MinioStorageProperties properties = new MinioStorageProperties();
		properties.setEndpoint("http://127.0.0.1:9090");
		properties.setClientId("minio-access-key");
		properties.setClientSecret("minio-secret-key");
		properties.setBucketName("tick-minio");
		// The builder makes a provider from properties filled in by hand, with no application
		// context. upload(byte[], name) puts built.txt in the configured bucket tick-minio, where
		// getObject finds it.
		StorageProvider provider = MinioStorageBuilder.create().build(properties);

		UploadResult result = provider.upload(CONTENT, "built.txt");

		assertTrue(result.isSuccess());
		assertTrue(provider.getObject("tick-minio", "built.txt").isSuccess());
	}
}
