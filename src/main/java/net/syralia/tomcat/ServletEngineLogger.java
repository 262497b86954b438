package net.syralia.tomcat;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.SocketException;

import javax.servlet.ServletException;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.logger.LoggerBase;

/**
 * Implementiere einen Logger benutzend die Klasse Log.
 *
 */

public class ServletEngineLogger extends LoggerBase {

	/**
	 * Descriptive information about this Logger implementation.
	 */
	protected static final String info =
	"net.syralia.tomcat.ServletEngineLogger/1.0";


	// --------------------------------------------------------- Public Methods


	/**
	 * Log the specified message through the Log class.
	 *
	 * @param msg The message to be logged
	 */
	public void log(String msg) {

		// Unless verbosity is DEBUG, drop socket write errors caused by the peer closing the connection.
		if ((getVerbosity() != DEBUG) && msg.indexOf("java.net.SocketException") != -1 && msg.indexOf("socket write error") != -1 &&
			msg.indexOf("Connection") != -1 && msg.indexOf("by peer") != -1) {
			return;
        }
		try {
			// The Log class is looked up by name on every call, and its static log(Object, String)
			// is invoked with this logger as source. If any step fails, only the stack trace
			// reaches standard error and the message is lost.
			Class logClass = Class.forName("net.syralia.util.log.Log");
			if (logClass != null) {
				Class [] paramTypes = new Class[] {Object.class, String.class};
				Method logMethod = logClass.getMethod("log", paramTypes);
				if (logMethod != null) {
					Object [] arguments = new Object[] {this, msg};
					logMethod.invoke(null, arguments);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Log the specified message and exception through the Log class.
	 *
	 * @param msg The message to be logged
	 * @param t The exception to be logged
	 */
	public void log(String msg, Throwable t) {

		// Suppress some exceptions.
		if (getVerbosity() != DEBUG) {
			if (t instanceof SocketException) {
				if (((t.getMessage() != null) && (t.getMessage().indexOf("Connection") != -1) &&
					(t.getMessage().indexOf("by peer") != -1))) {
					return;
				}
			} else if (t instanceof IllegalStateException) {
				// Any IllegalStateException is dropped whatever its message, unless verbosity is DEBUG.
				return;
			}
		}

		// Log the description information
		CharArrayWriter buf = new CharArrayWriter();
		PrintWriter writer = new PrintWriter(buf);
		writer.println(msg);
		// t must not be null. A null passes the filter above and fails here.
		t.printStackTrace(writer);
		Throwable rootCause = null;
		if (t instanceof LifecycleException)
			rootCause = ((LifecycleException) t).getThrowable();
		else if (t instanceof ServletException)
			rootCause = ((ServletException) t).getRootCause();
		if (rootCause != null) {
			writer.println("----- Root Cause -----");
			rootCause.printStackTrace(writer);
		}
		// The combined text passes through the one-argument filter again.
		log(buf.toString());
	}

}
