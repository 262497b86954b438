/*
 * Tests a logger by capturing its standard output: plain messages get a class-name prefix,
 * throwables add a stack trace and root-cause section, and certain peer-reset and illegal-state
 * noise is printed only at debug verbosity.
 */
package net.syralia.tomcat;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.SocketException;

import javax.servlet.ServletException;

import org.apache.catalina.LifecycleException;
import org.junit.Test;

public class ServletEngineLoggerTest {

	/**
	 * JUnit 4 builds a new test instance for each test method, so a verbosity set by one test does
	 * not carry into another.
	 */
	private final ServletEngineLogger logger = new ServletEngineLogger();

	private String out(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush sends every println straight to the buffer, and the finally block restores the
		// old stream even if the call throws.
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void logsEachMessage() {
		String s = out(() -> { logger.log("one"); logger.log("two"); });
		// Carriage returns are stripped so the expected text also holds where the line separator
		// is CRLF.
		assertEquals("[net.syralia.tomcat.ServletEngineLogger] one\n[net.syralia.tomcat.ServletEngineLogger] two\n",
			s.replace("\r", ""));
	}

	@Test
	public void dropsPeerWriteErrorUnlessDebug() {
		String msg = "java.net.SocketException: Connection reset by peer: socket write error";
		assertEquals("", out(() -> logger.log(msg)));
		logger.setVerbosity(ServletEngineLogger.DEBUG);
		assertTrue(out(() -> logger.log(msg)).contains(msg));
	}

	@Test
	public void logsStackTraceAndRootCause() {
		String s = out(() -> logger.log("servlet", new ServletException("outer", new RuntimeException("inner"))));
		// The (?s) flag lets dot span the multi-line stack traces.
		assertTrue(s.matches("(?s)\\[.*\\] servlet\\s+javax.servlet.ServletException: outer\\s+at .*"
			+ "----- Root Cause -----\\s+java.lang.RuntimeException: inner\\s+at .*"));
		s = out(() -> logger.log("lifecycle", new LifecycleException("start", new Error("cause"))));
		assertTrue(s.matches("(?s).*lifecycle\\s+LifecycleException:  start.*----- Root Cause -----\\s+java.lang.Error: cause.*"));
	}

	@Test
	public void dropsPeerResetAndIllegalStateUnlessDebug() {
		Runnable r = () -> {
			logger.log("a", new SocketException("Connection reset by peer"));
			logger.log("b", new IllegalStateException("x"));
		};
		assertEquals("", out(r));
		// A socket exception with a different message is still printed, so filtering depends on
		// the message, not only the type.
		assertTrue(out(() -> logger.log("c", new SocketException("Broken pipe"))).contains("Broken pipe"));
		logger.setVerbosity(ServletEngineLogger.DEBUG);
		assertTrue(out(r).matches("(?s)\\[.*\\] a\\s+java.net.SocketException.*\\[.*\\] b\\s+java.lang.IllegalStateException.*"));
	}

}
