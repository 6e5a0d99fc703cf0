/*
 * Sends messages as SOAP HTTP(S) POST requests and fetches remote resources with HTTP GET, using
 * Apache HttpClient, with proxy probing, trust-pool certificate recovery and hard timeouts.
 * Callers use send or getRemoteResource. Both first run checkProxy, which probes the configured or
 * JVM-property proxy over TCP and stores it in the proxy field along with sslUrlTypeFlg. Only then
 * does getHttpClientNew build a client from that field and from the matching proxy credentials, so
 * the order of these calls matters. send retries inside one loop on refused connections and
 * untrusted certificates, while a monitor thread and a scheduled task can abort the POST that is
 * still running.
 */
package com.dalvalio.module.transport.http;

import com.dalvalio.constant.CallHomeConst;
import com.dalvalio.constant.Constants;
import com.dalvalio.entity.ErrorType;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.exception.GCHConnectException;
import com.dalvalio.interfaces.TrustPoolInterface;
import com.dalvalio.module.config_manager.GlobalConfigHandler;
import com.dalvalio.module.event_processor.EventManager;
import com.dalvalio.module.transport.BaseTransport;
import com.dalvalio.module.transport.SourceInterfaceManager;
import com.dalvalio.plugin.trustpool.TrustPoolFactory;
import com.dalvalio.util.GCHCoreUtil;
import com.dalvalio.util.GCHErrorString;
import com.dalvalio.util.PropertyMgr;
import com.dalvalio.util.TGURLConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Handles HTTP message sending.
 */
public class HttpTransport extends BaseTransport {

	/**
	 * One logger for every method here, including the static helpers and the inner monitor
	 * classes.
	 */
	private static final Logger event_msg_sender_logger = LoggerFactory.getLogger("event_msg_sender_log");

	private String urlHost = "";

	/**
	 * Set to the URL host by getConnectionObj and getHttpPost each time they build a request.
	 */
	private String urlDomain = null;

	/**
	 * shutdown disconnects this only when it is not null.
	 */
	private HttpURLConnection connection = null;

	private PropertyMgr mPropMgr = null;

	private String urlStr = "";

	private String certStoreName = "";

	private String certStorePswd = "";

	private String certAlias = "";

	/**
	 * Null means a direct connection. checkProxy clears it and checkProxyHostPort sets it;
	 * getHttpClient and getHttpClientNew read it when building a client.
	 */
	private HttpHost proxy = null;

	ArrayList<InetAddress> inetAddress = null;

	/**
	 * These proxy settings are read from the global configuration when the instance is created.
	 * Each instance therefore keeps the values that were current at that moment.
	 */
	private Boolean httpsProxyFlg = GlobalConfigHandler.getInstance().getGlobalConfigInfo().isHttpsProxyFlg();

	private Boolean httpProxyFlg = GlobalConfigHandler.getInstance().getGlobalConfigInfo().isHttpProxyFlg();

	private String httpProxyHost = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttp_proxyHost();

	private String httpProxyPort = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttp_proxyPort();

	private String httpsProxyHost = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttps_proxyHost();

	private String httpsProxyPort = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttps_proxyPort();

	private String httpProxyAuthName = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttp_proxyAuthName();

	private String httpProxyAuthPwd = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttp_proxyAuthPwd();

	private String httpsProxyAuthName = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttps_proxyAuthName();

	private String httpsProxyAuthPwd = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttps_proxyAuthPwd();

	private boolean httpProxyAuthFlg = GlobalConfigHandler.getInstance().getGlobalConfigInfo().isHttpProxyAuthFlg();

	private boolean httpsProxyAuthFlg = GlobalConfigHandler.getInstance().getGlobalConfigInfo().isHttpsProxyAuthFlg();

	/**
	 * checkProxy sets this to true for https URLs; getCredentialsProvider uses it to pick the
	 * https or the http proxy credentials.
	 */
	private boolean sslUrlTypeFlg = false;

	/**
	 * Given in seconds. getHttpClient, getHttpClientNew and send's hard-abort timer scale them or
	 * add to them on that basis.
	 */
	private int connectionTimeout = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getConnectTimeOut();

	private int connectionReadTimeout = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getConnectReadTimeOut();

	/**
	 * send gives up once the count of refused connections exceeds this. With a value of 3, the
	 * fourth refusal ends the retry loop.
	 */
	private int connectRefusedRetryCount = GlobalConfigHandler.getInstance().getGlobalConfigInfo()
			.getConnectRefusedRetryCount();

	/**
	 * Compared by exact string equality with the message of a CallHomeException from the
	 * trust-pool download. A match is treated as a completed download, so the send is retried.
	 */
	private static final String AUTO_DOWNLOAD_IMPORT_PRIVATE_FAILED = "trustpool:import private cert during auto download failed";


	/**
	 * Gives a HTTP transport channel
	 */
	public HttpTransport(PropertyMgr propMgr) {
		// The transport type is fixed to HTTP before the null check, so it is set even when no
		// property manager is given.
		super();
		type = CallHomeConst.TransportType.HTTP;
		// With a null manager, urlStr stays empty and mPropMgr stays null, so setUrlStr must be
		// called before any send.
		if (propMgr == null)
			return;

		mPropMgr = propMgr;
		urlStr = propMgr.getValue("urlStr");
		initProperties();
	}

	/**
	 * Sets only the URL. type is not assigned here and mPropMgr remains null.
	 */
	public HttpTransport(String url) {
		urlStr = url;
	}

