package com.mirario.infras.security.token.store.redis;

import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.RedisStringCommands.SetOption;
import org.springframework.data.redis.core.types.Expiration;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;

public class JWTTokenRedisStore {

	private static final JdkSerializationRedisSerializer OBJECT_SERIALIZER = new JdkSerializationRedisSerializer();
	private static final byte[] EMPTY_ARRAY = new byte[0];
	private static final String TOKEN = "token:";

	private final RedisConnectionFactory connectionFactory;
	private String prefix = "infras-security:";

	public JWTTokenRedisStore(RedisConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}
	
	/**
	 * Sets the key prefix for the tokens. Useful to add a prefix to all keys in order
	 * to avoid clashes with existing data.
	 *
	 * @param prefix the prefix to set
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	private RedisConnection getConnection() {
		return connectionFactory.getConnection();
	}
	
	private byte[] serialize(Object object) {
		// A null value is stored as an empty byte array rather than skipped.
		if (object == null) return EMPTY_ARRAY;
		return OBJECT_SERIALIZER.serialize(object);
	}

	private byte[] serializeKey(String object) {
		return serialize(prefix + object);
	}
	
	public void storeTokenExpiration(String token, Long expiration){
		// The key is the prefix plus "token:" plus the token, e.g. "infras-security:token:abc". It
		// is stored JDK-serialized, not as plain text.
		byte[] tokenKey = serializeKey(TOKEN + token);
		byte[] serializedExpiration = serialize(expiration);
		RedisConnection conn = getConnection();
		try {
		    // The set is sent when the pipeline closes. The connection is released even if this
		    // fails. The key lives until the token expires; a logged-out token (-1) keeps the TTL
		    // its key already has.
		    long ttl = expiration - System.currentTimeMillis();
		    conn.openPipeline();
	      conn.set(tokenKey, serializedExpiration, ttl > 0 ? Expiration.milliseconds(ttl) : Expiration.keepTtl(), SetOption.upsert());
	      conn.closePipeline();
		} finally {
			conn.close();
		}
	}

	public Long loadTokenExpiration(String token, Long defaultValue) {
		byte[] key = serializeKey(TOKEN + token);
		byte[] bytes = null;
		RedisConnection conn = getConnection();
		try {
			bytes = conn.get(key);
		} finally {
			conn.close();
		}
		// Runs after the connection is closed. A missing key, unreadable bytes or a non-numeric
		// value all return defaultValue.
		try {
			Object value = OBJECT_SERIALIZER.deserialize(bytes);
			return Long.valueOf(String.valueOf(value));
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
