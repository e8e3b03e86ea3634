/*
 * Stand-in for JsonUtil of the maker's tick core library, which no registry serves: only the
 * member that this project calls, on Jackson.
 */
package im.shs.tick.core.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

public class JsonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static <T> T readValue(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