	/**
	 * Writes one TCP urgent byte to the socket. A write that fails for any reason, such as a reset
	 * by the peer, gives false instead of throwing.
	 */
	private Boolean isServerOpen(Socket socket) throws IOException {
		try {
			socket.sendUrgentData(0);
			return true;
		} catch (Exception se) {
			return false;
		}
	}

	/**
	 * Returns true only when the host resolves, a TCP connection opens within 5 seconds and the
	 * urgent-byte probe succeeds. The socket is closed in finally on every path.
	 */
	private Boolean tryConnect(String host, String port) throws IOException {
		Socket socket = null;
		boolean connect = false;
		// Socket read timeout of 10 ms, applied to the probe socket only.
		Integer sotimeout = 10;
		try {
			// An unresolvable host throws UnknownHostException here; the catch below logs it and
			// returns false.
			InetAddress address = InetAddress.getByName(host);
			try {
				socket = new Socket();
				// A port that is not a number, such as "abc", throws inside this inner try and
				// returns false, as a refused or timed-out connect does.
				SocketAddress socketAddress = new InetSocketAddress(host, Integer.parseInt(port));
				socket.connect(socketAddress, 5 * 1000);
			} catch (Exception e) {
				return false;
			}
			socket.setKeepAlive(true);
			socket.setSoTimeout(sotimeout);

			connect = isServerOpen(socket);

			return connect;
		} catch (UnknownHostException e) {
			event_msg_sender_logger.error("exception", e);
			return false;
		} catch (IOException e) {
			event_msg_sender_logger.error("exception", e);
			return false;
		} finally {
			if (null != socket) {
				socket.close();
			}
		}
	}

