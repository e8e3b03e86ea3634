/*
 * Reads a command word from the program arguments, then an optional StorageType name, and passes
 * the rest to the injected StorageHolder. upload prints the success flag, bucket and key of the
 * stored file. get writes the object's bytes to standard output or prints failed. del prints the
 * boolean result of the delete. When no type name is given, the overloads without a type are
 * called.
 */
package example;

import im.shs.tick.storage.enums.StorageType;
import im.shs.tick.storage.holder.StorageHolder;
import im.shs.tick.storage.vo.GetObject;
import im.shs.tick.storage.vo.UploadResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * An application that uses tick storage as a user's would: the jar on the classpath, settings in
 * application.yml, StorageHolder injected. Without a type it uses the default provider.
 * upload [type] <file> [path] | get [type] <bucket> <key> | del [type] <bucket> <key>
 */
@SpringBootApplication
public class StorageExample implements CommandLineRunner {

	@Autowired
	private StorageHolder storageHolder;

	public static void main(String[] args) {
		SpringApplication.run(StorageExample.class, args);
	}

	@Override
	public void run(String... args) throws Exception {
		// The arguments are copied into an ArrayList because the list from Arrays.asList has a
		// fixed size, and the remove calls below would throw on it.
		List<String> words = new ArrayList<>(Arrays.asList(args));
		String command = words.remove(0);
		// A word counts as a type only if it equals a constant's name exactly. For example, 'get
		// minio tick a.txt' reads from minio, while 'get tick a.txt' keeps tick as the bucket. At
		// least one word must follow the command.
		StorageType type = Arrays.stream(StorageType.values()).anyMatch(t -> t.name().equals(words.get(0)))
				? StorageType.valueOf(words.remove(0)) : null;
		if (command.equals("upload")) {
			File file = new File(words.get(0));
			String path = words.size() > 1 ? words.get(1) : null;
			UploadResult result = type == null ? storageHolder.upload(file, path) : storageHolder.upload(type, file, path);
			System.out.printf("success=%s bucket=%s key=%s%n", result.isSuccess(), result.getBucketName(), result.getFileName());
		} else if (command.equals("get")) {
			GetObject object = type == null ? storageHolder.getObject(words.get(0), words.get(1))
					: storageHolder.getObject(type, words.get(0), words.get(1));
			if (object.isSuccess()) {
				System.out.write(object.getInputStream().readAllBytes());
				System.out.flush();
			} else {
				System.out.println("failed");
			}
		} else if (command.equals("del")) {
			System.out.println(type == null ? storageHolder.delObject(words.get(0), words.get(1))
					: storageHolder.delObject(type, words.get(0), words.get(1)));
		}
	}
}
