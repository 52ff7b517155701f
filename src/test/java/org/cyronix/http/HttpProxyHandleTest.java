/*
 * Tests the static proxy pool in HttpProxyHandle: filling it from a ProxyInit, rotating through it
 * by index, removing entries, and refilling it in the background when it runs low. A background
 * refill puts new proxies into a pending set, and a later lookup moves them into the list. Every
 * reset first waits until ifStartThread is back at "-1", so a refill still running cannot write
 * into the next test's pool.
 */
package org.cyronix.http;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;

import org.cyronix.http.inter.ProxyInit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpProxyHandleTest {

	private int calls;

	/**
	 * 每次给出count个新代理
	 */
	private ProxyInit proxyInit(final int count) {
		return () -> {
			HashSet<String> proxySet = new HashSet<String>();
			calls++;
			for (int i = 0; i < count; i++) {
				proxySet.add("127.0.0." + calls + ":" + (1000 + i));
			}
			return proxySet;
		};
	}

	/**
	 * 等待ProxyGetThread补充代理结束
	 */
	private static void waitForRefill() throws Exception {
		while (!"-1".equals(HttpProxyHandle.ifStartThread)) {
			Thread.sleep(10);
		}
	}

	@Before
	@After
	public void clearPool() throws Exception {
		waitForRefill();
		HttpProxyHandle.setProxyList(new ArrayList<String>());
		HttpProxyHandle.setProxySet(new HashSet<String>());
		HttpProxyHandle.setProxyInit(null);
	}

	@Test
	public void rotationWrapsPastTheEnd() {
		HttpProxyHandle.setProxyInit(proxyInit(8));
		HttpProxyHandle.initProxyHost();
		assertEquals(8, HttpProxyHandle.getProxyList().size());
		String head = HttpProxyHandle.getProxyList().get(0);
		assertEquals(head, HttpProxyHandle.getProxyHostAndPort());
		// An indexed lookup returns "next index,entry": index 3 gives "4," plus entry 3, and index
		// 8 on 8 entries wraps to entry 0 with next index 1.
		assertEquals("4," + HttpProxyHandle.getProxyList().get(3), HttpProxyHandle.getProxyHostAndPort(3));
		assertEquals("1," + head, HttpProxyHandle.getProxyHostAndPort(8));
		HttpProxyHandle.removeProxyList(head);
		assertEquals(7, HttpProxyHandle.getProxyList().size());
	}

	@Test
	public void refillsWhenFewerThanSixRemain() throws Exception {
		HttpProxyHandle.setProxyInit(proxyInit(3));
		HttpProxyHandle.initProxyHost();
		// Three entries is fewer than six, so this lookup starts a refill; its three entries wait
		// in the set until getProxyHostAndPort(0) moves them in, giving 3 + 3 = 6.
		HttpProxyHandle.getProxyHostAndPort();
		waitForRefill();
		assertEquals(3, HttpProxyHandle.getProxySet().size());
		HttpProxyHandle.getProxyHostAndPort(0);
		assertEquals(6, HttpProxyHandle.getProxyList().size());
		assertEquals(0, HttpProxyHandle.getProxySet().size());
	}

	@Test
	public void emptyPoolGivesNoProxyUntilPendingOnesMoveIn() throws Exception {
		HttpProxyHandle.setProxyInit(() -> null);
		HttpProxyHandle.initProxyHost();
		// A ProxyInit returning null leaves the pool empty, and both lookups give "".
		assertEquals("", HttpProxyHandle.getProxyHostAndPort());
		assertEquals("", HttpProxyHandle.getProxyHostAndPort(0));
		waitForRefill();
		HttpProxyHandle.getProxySet().add("127.0.0.1:1000");
		// The first lookup after an entry appears in the pending set still returns "" and only
		// moves the entry in; the next lookup returns it.
		assertEquals("", HttpProxyHandle.getProxyHostAndPort());
		assertEquals("127.0.0.1:1000", HttpProxyHandle.getProxyHostAndPort());
	}
}
