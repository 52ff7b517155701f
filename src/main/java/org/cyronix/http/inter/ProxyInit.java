/*
 * Supplies a set of proxy strings that ProxyGetThread merges into HttpProxyHandle's shared set.
 */
package org.cyronix.http.inter;

import java.util.HashSet;

public interface ProxyInit {

	public HashSet<String> initProxySet();

}
