/*
 * Drives GenesisFilter end to end with mocked request and response objects, a lambda chain
 * standing in for the servlet, and a real database reached through ConfigReader settings. Each
 * test calls filter for one path, address and user_id header, then checks what the chain read,
 * which bytes reached the client, and the audit_trail rows counted by rows and read by lastRow.
 * The performance logger is watched through an appender added before and removed after each test.
 */
package genesis.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GenesisFilterTest {

	static final String BODY = "{\"hotel\":\"Sea View\",\"nights\":2}";
	static final String ANSWER = "{\"booking\":\"done\",\"city\":\"Z\u00fcrich\"}";

	private final StringWriter performanceLog = new StringWriter();
	private final WriterAppender performanceAppender = new WriterAppender(new SimpleLayout(), performanceLog);
	/**
	 * Collects every body the chain reads, so two passes through filter leave BODY twice.
	 */
	private final StringBuilder chainRead = new StringBuilder();
	/**
	 * Collects the raw bytes written to the mocked response stream, decoded as UTF-8 when checked.
	 */
	private final ByteArrayOutputStream client = new ByteArrayOutputStream();
	private boolean servletFails;

	@Before
	public void watchPerformanceLogger() {
		Logger.getLogger(PerformanceTracker.PERFORMANCE_LOGGER).addAppender(performanceAppender);
	}

	@After
	public void unwatchPerformanceLogger() {
		Logger.getLogger(PerformanceTracker.PERFORMANCE_LOGGER).removeAppender(performanceAppender);
	}

	@Test
	public void auditedPostIsAnsweredAndRecorded() throws Exception {
		// Runs once with a servlet answering through getWriter and once through getOutputStream,
		// so both response paths must reach the client intact.
		for (boolean servletUsesWriter : new boolean[] {true, false}) {
			chainRead.setLength(0);
			client.reset();
			int before = rows();
			filter("/booking/add", "127.0.0.1", "7", servletUsesWriter);
			assertEquals(BODY, chainRead.toString());
			// The u-umlaut in ANSWER makes this fail unless the characters reach the client as
			// UTF-8 bytes.
			assertEquals(ANSWER, client.toString("UTF-8"));
			assertEquals(before + 1, rows());
			// The stored JSON is expected without its double quotes, the customer column holds the
			// client_id header 42, and the status is the mocked 201.
			assertEquals("/booking/add|/api/booking/add|Insert|7|42|{hotel:Sea View,nights:2}|{booking:done,city:Z\u00fcrich}|201", lastRow());
			// No handle on either list file may stay open after a request.
			assertEquals(0, openHandles("ip_list.txt") + openHandles("audit_list.txt"));
		}
		assertTrue(performanceLog.toString().contains("/booking/add --> Total Time Taken -->"));
	}

	@Test
	public void operationFollowsThePath() throws Exception {
		filter("/booking/update", "127.0.0.1", "7", true);
		assertTrue(lastRow().contains("|Update|"));
		filter("/booking/delete", "127.0.0.1", "7", true);
		assertTrue(lastRow().contains("|Delete|"));
	}

	@Test
	public void unauditedPathAndBadUserIdPassWithoutRow() throws Exception {
		int before = rows();
		filter("/booking/search", "127.0.0.1", "7", true);
		filter("/booking/add", "127.0.0.1", "seven", true);
		assertEquals(before, rows());
		assertEquals(BODY + BODY, chainRead.toString());
		assertEquals(ANSWER + ANSWER, client.toString("UTF-8"));
	}

	@Test
	public void unlistedAddressIsRefused() throws Exception {
		int before = rows();
		assertRefused("203.0.113.9");
		assertRefused("27.0.0.1");
		ResourceBundle settings = ConfigReader.bundle;
		ConfigReader.bundle = new PropertyResourceBundle(new StringReader("ip_path=missing_list.txt"));
		try {
			assertRefused("127.0.0.1");
		} finally {
			ConfigReader.bundle = settings;
		}
		// Nothing was read, so the chain never ran for any refused address.
		assertEquals("", chainRead.toString());
		assertEquals(before, rows());
	}

	private void assertRefused(String address) throws Exception {
		try {
			filter("/booking/add", address, "7", true);
			fail(address + " let in");
		} catch (ServletException e) {
			assertEquals("Un Authorised IP/Host", e.getMessage());
		}
	}

	@Test
	public void failingServletStillClosesItsConnection() throws Exception {
		servletFails = true;
		int before = connections();
		try {
			filter("/booking/add", "127.0.0.1", "7", true);
			fail("no exception");
		} catch (ServletException e) {
			assertEquals("servlet failed", e.getMessage());
		}
		// Polls for up to 50 × 100 ms, about five seconds, because the count can lag behind the
		// close; each count includes the checking connection itself, so before and after stay
		// comparable.
		for (int i = 0; i < 50 && connections() > before; i++) {
			Thread.sleep(100);
		}
		assertEquals(before, connections());
	}

	private void filter(String path, String address, String userId, final boolean servletUsesWriter) throws Exception {
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getPathInfo()).thenReturn(path);
		when(req.getRequestURI()).thenReturn("/api" + path);
		when(req.getRemoteAddr()).thenReturn(address);
		when(req.getRemoteHost()).thenReturn(address);
		when(req.getHeader("user_id")).thenReturn(userId);
		when(req.getHeader("client_id")).thenReturn("42");
		// A fresh reader per call, so every pass offers the whole BODY.
		when(req.getReader()).thenReturn(new BufferedReader(new StringReader(BODY)));
		HttpServletResponse res = mock(HttpServletResponse.class);
		when(res.getStatus()).thenReturn(201);
		when(res.getOutputStream()).thenReturn(new ServletOutputStream() {
			@Override
			public void write(int b) {
				client.write(b);
			}
		});
		FilterChain chain = (request, response) -> {
			chainRead.append(IOUtils.toString(request.getReader()));
			if (servletFails) {
				throw new ServletException("servlet failed");
			}
			if (servletUsesWriter) {
				response.getWriter().write(ANSWER);
			} else {
				for (byte b : ANSWER.getBytes("UTF-8")) {
					response.getOutputStream().write(b);
				}
			}
		};
		new GenesisFilter().doFilter(req, res, chain);
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection(ConfigReader.getPropertyConfig("dbUrl"),
				ConfigReader.getPropertyConfig("dbUsername"), ConfigReader.getPropertyConfig("dbPassword"));
	}

	static int rows() throws Exception {
		try (Connection conn = db(); ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM audit_trail")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static int connections() throws Exception {
		try (Connection conn = db(); PreparedStatement st = conn.prepareStatement(
				"SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = ?")) {
			st.setString(1, ConfigReader.getPropertyConfig("dbUsername"));
			try (ResultSet rs = st.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	static int openHandles(String fileName) throws Exception {
		int open = 0;
		// Lists this process's open descriptors, which exist only on Linux-like systems; the
		// canonical path resolves each descriptor link to the file it holds.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalPath().endsWith(fileName)) {
				open++;
			}
		}
		return open;
	}

	private static String lastRow() throws Exception {
		// CONCAT_WS skips NULL columns, so an unset field drops out of the string instead of
		// leaving an empty slot.
		try (Connection conn = db(); ResultSet rs = conn.createStatement().executeQuery(
				"SELECT CONCAT_WS('|', service, url, operation, user_id, customer_id, request_json, response_json, status)"
				+ " FROM audit_trail ORDER BY id DESC LIMIT 1")) {
			rs.next();
			return rs.getString(1);
		}
	}
}
