/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.standin;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The host's custom servlets: /&lt;Name&gt;.customServlet runs class com.talrarex.servlet.extension.&lt;Name&gt;.
 */
public class CustomServlets extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final String SUFFIX = ".customServlet";

	private final Map<String, HttpServlet> servlets = new ConcurrentHashMap<String, HttpServlet>();

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = req.getServletPath();
		String name = path.substring(1, path.length() - SUFFIX.length());
		HttpServlet servlet = servlets.get(name);
		if (servlet == null) {
			try {
				servlet = (HttpServlet) Class.forName("com.talrarex.servlet.extension." + name).getDeclaredConstructor()
						.newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No custom servlet " + name);
				return;
			}
			servlet.init(getServletConfig());
			servlets.put(name, servlet);
		}
		servlet.service(req, resp);
	}

	@Override
	public void destroy() {
		for (HttpServlet servlet : servlets.values()) {
			servlet.destroy();
		}
	}
}