	/**
	 * Builds a java.net connection that goes through the scheme's configured proxy, after probing
	 * it with tryConnect. An unreachable proxy throws a CallHomeException carrying the formatted
	 * host and port.
	 */
	@Deprecated
	private HttpURLConnection getConnectionObj() throws Exception {
		HttpURLConnection conn = null;
		Proxy proxy = null;
		URL url = new URL(urlStr);
		urlDomain = url.getHost();
		Boolean isConnect = true;
		String proxyErrorFmt = "%s Proxy [%s : %s]connection Failed, Please check it.";
		String proxySendFmt = "Send Event Message through %s Proxy [%s : %s]";
		String proxyErrorStr = null;
		if (url.getProtocol().equalsIgnoreCase("https")) {
			if (httpsProxyFlg) {
				isConnect = tryConnect(httpsProxyHost, httpsProxyPort);
				if (!isConnect) {
					proxyErrorStr = String.format(proxyErrorFmt, "HTTPS", httpsProxyHost, httpsProxyPort);
					event_msg_sender_logger.error(proxyErrorStr);
					throw new CallHomeException(proxyErrorStr);
				}
				event_msg_sender_logger.info(String.format(proxySendFmt, "HTTPS", httpsProxyHost, httpsProxyPort));
				proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(httpsProxyHost, Integer.parseInt(httpsProxyPort)));
				conn = (HttpsURLConnection) url.openConnection(proxy);
			} else {
				conn = (HttpsURLConnection) url.openConnection();
			}
		} else {
			if (httpProxyFlg) {
				isConnect = tryConnect(httpProxyHost, httpProxyPort);
				if (!isConnect) {
					proxyErrorStr = String.format(proxyErrorFmt, "HTTP", httpProxyHost, httpProxyPort);
					event_msg_sender_logger.error(proxyErrorStr);
					throw new CallHomeException(String.format(proxyErrorFmt, "HTTP", httpProxyHost, httpProxyPort));
				}
				event_msg_sender_logger.info(String.format(proxySendFmt, "HTTP", httpProxyHost, httpProxyPort));
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyHost, Integer.parseInt(httpProxyPort)));
				conn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
		}

		// Configures the connection for a POST with a body and no caching. The global timeout
		// values are passed straight to the connection.
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(GlobalConfigHandler.getInstance().getGlobalConfigInfo().getConnectTimeOut());
		conn.setReadTimeout(GlobalConfigHandler.getInstance().getGlobalConfigInfo().getConnectReadTimeOut());
		conn.setRequestMethod("POST");
		conn.setRequestProperty("SOAPAction", "");
		return conn;
	}

	/**
	 * Builds the legacy DefaultHttpClient used by send_sni_old, with browser-compatible cookies
	 * and the proxy stored by checkProxy. Its timeouts come from the second-based getters
	 * multiplied by Constants.MILLIS_PER_SECOND.
	 */
	private DefaultHttpClient getHttpClient() throws CallHomeException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

		InetAddress ipAddress = null;

		if (null != proxy) {
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			// When a proxy is in use, the User-Agent parameter is set to an empty string.
			httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "");
		}
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, getConnectionTimeout() * Constants.MILLIS_PER_SECOND);
		HttpConnectionParams.setSoTimeout(params, getConnectionReadTimeout() * Constants.MILLIS_PER_SECOND);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// If a source interface address is configured, outgoing sockets are bound to that local
		// address.
		ipAddress = SourceInterfaceManager.getInstance().getSourceInterfaceIpAddress();
		if (null != ipAddress) {
			event_msg_sender_logger.info("set ConnRouteParams.LOCAL_ADDRESS");
			params.setParameter(ConnRoutePNames.LOCAL_ADDRESS, ipAddress);
		}

		return httpClient;
	}

	/**
	 * Returns null when proxy authentication is off for the URL's scheme. For example, an https
	 * URL with only httpProxyAuthFlg set returns null at the https branch.
	 */
	private CredentialsProvider getCredentialsProvider() {
		if (!httpsProxyAuthFlg && !httpProxyAuthFlg)
			return null;

		String authProxyFmt = "enable use %s authentication proxy";
		UsernamePasswordCredentials proxyCredentials = null;
		if (sslUrlTypeFlg) {
			if (!httpsProxyAuthFlg)
				return null;
			else {
				proxyCredentials = new UsernamePasswordCredentials(httpsProxyAuthName, httpsProxyAuthPwd);
				event_msg_sender_logger.info(String.format(authProxyFmt, "https"));
			}

		} else {
			if (!httpProxyAuthFlg)
				return null;
			else {
				proxyCredentials = new UsernamePasswordCredentials(httpProxyAuthName, httpProxyAuthPwd);
				event_msg_sender_logger.info(String.format(authProxyFmt, "http"));
			}
		}

		// Both calls use AuthScope.ANY, so the second replaces the first and the provider keeps
		// the NTCredentials. These carry the same user name and password and no workstation or
		// domain.
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider.setCredentials(AuthScope.ANY, proxyCredentials);
		credsProvider.setCredentials(AuthScope.ANY, new NTCredentials(proxyCredentials.getUserName(), proxyCredentials.getPassword(), null, null));
		return credsProvider;
	}

	/**
	 * Builds the client used by send and getRemoteResource. It reads the proxy field set by
	 * checkProxy, so checkProxy has to run before this.
	 */
	private CloseableHttpClient getHttpClientNew() throws Exception {
		event_msg_sender_logger.info("get Http Client!");
		CredentialsProvider credsProvider = null;
		// A new trust manager is created with every client. send relies on this when it rebuilds
		// the client after a trust-pool download, so the newly added certificates are used.
		TrustManager[] trustManagers = { new ReloadableX509TrustManager() };
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, trustManagers, null);
		
		// Limits the handshake to TLSv1.2, TLSv1.1 and TLSv1 and checks the server name with
		// HttpClient's default hostname verifier.
		SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext,
		        new String[]{"TLSv1.2","TLSv1.1","TLSv1"}, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		
		event_msg_sender_logger.info("prepare ssl socket!");

		RequestConfig.Builder builder = RequestConfig.custom();
		builder.setConnectTimeout(getConnectionTimeout() * Constants.MILLIS_PER_SECOND);
		builder.setSocketTimeout(getConnectionReadTimeout() * Constants.MILLIS_PER_SECOND);
		// The timeout for getting a pooled connection reuses the connect timeout, and cookies are
		// ignored entirely.
		builder.setConnectionRequestTimeout(getConnectionTimeout() * Constants.MILLIS_PER_SECOND);
		builder.setCookieSpec(CookieSpecs.IGNORE_COOKIES);

		// Proxy credentials are looked up only when a proxy is in use, so authentication settings
		// have no effect on direct connections.
		if (null != proxy) {
			builder.setProxy(proxy);
			credsProvider = getCredentialsProvider();
		}

		event_msg_sender_logger.info("prepare request config!");

		InetAddress ipAddress = null;
		
		ipAddress = SourceInterfaceManager.getInstance().getSourceInterfaceIpAddress();
		
		if (null != ipAddress) {
			event_msg_sender_logger.info("set ConnRouteParams.LOCAL_ADDRESS");
			builder.setLocalAddress(ipAddress);
		}

		RequestConfig requestConfig = builder.build();

		// Connections use an 8192-byte buffer, the same size getHttpClient sets.
		ConnectionConfig connConfig = ConnectionConfig.custom()
			    .setBufferSize(8192)
			    .build();

		event_msg_sender_logger.info("prepare connect config!");

		// build http client
		HttpClientBuilder httpClientBuilder = HttpClients.custom();
		httpClientBuilder.setSSLSocketFactory(sslSocketFactory).setDefaultRequestConfig(requestConfig).setDefaultConnectionConfig(connConfig);
		if (null != credsProvider) {
			httpClientBuilder.setDefaultCredentialsProvider(credsProvider);
		}
		return httpClientBuilder.build();
	}

	/**
	 * Both proxy flags at once are rejected. A non-numeric port, such as "abc", becomes
	 * CallHomeException("Wrong number format."). With neither flag set, or with a null host or
	 * port 0, the result is null.
	 */
	private HttpHost getProxy() throws CallHomeException {
		String proxyHost = null;
		int proxyPort = 0;
		HttpHost proxy = null;

		if ((httpProxyFlg && httpsProxyFlg)) {
			throw new CallHomeException("Can't set https and http proxy at same time.");
		}
		try {
			if (httpProxyFlg) {
				proxyHost = httpProxyHost;
				proxyPort = Integer.parseInt(httpProxyPort);
			}
			if (httpsProxyFlg) {
				proxyHost = httpsProxyHost;
				proxyPort = Integer.parseInt(httpsProxyPort);
			}
		} catch (NumberFormatException e) {
			throw new CallHomeException("Wrong number format.");
		}

		if (null != proxyHost && 0 != proxyPort) {
			proxy = new HttpHost(proxyHost, proxyPort);
		}

		return proxy;
	}

	/**
	 * Builds the POST to urlStr with a UTF-8 body, a SOAP 1.2 content type and an empty SOAPAction
	 * header, and records the URL host in urlDomain.
	 */
	private HttpPost getHttpPost(String message) throws UnsupportedEncodingException, CallHomeException {
		HttpPost httpPost = new HttpPost(urlStr);

		// A URI that cannot be turned into a URL is reported as a CallHomeException instead of a
		// MalformedURLException.
		try {
			urlDomain = httpPost.getURI().toURL().getHost();

		} catch (MalformedURLException e) {
			throw new CallHomeException("Malformed URL.");
		}

		// A null message throws NullPointerException here, and send's outer catch turns it into a
		// CallHomeException.
		byte[] msgByte = message.getBytes("utf-8");
		// repeatable, so the request can be sent again after a proxy asks for credentials
		HttpEntity httpEntity = new ByteArrayEntity(msgByte);
		httpPost.setHeader("Content-Type", "application/soap+xml; charset=utf-8");
		httpPost.setHeader("SOAPAction", "");
		httpPost.setEntity(httpEntity);
		return httpPost;
	}

	/*
	 * Checks the configured proxy (or the JVM system proxy) for the URL scheme
	 * and remembers it for the http client.
	 */
	private void checkProxy() throws Exception {
		// proxy and sslUrlTypeFlg are reset on every call, so a proxy found for an earlier URL
		// does not carry over. A configured proxy flag takes priority over JVM proxy properties.
		URL url = new URL(urlStr);
		proxy = null;
		sslUrlTypeFlg = false;
		if (url.getProtocol().equalsIgnoreCase("https")) {
			sslUrlTypeFlg = true;
			if (httpsProxyFlg) {
				checkProxyHostPort(httpsProxyHost, httpsProxyPort, "HTTPS", false);
			} else {
				checkJavaSystemProxySetting("HTTPS");
			}
		} else {
			if (httpProxyFlg) {
				checkProxyHostPort(httpProxyHost, httpProxyPort, "HTTP", false);
			} else {
				checkJavaSystemProxySetting("HTTP");
			}
		}
	}

	/**
	 * Reads the http.proxyHost and http.proxyPort properties, or their https versions for "HTTPS".
	 * If both are empty, no proxy is used; if both are set, the proxy is probed.
	 */
	private void checkJavaSystemProxySetting(String proxyType) throws Exception {
		String checkProxyHostName = "http.proxyHost";
		String checkProxyPortName = "http.proxyPort";
		if ("HTTPS".equals(proxyType)) {
			checkProxyHostName = "https.proxyHost";
			checkProxyPortName = "https.proxyPort";
		}
		String systemProxyHost = System.getProperty(checkProxyHostName);
		String systemProxyPort = System.getProperty(checkProxyPortName);
		if (StringUtils.isEmpty(systemProxyHost) && StringUtils.isEmpty(systemProxyPort)) {
			return;
		}
		if (!StringUtils.isEmpty(systemProxyHost) && !StringUtils.isEmpty(systemProxyPort)) {
			checkProxyHostPort(systemProxyHost, systemProxyPort, proxyType, true);
			return;
		}
		// only one of host and port is set
		String errorMsg = GCHErrorString.getSystemPropertyProxyEmptyErrorString(proxyType);
		event_msg_sender_logger.error(errorMsg);
		throw new CallHomeException(errorMsg);
	}

	/**
	 * The label records whether the proxy came from JVM properties or from internal settings, and
	 * it appears in every log and error message. proxy is assigned only after the probe succeeds.
	 */
	private void checkProxyHostPort(String proxyHost, String proxyPort, String proxyType, boolean systemProxyFlg)
			throws Exception {
		Boolean isConnect = true;
		String proxyTypeStr = systemProxyFlg ? "JVM System property Global set " : "GCH Internal Set ";
		proxyType = proxyTypeStr + proxyType;
		String proxyErrorFmt = "%s Proxy [%s : %s]connection Failed, Please check it.";
		String proxySendFmt = "Send Event Message through %s Proxy [%s : %s]";
		String proxyErrorStr = null;
		event_msg_sender_logger.info(String.format("Begin to check %s Proxy [%s : %s]", proxyType, proxyHost, proxyPort));
		// A non-numeric port makes tryConnect return false, so the CallHomeException below is
		// thrown before parseInt is reached.
		isConnect = tryConnect(proxyHost, proxyPort);
		if (!isConnect) {
			proxyErrorStr = String.format(proxyErrorFmt, proxyType, proxyHost, proxyPort);
			event_msg_sender_logger.error(proxyErrorStr);
			throw new CallHomeException(proxyErrorStr);
		}
		event_msg_sender_logger.info(String.format(proxySendFmt, proxyType, proxyHost, proxyPort));
		proxy = new HttpHost(proxyHost, Integer.parseInt(proxyPort));
	}

	/**
	 * Returns the response body stream for any status code, which is only logged. The client is
	 * not closed here because the returned stream still reads through it.
	 */
	public InputStream getRemoteResource() throws Exception {
		CloseableHttpClient closeableHttpClient = null;
		try {
			checkProxy();
		} catch (Exception e) {
			event_msg_sender_logger.error("proxy check exception", e);
			throw e;
		}
		// Runs after checkProxy so the client picks up the proxy it stored.
		closeableHttpClient = getHttpClientNew();
		HttpGet getMethod = new HttpGet(urlStr);
		try {
			event_msg_sender_logger.info("Begin to get remote resource from " + urlStr);
			HttpResponse response = closeableHttpClient.execute(getMethod);
			event_msg_sender_logger.info("getRemoteResource response code is :"
					+ response.getStatusLine().getStatusCode());
			return response.getEntity().getContent();
		} catch (Exception e) {
			String errorMsg = "HttpGet execute exception, fail to get remote resource from " + urlStr;
			event_msg_sender_logger.error(errorMsg, e);
			throw new GCHConnectException(errorMsg);
		}
	}


	/**
	 * Polls every 50 ms until it is turned off or EventManager.clearup_flag is set. It aborts the
	 * POST only in the cleanup case, so that a blocked execute returns during shutdown.
	 */
	private class HttpMonitorThread extends Thread {
		private HttpPost monitorHttpPost  = null;
		private boolean turnOffFlg      = false;

		public HttpMonitorThread(HttpPost httpPost) {
			this.setName("HttpMonitorThread");
			monitorHttpPost = httpPost;
		}

		public void turnOff() {
			turnOffFlg = true;
		}

		public boolean isTurnOn() {
			return !turnOffFlg;
		}

		/**
		 * Runs on the scheduler thread when the hard timeout fires. Aborting the POST makes the
		 * blocked execute in send fail, and turning the flag off stops the polling loop.
		 */
		public void abort() {
			event_msg_sender_logger.info("Abort http post actively!");
			monitorHttpPost.abort();
			turnOff();
		}

		public void run() {
			while (!turnOffFlg && !EventManager.clearup_flag) {
				try {
					Thread
					.currentThread()
					.sleep(50);
				}catch (Exception e2) {
					event_msg_sender_logger.error("Sleep be interrupted", e2);
				}
			}

			// A plain turnOff ends the loop without aborting. Only the cleanup flag leads to an
			// abort, and only if the POST is not already aborted.
			if (EventManager.clearup_flag
					&& !monitorHttpPost.isAborted()) {
				event_msg_sender_logger.info("abort http post!");
				monitorHttpPost.abort();
			}
		}
	}

	/**
	 * send schedules this to run abortWaitTime seconds after each attempt starts. send does not
	 * keep the future, so the returned 1 is never read.
	 */
	private class HttpHardTimeoutAbortCallable implements Callable<Integer> {
		private HttpMonitorThread	monitorThread = null;

		public HttpHardTimeoutAbortCallable(HttpMonitorThread monitorThread){
			this.monitorThread = monitorThread;
		}

		public Integer call() throws Exception {
			event_msg_sender_logger.info("Begin to abort http post actively!");
			this.monitorThread.abort();
			return 1;
		}
	}

	/*
	 * reflection field for enable preferIPv6Address field status
	 */
	private static void setPreferIPv6AddressField(boolean newValue) {
		try {
			Field preferIPv6AddressField;
			preferIPv6AddressField = InetAddress.class
					.getDeclaredField("preferIPv6Address");
			preferIPv6AddressField.setAccessible(true);
			boolean oldValue = preferIPv6AddressField
					.getBoolean(InetAddress.class);
			if (oldValue == newValue) {
				return;
			}
			preferIPv6AddressField.set(InetAddress.class, newValue);
			preferIPv6AddressField.setAccessible(false);
		} catch (Exception e) {
			event_msg_sender_logger.error("Fail to enble setPreferIPv6AddressField value", e);
		}
	}
	
	/**
	 * preferIPv4Stack=true wins over preferIPv6Addresses. For example, with both set to "true" the
	 * field becomes false; with neither set it also becomes false.
	 */
	public static void setInetAddressIPv6Prefer() {
		String ipv6PreferFlg = System
				.getProperty("java.net.preferIPv6Addresses");
		String ipv4PreferFlg = System.getProperty("java.net.preferIPv4Stack");
		if (StringUtils.equalsIgnoreCase("true", ipv4PreferFlg)) {
			event_msg_sender_logger
					.info("Enable preferIPv4Stack so disable preferIPv6Address indirectly");
			setPreferIPv6AddressField(false);
		} else if (StringUtils.equalsIgnoreCase("true", ipv6PreferFlg)) {
			event_msg_sender_logger
					.info("Enable preferIPv6Address direclty");
			setPreferIPv6AddressField(true);
		} else {
			event_msg_sender_logger.info("Disable preferIPv6Address");
			setPreferIPv6AddressField(false);
		}
	}

	/*
	 * Sends the message with an HTTP POST, aborting it after a hard timeout and
	 * retrying on refused connections and untrusted certificates.
	 */
	public String send(String message) throws CallHomeException {
		// send calls this at the start of every request, so address-family preference follows the
		// current system properties each time.
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bufferedReader = null;
		HttpPost httpPost = null;
		CloseableHttpClient closeableHttpClient = null;
		// One scheduler thread runs the hard-timeout abort task. It is shut down after a
		// successful execute and again in the outer finally.
		ScheduledExecutorService exec = Executors.newScheduledThreadPool(1);
		setInetAddressIPv6Prefer();

		try {
			// Must run before getHttpClientNew, which reads the proxy this stores. A proxy failure
			// is reported only by its message.
			checkProxy();
		} catch (Exception e) {
			event_msg_sender_logger.error("proxy check exception", e);
			throw new CallHomeException(e.getMessage());
		}

		try {
			closeableHttpClient = getHttpClientNew();
			httpPost = getHttpPost(message);

			int connRefusedCnt = 0;
			boolean connRefusedFlg = false;
			int trustpoolDownloadCnt = 0;
			HttpResponse response = null;
			event_msg_sender_logger.info(String.format("Begin to send http message, connection time out value is %d, connection read time out value is %d",
					getConnectionTimeout(), getConnectionReadTimeout()));

			// One cap covers refused-connection retries and certificate retries alike. Because of
			// the pre-increment, the 31st pass throws.
			int maxLoopCnt = 30;
			int loopCnt = 0;

			HttpMonitorThread monitorThread = new HttpMonitorThread(httpPost);
			monitorThread.start();
			HttpHardTimeoutAbortCallable proxyAbortCallable = new HttpHardTimeoutAbortCallable(
					monitorThread);

			// Given in seconds. For example, a connect timeout of 30 and a read timeout of 60 give
			// 120 seconds before the POST is aborted.
			long abortWaitTime = getConnectionTimeout() + getConnectionReadTimeout() + 30;

			do {
				try {
					if (++loopCnt > maxLoopCnt) {
						String too_many_retry_error_str = "http send retry too many times, please check this issue!";
						event_msg_sender_logger.error(too_many_retry_error_str);
						throw new CallHomeException(too_many_retry_error_str);
					}

					event_msg_sender_logger.info("begin send http post request!");
					// sending proxy read/conn timeout check/abort thread
					if (null != exec) {
						// The cast holds because Executors.newScheduledThreadPool returns a
						// ScheduledThreadPoolExecutor. An abort task that is still running shuts
						// the scheduler down before the next one is scheduled.
						if (((ThreadPoolExecutor) exec).getActiveCount() > 0) {
							exec.shutdownNow();
						}
						exec.schedule(proxyAbortCallable, abortWaitTime,
								TimeUnit.SECONDS);
					}
					// sending http message
					response = closeableHttpClient.execute(httpPost);

					// Shutting the scheduler down cancels the pending abort once a response has
					// arrived, and the break leaves the retry loop with a non-null response.
					if (null != exec) {
						exec.shutdownNow();
					}
					monitorThread.turnOff();
					break;
				} catch (ConnectException e) {
					event_msg_sender_logger.error(
							"connection exception", e);
					event_msg_sender_logger
					.error("connection exception message :"
							+ e.getMessage());
					connRefusedCnt++;
					if (connRefusedCnt > connectRefusedRetryCount) {
						connRefusedFlg = true;
						event_msg_sender_logger
								.error(String
										.format("Connection retry more than %d times",
												connectRefusedRetryCount));
						break;
					}
					TimeUnit.SECONDS
							.sleep(GlobalConfigHandler.getInstance()
									.getGlobalConfigInfo()
									.getConnectRefusedRetryWaitTime());
				} catch (SSLException certException) {
					event_msg_sender_logger.error("SSL exception", certException);

					String errorMsgStr = certException.getMessage();
					if ((errorMsgStr.indexOf("peer not authenticated") >= 0)
							|| (errorMsgStr.indexOf("not trusted") >= 0)) {

						if (!TrustPoolFactory.getInstance()
								.isAutoDownLoadAllowed()) {
							String errMsgFmt = "TrustPool Autodownload disabled. You have below choices :\n"
												+ "1. Enable Autodownload feature\n"
												+ "2. Import the cert into trustpool for the url [%s] mannully.";
							String errMsg = String.format(errMsgFmt, urlStr);
							event_msg_sender_logger.error(errMsg);
							throw new CallHomeException(errMsg);
						} else {
							// Allows exactly one download per send, so a second trust failure
							// after a download ends the send.
							if (trustpoolDownloadCnt > 0) {
								String errorMsgFmt = "Trustpool download certs successfully, but also cannot verity the url %s. Please check the Trust Pool";

								event_msg_sender_logger.error(String
										.format(errorMsgFmt, urlStr));
								throw new CallHomeException(String.format(
										errorMsgFmt, urlStr));
							}
							TrustPoolInterface tp = TrustPoolFactory
									.getInstance();
							try {
								event_msg_sender_logger
										.info("TrustPool Auto Download for"
												+ getUrlStr());

								// Download URLs recognized by TGURLConverter get their root
								// certificate through downloadRootCertFromTG; all other URLs use
								// the trust pool's general download.
								if (TGURLConverter.isTGUrlCheck(getUrlStr()))
									downloadRootCertFromTG(getUrlStr());
								else
									tp.autoDownload();
							} catch (CallHomeException e2) {
								event_msg_sender_logger.error(e2.getMessage());
								// A failure that happens only while importing a private
								// certificate is logged and treated as a completed download, so
								// the send is retried.
								if ((e2.getMessage())
										.equals(AUTO_DOWNLOAD_IMPORT_PRIVATE_FAILED)) {
									event_msg_sender_logger
											.error("autodownload success but importing private certificate action failed afterwards");
								} else
									throw e2;
							}
							// reset httpClient
							closeableHttpClient.close();
							closeableHttpClient = getHttpClientNew();
							trustpoolDownloadCnt++;
						}
					} else {
						throw certException;
					}
				} finally {
					// Runs after every pass, including retries and thrown exceptions, so the
					// monitor stops polling after the first attempt.
					if (monitorThread.isTurnOn()) {
						monitorThread.turnOff();
					}
				}
			} while (true);

			// Reached after a break. Either a response exists, or the refusal limit was exceeded
			// and the send is reported as refused.
			if (connRefusedFlg) {
				throw new CallHomeException("Connect refused for :" + urlStr);
			}

			event_msg_sender_logger.info("http response status code is :"
					+ response.getStatusLine().getStatusCode());
			// Uses the platform default charset. readLine drops line breaks, so a body of "a\nb"
			// returns as "ab".
			bufferedReader = new BufferedReader(new
					InputStreamReader(response.getEntity().getContent()));
			String lines;
			while ((lines = bufferedReader.readLine()) != null) {
			stringBuilder.append(lines);
			}
			bufferedReader.close();
		} catch (CertificateException certExcep) {
			event_msg_sender_logger.error("CertificateException", certExcep);
			throw new CallHomeException(certExcep.getMessage());
		} catch (Exception e) {
			event_msg_sender_logger.error("http post send message failed", e);
			event_msg_sender_logger.error(e.getMessage());
			throw new CallHomeException(e.getMessage());
		} finally {
			// Aborting the POST releases its connection before the client is closed. Closing
			// errors are logged and do not replace the result or the exception.
			try {
				if (bufferedReader != null) {
									bufferedReader.close();
								}
				if (httpPost != null) {
					httpPost.abort();
				}
				closeableHttpClient.close();
				
				if (exec != null) {
					System.out.println("shutdown timer service");
					exec.shutdownNow();
				}
			} catch (Exception e) {
				event_msg_sender_logger.error("fail to close http resource", e);
			}
		}
		return stringBuilder.toString();
	}
	
	/**
	 * Same retry flow as send, but with the legacy DefaultHttpClient and without the monitor
	 * thread or the hard-timeout abort.
	 */
	public String send_sni_old(String message) throws CallHomeException {
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bufferedReader = null;
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			checkProxy();
		} catch (Exception e1) {
			event_msg_sender_logger.error("exception", e1);
			throw new CallHomeException(e1.getMessage());
		}
		try {
			httpClient = getHttpClient();
			// Registers an https scheme backed by the reloadable trust manager on the new client.
			httpsStatusReset(httpClient);
			httpPost = getHttpPost(message);
			int connRefusedCnt = 0;
			boolean connRefusedFlg = false;
			int trustpoolDownloadCnt = 0;
			HttpResponse response = null;
			event_msg_sender_logger.info(String.format("Begin to send http message, connection time out value is %d, connection read time out value is %d",
					getConnectionTimeout(), getConnectionReadTimeout()));
			
			int maxLoopCnt = 30;
			int loopCnt = 0;
			
			do {
				try {
					if (++loopCnt > maxLoopCnt) {
						String too_many_retry_error_str = "http send retry too many times, please check this issue!";
						event_msg_sender_logger.error(too_many_retry_error_str);
						throw new CallHomeException(too_many_retry_error_str);
					}
					
					event_msg_sender_logger.info("begin send http post request!");
					response = httpClient.execute(httpPost);
					break;
				} catch (ConnectException e) {
					event_msg_sender_logger.error("connection exception", e);
					event_msg_sender_logger.error("connection exception message :" + e.getMessage());
					// Only ConnectExceptions whose message contains "refused" count toward the
					// limit. Others still sleep and retry until the 30-pass cap ends the send.
					if (e.getMessage().indexOf("refused") >= 0) {
						connRefusedCnt++;
					}
					if (connRefusedCnt > connectRefusedRetryCount) {
						connRefusedFlg = true;
						event_msg_sender_logger.error(String.format("Connection retry more than %d times", connectRefusedRetryCount));
						break;
					}
					TimeUnit.SECONDS.sleep(GlobalConfigHandler.getInstance().getGlobalConfigInfo().getConnectRefusedRetryWaitTime());
				} catch (SSLPeerUnverifiedException certException) {
					event_msg_sender_logger.error("SSLPeerUnverifiedException exception", certException);
					
					String errorMsgStr = certException.getMessage();
					if (errorMsgStr.indexOf("peer not authenticated") >= 0) {
						
						if (!TrustPoolFactory.getInstance().isAutoDownLoadAllowed()) {
							String errMsgFmt = "TrustPool Autodownload disabled. You have below choices :\n"
											+"1. Enable Autodownload feature\n"
											+"2. Import the cert into trustpool for the url [%s] mannully.";
							String errMsg = String.format(errMsgFmt, urlStr);
							event_msg_sender_logger.error(errMsg);
							throw new CallHomeException(errMsg);
						}else {
							if (trustpoolDownloadCnt > 0) {
								String errorMsgFmt = "Trustpool download certs successfully, but also cannot verity the url %s. Please check the Trust Pool";
								
								event_msg_sender_logger.error(String.format(errorMsgFmt, urlStr));
								throw new CallHomeException(String.format(errorMsgFmt, urlStr));
							}
							TrustPoolInterface tp = TrustPoolFactory.getInstance();
							try {
								event_msg_sender_logger.info("TrustPool Auto Download for"+getUrlStr());
								tp.autoDownload();
							} catch (CallHomeException e2) {
								event_msg_sender_logger.error(e2.getMessage());
								if ((e2.getMessage()).equals(AUTO_DOWNLOAD_IMPORT_PRIVATE_FAILED)) {
									event_msg_sender_logger.error("autodownload success but importing private certificate action failed afterwards");
								}else {
									throw e2;
								}
							}
							//reset httpClient
							httpClient = getHttpClient();
							httpsStatusReset(httpClient);
							trustpoolDownloadCnt++;
						}
					} else {
						throw certException;
					}
				}
			} while (true);
			if (connRefusedFlg) {
				throw new CallHomeException("Connect refused for :" + urlStr);
			}
			bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String lines;
			while ((lines = bufferedReader.readLine()) != null) {
				stringBuilder.append(lines);
			}
			bufferedReader.close();
		} catch (CertificateException certExcep) {
			event_msg_sender_logger.error("CertificateException", certExcep);
			throw new CallHomeException(certExcep.getMessage());
		} catch (Exception e) {
			event_msg_sender_logger.error("http post send message failed", e);
			event_msg_sender_logger.error(e.getMessage());
			throw new CallHomeException(e.getMessage());
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (httpPost != null) {
					httpPost.abort();
				}
				// Shuts down the connection manager of whichever client was built last; errors
				// while doing so are ignored.
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				// ignore
			}
		}
		return stringBuilder.toString();
	}

	/*
	 * Resets the default https SSL socket factory with a reloadable trust manager.
	 */
	@Deprecated
	public static void resetHttpsStatus() throws Exception {
		TrustManager[] trustManagers = { new ReloadableX509TrustManager() };
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, trustManagers, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}

	/**
	 * Registers an https scheme on port 443 in the client's scheme registry. It uses a socket
	 * factory built from a new reloadable trust manager, replacing any earlier https registration
	 * there.
	 */
	public static void httpsStatusReset(HttpClient httpClient) throws Exception{
		TrustManager[] trustManagers = { new ReloadableX509TrustManager() };
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, trustManagers, null);
		SSLSocketFactory sslSocketFactory = new SSLSocketFactory(sslContext);
		Scheme https = new Scheme("https", 443, sslSocketFactory);
        httpClient.getConnectionManager().getSchemeRegistry().register(https);
	}

	/**
	 * Shut down the channel
	 */
	public void shutdown() {
		if (connection != null)
			connection.disconnect();

		event_msg_sender_logger.info("Closed CallHome connection");
	}

	/**
	 * SEts HTTP properties
	 * 
	 * @param con
	 * @throws ProtocolException
	 */
	private void setHttpParams(HttpURLConnection con) throws ProtocolException {
		if (con == null) {
			event_msg_sender_logger.debug("Connection not set - " + "Ignoring http parameters.");
			return;
		}

		int conTimeoutSecs = mPropMgr.getIntValue("conTimeoutSecs");
		event_msg_sender_logger.debug("Setting http parameters" + " - timeout=" + conTimeoutSecs);

		HttpURLConnection.setFollowRedirects(true);
		con.setDoInput(true);
		con.setDoOutput(true); // used for POST
		con.setUseCaches(false);
		con.setConnectTimeout(conTimeoutSecs);
		// The read timeout is fixed at 15000 ms whatever the configuration says.
		con.setReadTimeout(15000);
		con.setRequestMethod("POST");

		con.setRequestProperty("SOAPAction", "");
	}

	/**
	 * Configure the transportation. for https connections uses ssl channels
	 * 
	 * @param con
	 * @throws Exception
	 */
	private void setSSLParams(HttpsURLConnection con) throws Exception {
		event_msg_sender_logger.info("host=" + urlHost + ", certStore=" + certStoreName + ", certAlias=" + certAlias);

		SSLHandler sslHandler = new SSLHandler(certStoreName, certStorePswd, certAlias);
		sslHandler.setup(con);
	}

	/**
	 * Searches the whole stack-trace text, so a matching cause anywhere in the chain counts. The
	 * checks run in order: if a trace names both MalformedURL and UnknownHostException, the result
	 * is CH_ERR_BAD_URL. Traces that match neither check return null.
	 */
	private ErrorType getExceptionType(Exception e) {
		ErrorType code = null;
		String msg = GCHCoreUtil.getStackTrace(e);
		if ((msg.contains("MalformedURL")) || (msg.contains("CertificateException"))) {
			code = ErrorType.CH_ERR_BAD_URL;
		} else if (msg.contains("UnknownHostException")) {
			code = ErrorType.CH_ERR_UNREACHABLE_HOST;
		}
		return code;
	}

	/**
	 * The body is empty; the PropertyMgr constructor calls it after storing urlStr.
	 */
	private void initProperties() {

	}

	public String getUrlStr() {
		return urlStr;
	}

	public void setUrlStr(String urlStr) {
		this.urlStr = urlStr;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * Given in seconds. Only clients built after this call see the new value, because
	 * getHttpClientNew reads the getter each time it runs.
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getConnectionReadTimeout() {
		return connectionReadTimeout;
	}

	public void setConnectionReadTimeout(int connectionReadTimeout) {
		this.connectionReadTimeout = connectionReadTimeout;
	}

	public int getConnectRefusedRetryCount() {
		return connectRefusedRetryCount;
	}

	public void setConnectRefusedRetryCount(int connectRefusedRetryCount) {
		this.connectRefusedRetryCount = connectRefusedRetryCount;
	}
	
	/**
	 * The order in which downloadRootCertFromTG tries ports when the caller passes none.
	 */
	private static String[]	default_tg_ports	= { "8888", "80" };
	/**
	 * Tries each port in turn and stops at the first successful certificate download. A
	 * GCHConnectException moves on to the next port, while any other exception propagates. If no
	 * port works, it falls back to the trust pool's general download.
	 */
	public static void downloadRootCertFromTG(String tgUrl, String... ports)
			throws CallHomeException {
		String tg_dw_error = "Fail to download root cert with TG URL %s";
		String tgUrlAddr = TGURLConverter.getTGUrlAddress(tgUrl);

		String tg_cert_url = null;
		boolean tg_cert_flg = false;

		// A call with only the URL passes an empty varargs array, so the defaults "8888" and then
		// "80" are tried.
		if (ports == null || ports.length == 0)
			ports = default_tg_ports;

		for (String port : ports) {
			tg_cert_url = TGURLConverter.getTGCertDownloadUrl(tgUrlAddr, port);

			try {
				TrustPoolFactory.getInstance()
						.autoDownload(tg_cert_url, false);
				tg_cert_flg = true;
				break;
			} catch (GCHConnectException e2) {
				event_msg_sender_logger
						.error(String.format(tg_dw_error, tg_cert_url));
				continue;
			}
		}

		if (!tg_cert_flg) {
			TrustPoolFactory.getInstance().autoDownload();
		}
	}
}
