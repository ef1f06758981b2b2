/*
 * Performs one HTTP request with Apache HttpClient and reports the outcome as a LoadStatus.
 * request() buffers the body in memory and parses it into the JSON object returned by getJson().
 * download(File) streams the body into a file, which is deleted unless the status is HTTP_OK. Both
 * go through doRequest, which checks airplane mode and connectivity, then builds either a
 * form-encoded POST or a GET with the parameters appended to the URL. Parameters gather in a
 * lazily created Params, and subclasses supply the defaults through createDefaultParams.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public abstract class HttpRequest2 {

	private URL url;

	private JSONObject json;

	private Params params;

	private boolean useDefaults;

	/**
	 * Both constructors call setUrl, which overwrites this to false, so requests are POST unless
	 * setUseGet(true) is called afterwards.
	 */
	private boolean useGet = true;

	private HashMap<String, String> defaultParams;

	public HttpRequest2(URL url, Context context) {
		setUrl(url);
	}

	/**
	 * An unparseable string leaves url null, and doRequest then ends in its catch-all with
	 * HTTP_UNKNOWN_EXCEPTION. createDefaultParams runs here, before any subclass field
	 * initializers, so an override must not rely on its own fields.
	 */
	public HttpRequest2(String url) {
		URL parsedUrl = null;
		try {
			parsedUrl = new URL(url);
		} catch (MalformedURLException e) {
		}
		setUrl(parsedUrl);

		defaultParams = createDefaultParams();
	}

	private void setUrl(URL url) {
		useDefaults = false;
		useGet = false;
		this.url = url;
	}

	/**
	 * Returns null for a null file. A file that cannot be opened is logged, and the
	 * FileNotFoundException is rethrown.
	 */
	public LoadStatus download(File file) throws FileNotFoundException {
		if (file == null)
			return null;
		ResettableFileSink output;
		try {
			output = new ResettableFileSink(file);
		} catch (FileNotFoundException e) {
			Log.e("HttpRequest", "File not found: " + e);
			throw e;
		}
		LoadStatus resultCode = null;
		try {
			resultCode = doRequest(output);
		} finally {
			try {
				output.close();
				// Any result other than HTTP_OK deletes the partial file. That includes null, when
				// doRequest throws.
				if (resultCode != LoadStatus.HTTP_OK) {
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resultCode;
	}

	public JSONObject getJson() {
		return json;
	}

	public LoadStatus request() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		LoadStatus code = doRequest(new ByteArrayResettableStream(bos));
		try {
			// Only a 200 body is parsed. A body that is not a JSON object turns the result into
			// HTTP_RESPONSE_ERROR and leaves json unchanged. toString decodes the bytes with the
			// platform default charset.
			if (code == LoadStatus.HTTP_OK)
				json = new JSONObject(bos.toString());
		} catch (Exception e) {
			code = LoadStatus.HTTP_RESPONSE_ERROR;
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				if (e != null)
					e.printStackTrace();
			}
		}
		return code;
	}

	private LoadStatus doRequest(WrapperOutputStream output) {

		// Airplane mode is reported by throwing, not by a status, so callers of request() and
		// download() receive this exception.
		if (NetworkUtils.isAirplaneModeOn(AppContext.getAppContext())) {
			throw new IllegalStateException("");
		}

		HttpRequestBase httpRequest = null;
		BufferedInputStream stream = null;
		HttpResponse response = null;
		LoadStatus result = null;

		if (NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {

			URL realUrl = url;
			try {
				// If addParam was never called, Params is created here and takes the defaults only
				// if useDefaults is true at this moment.
				if (params == null) {
					params = new Params();
				}
				HttpClient client = HttpClientHelper.getClient();
				if (!useGet) {
					HttpPost post = new HttpPost(realUrl.toString());
					httpRequest = post;
					post.addHeader("Content-Type",
							"application/x-www-form-urlencoded");
					post.setEntity(new StringEntity(params.toString()));
					AppLog.log(realUrl.toString());
					AppLog.log(params.toString());
				} else {
					if (!params.isEmpty()) {
						String query = url.getQuery();
						String u = url.toString();
						String base;
						if (TextUtils.isEmpty(query)) {
							base = u + '?' + params.toString();
						} else {
							base = u + '&' + params.toString();
						}
						realUrl = new URL(base);
					}
					AppLog.log(realUrl.toString());
					HttpGet get = new HttpGet(realUrl.toString());
					httpRequest = get;
				}
				response = client.execute(httpRequest);

				// Only 200 counts as success. Any other code, such as 204, becomes
				// HTTP_RESPONSE_ERROR, and the body is not copied.
				result = toResultCode(response.getStatusLine().getStatusCode());

				if (result == LoadStatus.HTTP_OK && output != null) {
					stream = new BufferedInputStream(response.getEntity()
							.getContent(), 8192);
					byte buf[] = new byte[1024];
					int numRead;

					while (true) {
						// Copies in 1024-byte chunks. read returns -1 at the end of the stream,
						// which ends the loop.
						numRead = stream.read(buf, 0, buf.length);
						if (numRead <= 0)
							break;
						output.write(buf, 0, numRead);
					}

					output.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Drops the partial output, so a caller never sees half a body. For a file sink
				// this leaves an empty file.
				output.reset();
				try {
					httpRequest.abort();
				} catch (Exception ignore) {
				}
				result = LoadStatus.HTTP_IO_EXCEPTION;
			} catch (Exception e) {
				try {
					httpRequest.abort();
				} catch (Exception ignore) {
				}
				result = LoadStatus.HTTP_UNKNOWN_EXCEPTION;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception ignore) {
					}
				}
				try {
					// consumeContent releases the connection. A null response, when execute never
					// ran, throws here and is ignored.
					response.getEntity().consumeContent();
				} catch (Exception ignore) {
				}
			}

		} else {
			result = LoadStatus.HTTP_NETWORK_NOT_READY;
		}

		return result;
	}

	private LoadStatus toResultCode(int httpStatusCode) {
		if (httpStatusCode == HttpStatus.SC_OK) {
			return LoadStatus.HTTP_OK;
		} else {
			return LoadStatus.HTTP_RESPONSE_ERROR;
		}
	}

	/**
	 * The first call creates Params, which copies the defaults only if setUseDefaults(true) came
	 * first. A repeated key replaces the earlier value.
	 */
	public void addParam(String key, String value) {
		if (params == null) {
			params = new Params();
		}
		params.put(key, value);
	}

	public void setUseGet(boolean useGet) {
		this.useGet = useGet;
	}

	public Params getParams() {
		return this.params;
	}

	public void setUseDefaults(boolean useDefaults) {
		this.useDefaults = useDefaults;
	}

	/**
	 * Called from the String constructor, and the map it returns becomes defaultParams.
	 */
	protected abstract HashMap<String, String> createDefaultParams();

	/**
	 * As an inner, non-static class, it reads the enclosing request's useDefaults and
	 * defaultParams when constructed.
	 */
	public final class Params {

		private Map<String, String> values = new HashMap<String, String>();

		public Params() {
			if (useDefaults) {
				values.putAll(defaultParams);
			}
		}

		public Params put(String name, String value) {
			values.put(name, value);
			return this;
		}

		public Map<String, String> getValues() {
			return this.values;
		}

		public boolean isEmpty() {
			return values.isEmpty();
		}

		/**
		 * Keys are sorted, values are not URL-encoded, and the result starts with '&': {b=2, a=1}
		 * gives "&a=1&b=2".
		 */
		public String toSortedQuery() {
			List<String> params = new ArrayList<String>(values.keySet());
			Collections.sort(params);

			StringBuffer paramString = new StringBuffer();

			for (String param : params) {
				paramString.append(param);
				paramString.append("=");
				try {
					paramString.append(values.get(param));
				} catch (Exception e) {
					paramString.append("");
				}
				paramString.append("&");
			}

			return "&" + paramString.deleteCharAt(paramString.length()-1).toString();
		}

		/**
		 * Values are UTF-8 URL-encoded in HashMap order. A null value's encoding fails and is
		 * written as empty, giving "k=". With no entries it is empty.
		 */
		public String toString() {
			StringBuilder paramString = new StringBuilder();

			for (String param : values.keySet()) {
				paramString.append(param);
				paramString.append("=");
				try {
					paramString.append(URLEncoder.encode(values.get(param),
							HTTP.UTF_8));
				} catch (Exception e) {
					paramString.append("");
				}
				paramString.append("&");
			}

			return values.isEmpty() ? "" : paramString.deleteCharAt(paramString.length() - 1)
					.toString();
		}
	}
}
