/* Stand-in for the browser's Java Plug-in and the applet's page (see README, stubs/); not part of CUF. */
package com.talrarex.standin;

import com.talrarex.applets.CUFAttachClipboard;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import netscape.javascript.JSObject;

/**
 * The page of an applet as the Java Plug-in shows it: the applet's stub and context, and the page's JavaScript window.
 * The window answers CUF_getAttachClipboardConfig with the page's config object and prints (and keeps) every other
 * call. The plug-in logs in to the host with the page user's credentials, as the browser's session does.
 * <p>
 * Run it (under Xvfb) with the stand-in JSObject in place of the JDK's:
 * {@code java --patch-module jdk.jsobject=target/plugin --add-reads jdk.jsobject=java.desktop -cp ...
 * com.talrarex.standin.AppletPage user=jan password=haslo sProcessId=... sActivityId=... sDocClassName=... [key=value]...}
 * and then type commands: {@code paste} (the button), {@code add <i>}, {@code preview <i>}, {@code quit}.
 */
public class AppletPage extends JSObject implements AppletStub, AppletContext {

	private final Applet applet;
	private final Map<String, Object> config;
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** The config of the page: the given values (key=value, keys b...: true/false) over the defaults */
	public AppletPage(Applet applet, String... values) {
		config = new HashMap<String, Object>();
		config.put("sURL", "http://127.0.0.1:" + Settings.get("http.port"));
		for (String key : new String[] { "sProcessId", "sActivityId", "sDocClassName", "sFileName", "sAcceptedFileExts",
				"sDescription", "sHmMapping", "sUploader", "sJsFunction" }) {
			config.put(key, "");
		}
		for (String key : new String[] { "bEnableText", "bEnableImage", "bEnableFile", "bEnableDir", "bEnableMultipleAdd" }) {
			config.put(key, true);
		}
		for (String key : new String[] { "bNewVersion", "bClear", "bControl" }) {
			config.put(key, false);
		}
		for (String value : values) {
			String key = value.substring(0, value.indexOf('='));
			String text = value.substring(value.indexOf('=') + 1);
			config.put(key, key.startsWith("b") ? (Object) Boolean.valueOf(text) : text);
		}
		if ("".equals(config.get("sUploader"))) {
			config.put("sUploader", config.get("user"));
		}
		final String user = (String) config.get("user");
		final String password = (String) config.get("password");
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password.toCharArray());
			}
		});
		this.applet = applet;
		applet.setStub(this);
	}

	/** The calls of the page's functions: name and arguments */
	public List<String> getCalls() {
		return calls;
	}

	// the page's window

	@Override
	public Object call(String methodName, Object... args) {
		if ("CUF_getAttachClipboardConfig".equals(methodName)) {
			return new ConfigObject();
		}
		String call = methodName + Arrays.asList(args);
		calls.add(call);
		System.out.println(call);
		return null;
	}

	@Override
	public Object eval(String s) {
		throw new UnsupportedOperationException("The page has no script engine");
	}

	@Override
	public Object getMember(String name) {
		return null;
	}

	@Override
	public void setMember(String name, Object value) {
	}

	@Override
	public void removeMember(String name) {
	}

	@Override
	public Object getSlot(int index) {
		return null;
	}

	@Override
	public void setSlot(int index, Object value) {
	}

	/** The config object of the page, whose members the applet reads and sets */
	private class ConfigObject extends JSObject {

		@Override
		public Object call(String methodName, Object... args) {
			throw new UnsupportedOperationException(methodName);
		}

		@Override
		public Object eval(String s) {
			throw new UnsupportedOperationException(s);
		}

		@Override
		public Object getMember(String name) {
			return config.get(name);
		}

		@Override
		public void setMember(String name, Object value) {
			config.put(name, value);
		}

		@Override
		public void removeMember(String name) {
			config.remove(name);
		}

		@Override
		public Object getSlot(int index) {
			return null;
		}

		@Override
		public void setSlot(int index, Object value) {
		}
	}

	// the applet's stub and context

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public URL getDocumentBase() {
		return getCodeBase();
	}

	@Override
	public URL getCodeBase() {
		try {
			return new URL((String) config.get("sURL"));
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getParameter(String name) {
		return null;
	}

	@Override
	public AppletContext getAppletContext() {
		return this;
	}

	@Override
	public void appletResize(int width, int height) {
	}

	@Override
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	@Override
	public Image getImage(URL url) {
		return null;
	}

	@Override
	public Applet getApplet(String name) {
		return applet;
	}

	@Override
	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	@Override
	public void showDocument(URL url) {
		System.out.println("showDocument " + url);
	}

	@Override
	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	@Override
	public void showStatus(String status) {
		System.out.println("status " + status);
	}

	@Override
	public void setStream(String key, InputStream stream) {
	}

	@Override
	public InputStream getStream(String key) {
		return null;
	}

	@Override
	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyList().iterator();
	}

	public static void main(String[] args) throws Exception {
		CUFAttachClipboard applet = new CUFAttachClipboard();
		new AppletPage(applet, args);
		applet.init();
		applet.start();
		JFrame frame = new JFrame("CUFAttachClipboard");
		frame.add(applet);
		frame.setSize(200, 80);
		frame.setVisible(true);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.equals("quit"); line = in.readLine()) {
			String[] command = line.trim().split("\\s+");
			if (command[0].equals("paste")) {
				applet.process();
			} else if (command[0].equals("add")) {
				System.out.println("addFile " + Arrays.asList(applet.addFile(Integer.parseInt(command[1]))));
			} else if (command[0].equals("preview")) {
				applet.showPreview(Integer.parseInt(command[1]));
			}
		}
		System.exit(0);
	}
}
