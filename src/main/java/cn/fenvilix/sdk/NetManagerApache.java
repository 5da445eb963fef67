package cn.fenvilix.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class NetManagerApache {
	private static NetManagerApache instance;
	public static String APPID = "";
	private Context appContext;

	private NetManagerApache() {

	}

	public static NetManagerApache getInstance(Context context) {
		if (instance == null) {
			instance = new NetManagerApache();
			instance.appContext = context.getApplicationContext();
		}
		return instance;
	}

	public static boolean isNetworkAvailable(Context context) {

		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeInfo = cm.getActiveNetworkInfo();
		return activeInfo != null && activeInfo.isConnectedOrConnecting();
	}

	public static boolean isWiFiActive(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				if (info.getTypeName().equals("WIFI")) {
					return true;
				}
			}
		}
		return false;
	}

	public InputStream doGetAsInputstream(String url, Map<String, String> params) throws Exception {
		InputStream inputStream = null;
		HttpClient httpClient = null;
		try {
			httpClient = getHttpClient();
			if (params != null) {
				StringBuffer sb = new StringBuffer();
				for (String key : params.keySet()) {
					sb.append("&" + key + "=" + URLEncoder.encode(params.get(key), "utf-8"));
				}
				if (url.contains("?"))
					url = url + sb.toString();
				else
					url = url + "?" + sb.toString();
			}
			Utils.logi(url);
			HttpGet httpget = new HttpGet(url);
			String contentEncoding = null;
			HttpResponse response = httpClient.execute(httpget);

			Header[] headerTypes = response.getHeaders("Content-Encoding");
			if (headerTypes != null) {
				for (Header header : headerTypes) {
					if (header.getValue() != null && !header.getValue().equals("")) {
						contentEncoding = header.getValue();
					}
				}
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				inputStream = response.getEntity().getContent();
				if (contentEncoding != null) {
					if (contentEncoding.equals("gzip"))
						inputStream = new GZIPInputStream(inputStream);
				}
			}
		} catch (Exception e) {
			if (inputStream != null) {
				inputStream.close();
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			throw new Exception("Net Exception", e);
		}
		return inputStream;
	}

	public String doGetAsString(String url, NetParams params) throws Exception {
		try {
			if (url.contains("?"))
				url = url + params.getParamsAsString();
			else
				url = url + "?" + params.getParamsAsString();
			Utils.logi(url);
			return doGetWithUrlAsString(url);
		} catch (Exception e) {
			throw new Exception("Net Exception", e);
		}
	}

	private String doGetWithUrlAsString(String url) throws Exception {
		StringBuffer sb = new StringBuffer();
		InputStream inputStream = null;
		BufferedReader br = null;
		try {
			HttpURLConnection httpConnection = getHttpURLConnection(url);
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			if (httpConnection.getResponseCode() == HttpStatus.SC_OK) {
				inputStream = httpConnection.getInputStream();
				if ("gzip".equalsIgnoreCase(httpConnection.getContentEncoding()))
					inputStream = new GZIPInputStream(inputStream);
				else if ("deflate".equalsIgnoreCase(httpConnection.getContentEncoding()))
					inputStream = new InflaterInputStream(inputStream);
				br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				String line = "";
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				Utils.logi("sb:" + sb.toString());
			}
		} catch (Exception e) {
			throw new Exception("Net Exception", e);
		} finally {
			if (br != null) {
				br.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return sb.toString();
	}

	public String doGetAsString(String url, Map<String, String> params) throws Exception {
		try {
			if (params != null) {
				StringBuffer sb = new StringBuffer();
				for (String key : params.keySet()) {
					sb.append("&" + key + "=" + URLEncoder.encode(params.get(key), "utf-8"));
				}
				if (url.contains("?"))
					url = url + sb.toString();
				else
					url = url + "?" + sb.toString();
			}
			Utils.logi(url);
			return doGetWithUrlAsString(url);
		} catch (Exception e) {
			throw new Exception("Net Exception", e);
		}
	}

	public InputStream doPostAsInputstream(String url, Hashtable<String, String> table) throws Exception {
		InputStream inputStream = null;
		HttpClient httpClient = null;
		try {
			httpClient = getHttpClient();
			HttpPost post = new HttpPost(url);

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			String key = null;
			if (table != null) {
				Enumeration<String> keys = table.keys();
				while (keys.hasMoreElements()) {
					key = keys.nextElement();
					list.add(new BasicNameValuePair(key, table.get(key)));
				}
			}
			Utils.logi(url + "\n" + list.toString());
			post.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
			String contentEncoding = null;
			HttpResponse response = httpClient.execute(post);

			Header[] headerTypes = response.getHeaders("Content-Encoding");
			if (headerTypes != null) {
				for (Header header : headerTypes) {
					if (header.getValue() != null && !header.getValue().equals("")) {
						contentEncoding = header.getValue();
					}
				}
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				inputStream = response.getEntity().getContent();
				if (contentEncoding != null) {
					if (contentEncoding.equals("gzip"))
						inputStream = new GZIPInputStream(inputStream);
				}
			}
		} catch (Exception e) {
			if (inputStream != null) {
				inputStream.close();
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			throw new Exception("Net Exception", e);
		}
		return inputStream;
	}

	public String doPostAsString(String url, Hashtable<String, String> table) throws Exception {
		HttpClient httpClient = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		InputStream content = null;
		try {
			httpClient = getHttpClient();
			HttpPost post = new HttpPost(url);

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			String key = null;
			if (table != null) {
				Enumeration<String> keys = table.keys();
				while (keys.hasMoreElements()) {
					key = keys.nextElement();
					list.add(new BasicNameValuePair(key, table.get(key)));
				}
			}

			post.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
			String contentEncoding = null;
			HttpResponse response = httpClient.execute(post);
			String charset = "utf-8";

			Header[] contentTypes = response.getHeaders("Content-Type");
			if (contentTypes != null) {
				for (Header ct : contentTypes) {
					String arg = ct.getValue();
					if (arg != null && !arg.equals("")) {
						String[] args = arg.split(";");
						if (args != null) {
							for (String a : args) {
								if (a.trim().toLowerCase().startsWith("charset=")) {
									charset = a.trim().toLowerCase().replace("charset=", "");
									break;
								}
							}
						}
					}
				}
			}

			Header[] headerTypes = response.getHeaders("Content-Encoding");
			if (headerTypes != null) {
				for (Header header : headerTypes) {
					if (header.getValue() != null && !header.getValue().equals("")) {
						contentEncoding = header.getValue();
					}
				}
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				content = response.getEntity().getContent();
				if (contentEncoding != null) {
					if (contentEncoding.equals("gzip"))
						content = new GZIPInputStream(content);
				}

				br = new BufferedReader(new InputStreamReader(content, charset));

				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}

			}
		} catch (Exception e) {
			throw new Exception("Net Exception", e);
		} finally {
			if (br != null) {
				br.close();
			}
			if (content != null) {
				content.close();
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return sb.toString();
	}

	public String doPostXmlAsString(String url, String xml) throws Exception {
		StringBuffer sb = new StringBuffer();
		HttpClient httpClient = null;
		BufferedReader br = null;
		InputStream content = null;

		try {
			httpClient = getHttpClient();
			HttpPost post = new HttpPost(url);

			StringEntity se = new StringEntity(xml, HTTP.UTF_8);
			se.setContentType("text/xml");
			post.setHeader("Content-Type", "application/soap+xml;charset=UTF-8");
			post.setEntity(se);

			String contentEncoding = null;
			HttpResponse response = httpClient.execute(post);
			String charset = "utf-8";

			Header[] contentTypes = response.getHeaders("Content-Type");
			if (contentTypes != null) {
				for (Header ct : contentTypes) {
					String arg = ct.getValue();
					if (arg != null && !arg.equals("")) {
						String[] args = arg.split(";");
						if (args != null) {
							for (String a : args) {
								if (a.trim().toLowerCase().startsWith("charset=")) {
									charset = a.trim().toLowerCase().replace("charset=", "");
									break;
								}
							}
						}
					}
				}
			}

			Header[] headerTypes = response.getHeaders("Content-Encoding");
			if (headerTypes != null) {
				for (Header header : headerTypes) {
					if (header.getValue() != null && !header.getValue().equals("")) {
						contentEncoding = header.getValue();
					}
				}
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				content = response.getEntity().getContent();
				if (contentEncoding != null) {
					if (contentEncoding.equals("gzip"))
						content = new GZIPInputStream(content);
				}

				br = new BufferedReader(new InputStreamReader(content, charset));

				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			}
		} catch (Exception e) {
			throw new Exception("Net Exception", e);
		} finally {
			if (br != null) {
				br.close();
			}
			if (content != null) {
				content.close();
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return sb.toString();
	}

	public HttpClient getHttpClient() throws Exception {
		HttpClient client = null;
		try {
			HttpParams params = new BasicHttpParams();

			ConnManagerParams.setTimeout(params, 2000);
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 20000);

			// 设置使用的协议
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// 重定向
			HttpClientParams.setRedirecting(params, true);
			// 设置是否使用Nagle算法
			HttpConnectionParams.setTcpNoDelay(params, true);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
			client = new DefaultHttpClient(manager, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}

		if (!isWiFiActive(appContext)) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			if (proxyHost != null && !proxyHost.equals("")) {
				HttpHost proxy = new HttpHost(proxyHost, android.net.Proxy.getDefaultPort());
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
		try {
			if (TextUtils.isEmpty(APPID)) {
				ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo.metaData != null)
					APPID = String.valueOf(appInfo.metaData.get("APPID"));
			}
			if (!TextUtils.isEmpty(APPID)) {
				PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				HttpProtocolParams.setUserAgent(client.getParams(), "Apache-HttpClient/Example Sdk dexver" + "(" + APPID + " " + packageInfo.versionCode + ")");
			}
		} catch (NameNotFoundException e) {
		}
		return client;
	}

	public HttpURLConnection getHttpURLConnection(String url) throws Exception {
		URL urlCon = new URL(url);
		int timeout_connection = 2000;
		int timeout_socket = 10000;
		HttpURLConnection connection = (HttpURLConnection) urlCon.openConnection();
		connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
		connection.setInstanceFollowRedirects(true);

		connection.setConnectTimeout(timeout_connection);
		connection.setReadTimeout(timeout_socket);
		connection.setUseCaches(false);
		connection.setDoInput(true); // 设置是否允许输入,默认为true 

		try {
			if (TextUtils.isEmpty(APPID)) {
				ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo.metaData != null)
					APPID = String.valueOf(appInfo.metaData.get("APPID"));
			}
			if (!TextUtils.isEmpty(APPID)) {
				PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				connection.setRequestProperty("User-agent", "Apache-HttpClient/Example Sdk dexver" + "(" + APPID + " " + packageInfo.versionCode + ")");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return connection;
	}
}
