package net.obmevia.aws.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.sax.BaseSaxHandler;
import net.obmevia.utility.MyHttpClient;

import org.xml.sax.SAXException;

/**
 * POSTs a request to base + path and parses the XML reply with the call's handler. The base is the
 * host itself when it already starts with http:// or https://, otherwise the scheme plus the host.
 * Every call carries the ApiCookies; a private cloud (isPrivate) trusts any certificate.
 */
public class BaseApi {

	private String host;
	private boolean isPrivate;

	public BaseApi(String host, String proxyUrl, boolean isPrivate) {
		this(host, isPrivate);
	}

	public BaseApi(String host, boolean isPrivate) {
		this.host = host;
		this.isPrivate = isPrivate;
	}

	/**
	 * For the calls that carry their request in the path: the body is empty.
	 */
	protected ApiResponse getResponse(String path, BaseSaxHandler handler) throws IOException, SAXException {
		return post(path, true, new byte[0], null, handler, null);
	}

	protected ApiResponse getResponse(String path, String xml, BaseSaxHandler handler) throws IOException, SAXException {
		return getResponse(path, xml, handler, null);
	}

	/**
	 * Also writes the raw reply to xmlSavePath (when not null), where getOfflineFileResponse reads it.
	 */
	protected ApiResponse getResponse(String path, String xml, BaseSaxHandler handler, String xmlSavePath) throws IOException, SAXException {
		return post(path, true, xml.getBytes("UTF-8"), null, handler, xmlSavePath);
	}

	/**
	 * isSSL false sends over http. isAES is not applied: the body goes as plain XML.
	 */
	protected ApiResponse getResponse(String path, String xml, BaseSaxHandler handler, boolean isAES, boolean isSSL, String... extra)
			throws IOException, SAXException {
		return post(path, isSSL, xml.getBytes("UTF-8"), null, handler, null);
	}

	/**
	 * Sends the bytes of the file as the body.
	 */
	protected ApiResponse getResponse(String path, File file, BaseSaxHandler handler) throws IOException, SAXException {
		return post(path, true, null, file, handler, null);
	}

	protected ApiResponse getOfflineFileResponse(BaseSaxHandler handler, String savePath) throws IOException, SAXException {
		InputStream in = new FileInputStream(savePath);
		try {
			return parse(readAll(in), handler);
		} finally {
			in.close();
		}
	}

	/**
	 * Sends either the bytes (text/xml) or the file (application/octet-stream) as the body.
	 */
	private ApiResponse post(String path, boolean isSSL, byte[] xml, File file, BaseSaxHandler handler, String savePath)
			throws IOException, SAXException {
		URL url = url(path, isSSL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (isPrivate && conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setSSLSocketFactory(MyHttpClient.trustAllSocketFactory());
			((HttpsURLConnection) conn).setHostnameVerifier(MyHttpClient.ALLOW_ALL);
		}
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			String cookies = cookies();
			if (cookies.length() > 0) conn.setRequestProperty("Cookie", cookies);
			conn.setRequestProperty("Content-Type", file == null ? "text/xml; charset=utf-8" : "application/octet-stream");
			conn.setFixedLengthStreamingMode(file == null ? xml.length : file.length());
			OutputStream out = conn.getOutputStream();
			try {
				if (file == null) {
					out.write(xml);
				} else {
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
				}
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			byte[] raw;
			try {
				raw = readAll(in);
			} finally {
				in.close();
			}
			if (savePath != null) {
				FileOutputStream save = new FileOutputStream(savePath);
				try {
					save.write(raw);
				} finally {
					save.close();
				}
			}
			return parse(raw, handler);
		} finally {
			conn.disconnect();
		}
	}

	private URL url(String path, boolean isSSL) throws IOException {
		if (host == null || host.trim().length() == 0) {
			throw new MalformedURLException("no host for " + path);
		}
		String base = host.trim();
		if (!base.startsWith("http://") && !base.startsWith("https://")) {
			base = (isSSL ? "https://" : "http://") + base;
		}
		if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
		return new URL(base + encode(path));
	}

	/**
	 * Percent-encodes what a URL cannot carry as it is (the XML that some calls put in the path),
	 * and leaves / ? & = % as they are.
	 */
	private static String encode(String path) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : path.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c > 32 && c < 127 && "<>\"#{}|\\^`[]".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append(String.format("%%%02X", c));
			}
		}
		return sb.toString();
	}

	private static String cookies() {
		StringBuilder sb = new StringBuilder();
		cookie(sb, "sid", ApiCookies.sid);
		cookie(sb, "v", ApiCookies.v_ClientVersion);
		cookie(sb, "EEE_MANU", ApiCookies.EEE_MANU_Maunfactory);
		cookie(sb, "EEE_PROD", ApiCookies.EEE_PROD_ProductModal);
		cookie(sb, "uuid", ApiCookies.uuid);
		cookie(sb, "macaddr", ApiCookies.macaddr);
		return sb.toString();
	}

	private static void cookie(StringBuilder sb, String name, String value) {
		if (value == null) return;
		if (sb.length() > 0) sb.append("; ");
		sb.append(name).append('=').append(value);
	}

	private static ApiResponse parse(byte[] raw, BaseSaxHandler handler) throws IOException, SAXException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(raw), handler);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		ApiResponse response = handler.getResponse();
		response.setBinaryData(new String(raw, "UTF-8"));
		return response;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
