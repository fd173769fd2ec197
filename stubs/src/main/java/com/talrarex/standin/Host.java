/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.standin;

import com.talrarex.util.form.datachooser.DataChooser;
import com.talrarex.util.form.tool.StandardToolParameter;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.valdador.pwfl.util.SpringContext;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;

import org.apache.axis.transport.http.AxisServlet;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The host's part in starting CUF: settings, schema, Spring context, and then by the first argument
 * <ul>
 * <li>{@code serve} - the web server (custom servlets, Spring MVC at /api, Axis at /services);</li>
 * <li>{@code task <class> <method> <arg>...} - the scheduler: runs an {@code @AdvancedTask} method;</li>
 * <li>{@code tool <class> <id>=<value>...} - the tool agent: runs the static execute of a {@code @StandardTool};</li>
 * <li>{@code chooser <class> <start> <limit> <key>=<value>...} - the data chooser servlet: prints rows and size
 * (keys {@code criteria.<name>} are criteria, the others custom keys).</li>
 * </ul>
 */
public class Host {

	private static AnnotationConfigApplicationContext context;

	public static void main(String[] args) throws Throwable {
		if (args.length == 0) {
			System.err.println("Usage: serve | task <class> <method> <arg>... | tool <class> <id>=<value>... | "
					+ "chooser <class> <start> <limit> <key>=<value>...");
			System.exit(2);
		}
		init();
		if ("serve".equals(args[0])) {
			Server server = serve();
			System.out.println("Serving on " + server.getURI());
			server.join();
			return;
		}
		int status = 0;
		try {
			if ("task".equals(args[0])) {
				runTask(args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
				System.out.println("Task finished");
			} else if ("tool".equals(args[0])) {
				runTool(args[1], keyValues(args, 2));
				System.out.println("Tool finished");
			} else if ("chooser".equals(args[0])) {
				runChooser(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), keyValues(args, 4));
			}
		} catch (Throwable e) {
			(e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace();
			status = 1;
		} finally {
			waitForBackgroundWork();
			context.close();
			System.exit(status);
		}
	}

	/** Waits (a minute at most) until the threads that the job started are idle (e.g. mails sent from timers) */
	private static void waitForBackgroundWork() throws InterruptedException {
		boolean busy = true;
		for (long end = System.currentTimeMillis() + 60000; busy && System.currentTimeMillis() < end;) {
			busy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread != Thread.currentThread() && !thread.isDaemon() && thread.getState() != Thread.State.WAITING
						&& thread.getState() != Thread.State.TERMINATED) {
					busy = true;
				}
			}
			Thread.sleep(500);
		}
	}

	/** Reads the settings, creates the schema and the Spring context (once). */
	public static synchronized void init() throws Exception {
		if (context != null) {
			return;
		}
		try (InputStream is = Host.class.getResourceAsStream("/host-schema.sql"); Connection c = Db.connect();
				Statement st = c.createStatement()) {
			st.execute(IOUtils.toString(is, StandardCharsets.UTF_8));
		}
		Shark.configure("");
		context = new AnnotationConfigApplicationContext(HostContext.class);
		SpringContext.setContext(context);
	}

	/** Starts the web server on 127.0.0.1 at the port of the settings (0: any free port). */
	public static Server serve() throws Exception {
		init();
		Server server = new Server(new InetSocketAddress("127.0.0.1", Integer.parseInt(Settings.get("http.port"))));
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.setContextPath("/");
		handler.setResourceBase(Settings.get("webapp.dir"));
		File tempDir = new File(System.getProperty("java.io.tmpdir"), "cuf-host");
		tempDir.mkdirs();
		handler.setAttribute("javax.servlet.context.tempdir", tempDir);
		handler.addFilter(BasicLoginFilter.class, "*.customServlet", EnumSet.of(DispatcherType.REQUEST));
		handler.addFilter(BasicLoginFilter.class, "/api/*", EnumSet.of(DispatcherType.REQUEST));
		handler.addServlet(CustomServlets.class, "*.customServlet");

		AnnotationConfigWebApplicationContext web = new AnnotationConfigWebApplicationContext();
		web.setParent(context);
		web.register(HostWebContext.class);
		handler.addServlet(new ServletHolder(new DispatcherServlet(web)), "/api/*");
		handler.addServlet(AxisServlet.class, "/services/*");

		server.setHandler(handler);
		server.start();
		return server;
	}

	public static void runTask(String className, String methodName, String[] args) throws Exception {
		Class<?> clazz = Class.forName(className);
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(methodName) && m.isAnnotationPresent(AdvancedTask.class)
					&& m.getParameterTypes().length == args.length) {
				Object task = clazz.getDeclaredConstructor().newInstance();
				m.invoke(task, (Object[]) args);
				Method progress = findMethod(clazz, "getProgress");
				if (progress != null) {
					System.out.println("Progress: " + progress.invoke(task));
				}
				return;
			}
		}
		throw new IllegalArgumentException("No @AdvancedTask " + methodName + " with " + args.length + " parameters in " + className);
	}

	public static void runTool(String className, Map<String, String> values) throws Exception {
		Method execute = findMethod(Class.forName(className), "execute");
		if (execute == null || !Modifier.isStatic(execute.getModifiers())) {
			throw new IllegalArgumentException("No static execute in " + className);
		}
		Annotation[][] annotations = execute.getParameterAnnotations();
		Object[] params = new Object[annotations.length];
		for (int i = 0; i < annotations.length; i++) {
			for (Annotation a : annotations[i]) {
				if (a instanceof StandardToolParameter) {
					params[i] = new AppParameter(values.get(((StandardToolParameter) a).id()));
				}
			}
		}
		execute.invoke(null, params);
	}

	public static void runChooser(String className, int start, int limit, Map<String, String> values) throws Exception {
		DataChooser chooser = (DataChooser) Class.forName(className).getDeclaredConstructor().newInstance();
		Map<String, String> criteria = new HashMap<String, String>();
		Map<String, String> customKeys = new HashMap<String, String>();
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (e.getKey().startsWith("criteria.")) {
				criteria.put(e.getKey().substring("criteria.".length()), e.getValue());
			} else {
				customKeys.put(e.getKey(), e.getValue());
			}
		}
		List<Map<String, String>> rows = chooser.getDataChooserResult(start, limit, null, null, criteria, customKeys);
		for (Map<String, String> row : rows) {
			System.out.println(row);
		}
		System.out.println("Size: " + chooser.getDataChooserResultSize(criteria, customKeys));
	}

	private static Method findMethod(Class<?> clazz, String name) {
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}

	private static Map<String, String> keyValues(String[] args, int from) {
		Map<String, String> values = new HashMap<String, String>();
		for (String arg : Arrays.copyOfRange(args, from, args.length)) {
			int eq = arg.indexOf('=');
			values.put(arg.substring(0, eq), arg.substring(eq + 1));
		}
		return values;
	}
}
