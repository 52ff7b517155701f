/*
 * Tests HttpHandle against two local echo servers, one used as the target and one as the proxy, so
 * each answer shows which server handled the request along with its method, URI, X-Test header and
 * body. A request sent through the proxy carries the absolute url as its URI, which is how proxied
 * answers are told apart. The static proxy pool in HttpProxyHandle is reset before and after each
 * test because the auto-proxy methods draw from it.
 */
package org.cyronix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpHandleTest {

	private static HttpServer server;
	private static HttpServer proxy;
	private static String url;
	private static String proxyEntry;

	/**
	 * 本地服务，回答：名称 方法 请求地址|X-Test请求头|请求体
	 */
	static HttpServer echoServer(final String name) throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back from getAddress.
		HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		httpServer.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads the whole request body until read returns no more bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			// A missing X-Test header shows up as the text "null", which the assertions expect.
			byte[] answer = (name + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + "|"
					+ exchange.getRequestHeaders().getFirst("X-Test") + "|" + body.toString("UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		httpServer.start();
		return httpServer;
	}

	/**
	 * Binds an ephemeral port and releases it at once, giving a port with no listener that serves
	 * as an unreachable host or a dead proxy.
	 */
	static int closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@BeforeClass
	public static void startServers() throws Exception {
		server = echoServer("direct");
		proxy = echoServer("proxy");
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
		proxyEntry = "127.0.0.1:" + proxy.getAddress().getPort();
	}

	@AfterClass
	public static void stopServers() {
		server.stop(0);
		proxy.stop(0);
	}

	@Before
	@After
	public void clearPool() {
		// An empty list, an empty set and no ProxyInit leave the pool with nothing to hand out or
		// refill from.
		HttpProxyHandle.setProxyList(new ArrayList<String>());
		HttpProxyHandle.setProxySet(new HashSet<String>());
		HttpProxyHandle.setProxyInit(null);
	}

	@Test
	public void checkUrlIfHttps() {
		assertTrue(HttpHandle.checkUrlIfHttps("https://a"));
		assertTrue(HttpHandle.checkUrlIfHttps("HTTPS://a"));
		// Only a leading scheme counts, in any letter case, and null gives false.
		assertFalse(HttpHandle.checkUrlIfHttps("http://https"));
		assertFalse(HttpHandle.checkUrlIfHttps(null));
	}

	@Test
	public void directRequests() throws Exception {
		assertEquals("direct GET /page|null|", HttpHandle.htmlBody(url));
		assertEquals("direct GET /page|h|", HttpHandle.htmlBodyGet(url, Collections.<String, Object>singletonMap("X-Test", "h")));
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("a", "中");
		form.put("b", null);
		// With a null charset argument the form is URL-encoded as UTF-8: "中" becomes %E4%B8%AD, a
		// null value becomes an empty string, and LinkedHashMap keeps a before b.
		assertEquals("direct POST /page|h|a=%E4%B8%AD&b=",
				HttpHandle.htmlBodyPost(url, Collections.<String, Object>singletonMap("X-Test", "h"), form, null));
	}

	@Test
	public void unreachableUrlGivesEmptyBody() throws Exception {
		// A failed connection yields an empty string instead of an exception.
		assertEquals("", HttpHandle.htmlBody("http://127.0.0.1:" + closedPort() + "/"));
	}

	@Test
	public void requestsThroughGivenProxy() {
		int port = proxy.getAddress().getPort();
		// Through a proxy the request URI is the full url, which is how this answer differs from a
		// direct one.
		assertEquals("proxy GET " + url + "|h|",
				HttpHandle.htmlBodyProxyGet(url, Collections.<String, Object>singletonMap("X-Test", "h"), "127.0.0.1", port));
		assertEquals("proxy POST " + url + "|null|a=1",
				HttpHandle.htmlBodyProxyPost(url, null, Collections.<String, Object>singletonMap("a", 1), "utf-8", "127.0.0.1", port));
	}

	@Test
	public void autoProxyFallsBackAndDropsDeadProxy() throws Exception {
		String dead = "127.0.0.1:" + closedPort();
		HttpProxyHandle.getProxyList().add(dead);
		HttpHandle httpHandle = new HttpHandle();
		// The dead proxy fails, so the request falls back to a direct one, the dead entry is
		// removed from the list, and proxyIP is left empty.
		assertEquals("direct GET /page|null|", httpHandle.htmlBodyAutoProxyGet(url, null));
		assertFalse(HttpProxyHandle.getProxyList().contains(dead));
		assertEquals("", httpHandle.getProxyIP());
	}

	@Test
	public void autoProxyUsesLiveProxy() {
		HttpProxyHandle.getProxyList().add(proxyEntry);
		assertEquals("proxy GET " + url + "|null|", new HttpHandle().htmlBodyAutoProxyGet(url, null));
	}

	@Test
	public void autoLoopProxyMovesOn() {
		HttpProxyHandle.getProxyList().addAll(Arrays.asList(proxyEntry, proxyEntry));
		HttpHandle httpHandle = new HttpHandle();
		// The same entry appears twice, so both calls go through the proxy while proxyNextNum
		// advances from 1 to 2; a null or an empty header map are both accepted.
		assertEquals("proxy GET " + url + "|null|", httpHandle.htmlBodyAutoLoopProxyGet(url, null));
		assertEquals(1, httpHandle.getProxyNextNum());
		httpHandle.htmlBodyAutoLoopProxyGet(url, new HashMap<String, Object>());
		assertEquals(2, httpHandle.getProxyNextNum());
	}

	@Test
	public void resetProxyTakesNext() {
		HttpProxyHandle.getProxyList().addAll(Arrays.asList("127.0.0.1:1", "127.0.0.1:2"));
		HttpHandle httpHandle = new HttpHandle();
		httpHandle.setProxyIP("127.0.0.1");
		httpHandle.setProxyPort(1);
		httpHandle.resetProxy();
		assertEquals(Collections.singletonList("127.0.0.1:2"), HttpProxyHandle.getProxyList());
		assertEquals(2, httpHandle.getProxyPort());
	}
}
