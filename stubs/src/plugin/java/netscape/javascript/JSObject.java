/* Stand-in for the browser's Java Plug-in (see README, stubs/); not part of CUF. */
package netscape.javascript;

import java.applet.Applet;

/**
 * A JavaScript object of the applet's page. It is loaded in place of the JDK's class, which no longer has getWindow
 * (--patch-module jdk.jsobject=target/plugin --add-reads jdk.jsobject=java.desktop): the window of an applet is its
 * applet context, which the plug-in (com.talrarex.standin.AppletPage) makes a JSObject.
 */
public abstract class JSObject {

	protected JSObject() {
	}

	public static JSObject getWindow(Applet applet) throws JSException {
		if (applet.getAppletContext() instanceof JSObject) {
			return (JSObject) applet.getAppletContext();
		}
		throw new JSException("The applet is not on a page");
	}

	public abstract Object call(String methodName, Object... args) throws JSException;

	public abstract Object eval(String s) throws JSException;

	public abstract Object getMember(String name) throws JSException;

	public abstract void setMember(String name, Object value) throws JSException;

	public abstract void removeMember(String name) throws JSException;

	public abstract Object getSlot(int index) throws JSException;

	public abstract void setSlot(int index, Object value) throws JSException;
}
