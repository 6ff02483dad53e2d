/*
 * Shares one HttpClient, built from system properties, across every GET. Callers pass each
 * response from executeGet to close, so that its entity is drained and its connection released.
 */
package com.mirario.infras.security.configure.jwt.util;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取远程公钥等的简单 HTTP 工具
 */
public abstract class HttpUtil {

	private static final Logger logger = LoggerFactory.getLogger(HttpUtil.class);

	private static final CloseableHttpClient httpClient = HttpClients.createSystem();

	private HttpUtil() {
	}

	public static HttpResponse executeGet(String url) throws IOException {
		return httpClient.execute(new HttpGet(url));
	}

	/**
	 * Draining comes first so the connection can be reused. A failed close is swallowed and only
	 * logged at debug.
	 */
	public static void close(HttpResponse response) {
		EntityUtils.consumeQuietly(response.getEntity());
		if (response instanceof Closeable) {
			try {
				((Closeable) response).close();
			} catch (IOException e) {
				logger.debug("close response failed", e);
			}
		}
	}
}
