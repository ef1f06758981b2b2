/*
 * Builds one shared Apache DefaultHttpClient, created lazily under lock on the first getClient
 * call. The client uses a thread-safe pooled connection manager with 40-second timeouts, retries
 * some failed requests, asks servers for gzip and unzips gzip responses. Every connection request
 * makes sure a single background monitor thread is running. The monitor sweeps expired and idle
 * connections every 30 seconds and stops once the pool is empty; the next request then starts a
 * new one.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public final class HttpClientHelper {

	private static HttpParams httpParams;

	private static DefaultHttpClient client;

	/**
	 * Public and mutable. createConnManager sets it to 40 seconds before the client is built, so
	 * the 30-second initial value holds only until then.
	 */
	public static int timeoutMs = 30 * 1000;

	public static Object lock = new Object();

	static PooledConnManager createConnManager() {
		// This method also assigns the shared httpParams, which getClient reads after it returns.
		timeoutMs = 40 * 1000;

		httpParams = new BasicHttpParams();

		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

		ConnManagerParams.setMaxTotalConnections(httpParams, 1024);
		ConnManagerParams.setTimeout(httpParams, timeoutMs);
		// The per-route cap of 2056 is larger than the total cap of 1024, so the total cap is the
		// limit that applies.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(2056);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);

		// The same 40 seconds serves as the connect timeout, the socket read timeout and the wait
		// for a pooled connection.
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
		HttpClientParams.setRedirecting(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		return new PooledConnManager(httpParams, schemeRegistry);
	}

	public static DefaultHttpClient getClient() {
		synchronized (lock) {
			if (client == null) {
				// Java evaluates arguments left to right, so createConnManager has already filled
				// httpParams by the time httpParams is passed here.
				client = new DefaultHttpClient(createConnManager(), httpParams);
				client.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {

					public boolean retryRequest(IOException exception,
							int executionCount, HttpContext context) {
						// HttpClient counts the first attempt as execution 1, so returning true
						// for counts 1 and 2 allows at most three executions.
						if (executionCount > 2) {
							return false;
						}

						if (exception instanceof NoHttpResponseException) {
							return true;
						}

						// Other IO failures are retried only for requests without an entity. A
						// request with a body, such as a POST, is retried only after
						// NoHttpResponseException.
						HttpRequest request = (HttpRequest) context
								.getAttribute(ExecutionContext.HTTP_REQUEST);
						if (!(request instanceof HttpEntityEnclosingRequest)) {
							return true;
						}

						return false;
					}
				});
				client.addRequestInterceptor(new HttpRequestInterceptor() {

					public void process(HttpRequest request, HttpContext context) {

						// An Accept-Encoding header set by the caller is left as it is.
						if (!request.containsHeader("Accept-Encoding")) {
							request.addHeader("Accept-Encoding", "gzip");
						}
					}
				});
				client.addResponseInterceptor(new HttpResponseInterceptor() {

					public void process(HttpResponse response, HttpContext context) {

						HttpEntity entity = response.getEntity();
						Header encoding = entity.getContentEncoding();
						if (encoding != null) {
							for (HeaderElement element : encoding.getElements()) {
								// The entity is wrapped only when one of its Content-Encoding
								// elements is gzip; any other encoding passes through unchanged.
								if (element.getName().equalsIgnoreCase("gzip")) {
									response.setEntity(new GzipEntity(response
											.getEntity()));
									return;
								}
							}
						}
					}
				});
			}
			return client;
		}

	}

	private static class PooledConnManager extends ThreadSafeClientConnManager {

		public PooledConnManager(HttpParams params,
				SchemeRegistry schemeRegistry) {
			super(params, schemeRegistry);
		}

		@Override
		public ClientConnectionRequest requestConnection(HttpRoute route,
				Object state) {

			// Runs on every connection request, but start does nothing while a monitor exists, so
			// at most one sweeper is started. It closes connections idle longer than 15 seconds
			// and sweeps every 30 seconds.
			IdleConnectionMonitor.start(this, 15, 30);
			return super.requestConnection(route, state);
		}

	}

	static class GzipEntity extends HttpEntityWrapper {
		public GzipEntity(HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() throws IOException {
			InputStream instream = wrappedEntity.getContent();
			return new GZIPInputStream(instream);
		}

		@Override
		public long getContentLength() {
			// The decompressed length is not known in advance, so -1 reports it as unknown instead
			// of passing on the compressed length.
			return -1;
		}
	}

	private static class IdleConnectionMonitor extends Thread {

		/**
		 * start sets this and run clears it, both under the IdleConnectionMonitor class lock
		 * except after an interrupt.
		 */
		private static IdleConnectionMonitor instance = null;

		private final PooledConnManager pool;
		private final int idleSeconds;
		private final int intervalSeconds;

		public IdleConnectionMonitor(PooledConnManager pool, int idleSeconds,
				int intervalSeconds) {
			this.pool = pool;
			this.idleSeconds = idleSeconds;
			this.intervalSeconds = intervalSeconds;
		}

		public synchronized static void start(PooledConnManager pool,
				int idleSeconds, int intervalSeconds) {
			if (instance == null) {
				instance = new IdleConnectionMonitor(pool, idleSeconds,
						intervalSeconds);
				// This is Thread's no-argument start, not the static start overload it is called
				// from.
				instance.start();
			}
		}

		public void run() {
			try {
				while (true) {
					synchronized (this) {
						// Each round waits intervalSeconds, for example 30 * 1000 = 30000 ms,
						// before sweeping.
						wait(intervalSeconds * 1000);
					}
					pool.closeExpiredConnections();
					pool.closeIdleConnections(idleSeconds, TimeUnit.SECONDS);
					synchronized (IdleConnectionMonitor.class) {
						// Once the pool holds no connections, the thread clears instance and ends,
						// so the next requestConnection starts a new monitor.
						if (pool.getConnectionsInPool() == 0) {
							instance = null;
							return;
						}
					}
				}
			} catch (InterruptedException ex) {
				// An interrupt also clears instance, so a later request can start a replacement.
				instance = null;
			}
		}
	}
}
