/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The host's login: Basic credentials checked against usertable; the session's "username" is the user.
 */
public class BasicLoginFilter implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		String header = req.getHeader("Authorization");
		if (header != null && header.startsWith("Basic ")) {
			String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()),
					StandardCharsets.UTF_8).split(":", 2);
			if (credentials.length == 2 && Engine.isUser(credentials[0], credentials[1])) {
				req.getSession().setAttribute("username", credentials[0]);
				chain.doFilter(request, response);
				return;
			}
		}
		HttpServletResponse resp = (HttpServletResponse) response;
		resp.setHeader("WWW-Authenticate", "Basic realm=\"host\"");
		resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	}

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void destroy() {
	}
}
