package com.talrarex.standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.eclipse.jetty.server.Server;

/** The stand-in host served once for the tests (port from -Dhttp.port, 0 in the build), and calls to it. */
public class TestHost {

	private static Server server;

	public static synchronized String url() throws Exception {
		if (server == null) {
			server = Host.serve();
		}
		return "http://127.0.0.1:" + server.getURI().getPort();
	}

	/** POSTs the form to the path as admin; returns the body */
	public static byte[] post(String path, Map<String, String> form) throws Exception {
		return post("admin:admin", path, form);
	}

	/** POSTs the form to the path with the Basic credentials user:password; returns the body */
	public static byte[] post(String credentials, String path, Map<String, String> form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return request(credentials, path, body.toString().getBytes(StandardCharsets.UTF_8),
				"application/x-www-form-urlencoded; charset=UTF-8").getInputStream().readAllBytes();
	}

	/** A request to the path as admin: a GET without a body, else a POST of the body; the caller reads the answer */
	public static HttpURLConnection request(String credentials, String path, byte[] body, String contentType) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url() + path).openConnection();
		con.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		if (body != null) {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			try (OutputStream os = con.getOutputStream()) {
				os.write(body);
			}
		}
		return con;
	}
}
