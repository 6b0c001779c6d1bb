/*
 * Lazily builds one HttpClient over a pooling connection manager, shared by the whole process.
 * Both methods lock the class, and closing connections does nothing until the client has first
 * been requested.
 */
package com.norrofen.bcbapp.network;

import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * 图片下载线程共用的HttpClient，连接由线程安全的连接池管理
 */
public class HttpClientUtil {
	private static PoolingClientConnectionManager connManager;
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			connManager = new PoolingClientConnectionManager();
			httpClient = new DefaultHttpClient(connManager);
		}
		return httpClient;
	}

	/**
	 * 关闭过期和空闲太久的连接
	 */
	public static synchronized void closeExpiredConn() {
		if (connManager != null) {
			connManager.closeExpiredConnections();
			// Connections unused for more than 30 seconds are closed as well.
			connManager.closeIdleConnections(30, TimeUnit.SECONDS);
		}
	}
}
