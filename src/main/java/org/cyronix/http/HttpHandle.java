/*
 * Fetches a page body over HTTP or HTTPS with Apache HttpClient, either directly or through a
 * proxy, as a GET or as a form-encoded POST. Each static request method builds a fresh client from
 * checkUrlIfHttps and createHttpClientDefault, sets 3000 ms timeouts, copies the header and
 * parameter maps into the request, reads the entity as a string and closes the client in finally;
 * any exception is logged and gives an empty string. The instance methods take proxies from
 * HttpProxyHandle and try the proxy first. When the proxied body is blank they retry directly, and
 * if that direct retry returns content they drop the proxy from the list. The sticky pair keeps
 * one proxy in proxyIP/proxyPort across calls, the loop pair advances the proxyNextNum cursor, and
 * resetProxy swaps the current proxy for a new one.
 */
package org.cyronix.http;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.cyronix.util.StringEdit;

public class HttpHandle {
	private static Logger logger = Logger.getLogger(HttpHandle.class);
	
	/**
	 * Host of the proxy held by the sticky methods; null or blank means none is held, and the next
	 * sticky call fetches one from HttpProxyHandle.
	 */
	private String proxyIP;
	/**
	 * Port paired with proxyIP; it only has meaning while proxyIP is non-blank.
	 */
	private int proxyPort;
	/**
	 * Cursor for the loop methods: passed to HttpProxyHandle.getProxyHostAndPort(int) and replaced
	 * by the index that call returns, starting at 0 for a new instance.
	 */
	private int proxyNextNum;
	
	/**
	 * 检查输入的url是否https链接
	 * @param url
	 * @return boolean 如果是https为true，否则为false
	 */
	public static boolean checkUrlIfHttps(String url){
		// Null or empty input returns false without calling StringEdit, and any exception from the
		// search is logged and also gives false.
		boolean ifHttps = false;
		try {
			if (url != null && !"".equals(url)) {
				ifHttps = StringEdit.searchString(url.toUpperCase(), "^HTTPS");
			}
		} catch (Exception e) {
			logger.info("~~~~~~检查url报错："+e.toString());
		}
		return ifHttps;
		
	}
	
	/**
	 * 创建httpClient链接对象
	 * @param routePlanner 分配链接对象路由，如果为空的话，则直连目标链接
	 * @param ifHttps true创建https类型的httpClient链接实例，false创建http类型的httpClient链接实例
	 * @return CloseableHttpClient 返回httpClient链接实例，失败返回为null
	 */
	public static CloseableHttpClient createHttpClientDefault(DefaultProxyRoutePlanner routePlanner,boolean ifHttps){
		// Stays null if building fails; callers only guard close against null, so
		// httpClient.execute on null throws a NullPointerException that their catch turns into an
		// empty result.
		CloseableHttpClient httpClient = null;
		try {
			if (ifHttps) {
				//https请求，创建SSLContext(使用系统默认的证书信任库)
				SSLContext sslContext = new SSLContextBuilder().useTLS().build();
				if (routePlanner != null) {
					httpClient = HttpClientBuilder.create().
							setSslcontext(sslContext).
							setRoutePlanner(routePlanner).
							build();
				}else{
					httpClient = HttpClientBuilder.create().
							setSslcontext(sslContext).
							build();
				}
				logger.info("~~~~~~创建https类型的httpClient~");
			}else{
				if (routePlanner != null) {
					httpClient = HttpClientBuilder.create().setRoutePlanner(routePlanner).build();
				}else{
					httpClient = HttpClientBuilder.create().build();
				}
				logger.info("~~~~~~创建http类型的httpClient~");
			}
		} catch (Exception e) {
			logger.info("~~~~~~创建httpClient失败："+e.toString());
		}
		return httpClient;
	}
	
	/**
	 * 获取指定链接的网页中的body数据(GET请求无请求头，直连目标链接模式)
	 * @param url 目标链接地址
	 * @return String 返回网页中的body数据，失败返回为空字符串
	 */
	public static String htmlBody(String url) {
		// Declared outside try so finally can close whatever client was created, even if execute
		// or reading the entity threw.
		CloseableHttpClient httpClient = null;
		String htmlBody = "";
		// Only used for the start and end log lines; a new formatter is made for each call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
		try {
			logger.info(" ");
			logger.info("--------------------------------------------------------------------------------------");
			logger.info("~~~~~~请求链接~~~~~~" + url); 
			boolean ifHttps = checkUrlIfHttps(url);
			httpClient = createHttpClientDefault(null, ifHttps);
			// The HttpGet constructor throws IllegalArgumentException on a malformed URL; the
			// catch below logs it and the method returns "".
			HttpGet httpGet = new HttpGet(url);
			//设置请求头数据(无)
			logger.info("~~~~~~链接请求开始~~~~~~"+sdf.format(new Date()));
			//链接超时设置
			RequestConfig requestConfig = RequestConfig.custom()
		            .setSocketTimeout(3000) 		//服务的响应
		            .setConnectTimeout(3000)  		//建立链接的时间
		            .setConnectionRequestTimeout(3000) 	//获取链接的时间
		            .setStaleConnectionCheckEnabled(true)
		            .build();
		    // Connect, socket read and pool lease are each capped at 3000 ms, so a slow or silent
		    // server ends in an exception caught below and an empty result rather than a hang.
		    httpGet.setConfig(requestConfig);
			//GET请求模式
		    CloseableHttpResponse response = httpClient.execute(httpGet);
		    HttpEntity entity = response.getEntity();
		    // Decodes the body with the charset from the response Content-Type, falling back to
		    // ISO-8859-1 when none is given; a null entity throws IllegalArgumentException, which
		    // the catch also turns into "".
		    htmlBody = EntityUtils.toString(entity);
		} catch (Exception e) {
			logger.info("~~~~~~~~~请求异常："+e.toString());
		} finally{
			try {
				if (httpClient != null) {
					// Closing the client releases its connection manager, so each call owns and
					// frees its own connections and nothing is shared between calls.
					httpClient.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The end log lines run after finally, so they are written on failure as well as success.
		logger.info("~~~~~~链接请求结束~~~~~~"+sdf.format(new Date()));
		logger.info("--------------------------------------------------------------------------------------");
		logger.info(" ");
		return htmlBody;
	}
	
	
	/**
	 * 获取指定链接的网页中的body数据(POST请求有请求数据与请求头部，直连目标链接模式)
	 * @param url 目标链接地址
	 * @param headParmasMap 请求头部参数
	 * @param parmasMap 请求数据参数
	 * @param parmasEncoding 请求参数编码格式(默认utf-8)
	 * @return String 返回网页中的body数据，失败返回为空字符串
	 */
	public static String htmlBodyPost(String url,Map<String, Object> headParmasMap,Map<String, Object> parmasMap,String parmasEncoding) {
		CloseableHttpClient httpClient = null;
		String htmlBody = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
		try {
			// Upper-casing only normalizes the charset name; null falls back to UTF-8, and an
			// unknown name makes UrlEncodedFormEntity throw, which the catch turns into "".
			if (parmasEncoding != null) {
				parmasEncoding = parmasEncoding.toUpperCase();
			}else{
				parmasEncoding = "UTF-8";
			}
			logger.info(" ");
			logger.info("--------------------------------------------------------------------------------------");
			logger.info("~~~~~~请求链接~~~~~~" + url); 
			logger.info("~~~~~~链接请求开始~~~~~~"+sdf.format(new Date()));
			boolean ifHttps = checkUrlIfHttps(url);
			httpClient = createHttpClientDefault(null, ifHttps);
			//请求设置
			RequestConfig requestConfig = RequestConfig.custom()
		            .setSocketTimeout(3000) 		//服务的响应
		            .setConnectTimeout(3000)  		//建立链接的时间
		            .setConnectionRequestTimeout(3000) 	//获取链接的时间
		            .setStaleConnectionCheckEnabled(true)
		            .build();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setConfig(requestConfig);
			//添加请求数据
			if (parmasMap != null) {
				List<NameValuePair> parmaList = new ArrayList<NameValuePair>();
				Set<Entry<String, Object>> parmasSet = parmasMap.entrySet();
				Iterator<Entry<String, Object>> iterator = parmasSet.iterator();
				while (iterator.hasNext()) {
					Entry<String, Object> parmasEntry = iterator.next();
					String key = parmasEntry.getKey();
					// A null value is sent as an empty field, e.g. {a=1, b=null} encodes to
					// "a=1&b=", and the fields follow the map's iteration order.
					String value = (parmasEntry.getValue() == null) ? "" : parmasEntry.getValue().toString();
					parmaList.add(new BasicNameValuePair(key, value));
				}
				// Builds an application/x-www-form-urlencoded body using parmasEncoding to
				// percent-encode non-ASCII characters.
				httpPost.setEntity(new UrlEncodedFormEntity(parmaList, parmasEncoding));
			}
			//请求头部数据
			if (headParmasMap != null) {
				Set<Entry<String, Object>> headParmasSet = headParmasMap.entrySet();
				for(Entry<String, Object> headParmasEntry : headParmasSet){
					String key = headParmasEntry.getKey();
					String value = (headParmasEntry.getValue() == null) ? "" : headParmasEntry.getValue().toString();
					// setHeader replaces any earlier header of the same name, so each name carries
					// one value and a null value becomes an empty header.
					httpPost.setHeader(key, value);
				}
			}
			//POST请求模式
		    CloseableHttpResponse response = httpClient.execute(httpPost);
		    HttpEntity entity = response.getEntity();
		    htmlBody = EntityUtils.toString(entity);
			
		} catch (Exception e) {
			logger.info("~~~~~~~~~请求异常："+e.toString());
		} finally{
			try {
				if (httpClient != null) {
					httpClient.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		logger.info("~~~~~~链接请求结束~~~~~~" + sdf.format(new Date())); 
		logger.info("--------------------------------------------------------------------------------------");
		logger.info(" ");
		return htmlBody;
	}

	/**
	 * 获取指定链接的网页中的body数据(GET请求有请求头，直连目标链接模式)
	 * @param url 目标链接地址
	 * @param headParmasMap 请求头部参数
	 * @return String 返回网页中的body数据，失败返回为空字符串
	 */
	public static String htmlBodyGet(String url,Map<String, Object> headParmasMap) {
		
		CloseableHttpClient httpClient = null;
		String htmlBody = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
		try {
			logger.info(" ");
			logger.info("--------------------------------------------------------------------------------------");
			logger.info("~~~~~~请求链接~~~~~~" + url); 
			boolean ifHttps = checkUrlIfHttps(url);
			httpClient = createHttpClientDefault(null, ifHttps);
			HttpGet httpGet = new HttpGet(url);
			//设置请求头数据
			logger.info("~~~~~~链接请求开始~~~~~~"+sdf.format(new Date()));
			//链接超时设置
			RequestConfig requestConfig = RequestConfig.custom()
		            .setSocketTimeout(3000) 		//服务的响应
		            .setConnectTimeout(3000)  		//建立链接的时间
		            .setConnectionRequestTimeout(3000) 	//获取链接的时间
		            .setStaleConnectionCheckEnabled(true)
		            .build();
		    httpGet.setConfig(requestConfig);
			// A null map sends the GET with only the client's default headers.
			if (headParmasMap != null) {
				Set<Entry<String, Object>> headParmasSet = headParmasMap.entrySet();
				for(Entry<String, Object> headParmasEntry : headParmasSet){
					String key = headParmasEntry.getKey();
					String value = (headParmasEntry.getValue() == null) ? "" : headParmasEntry.getValue().toString();
					// Same rule as the POST: one value per header name, null sent as "".
					httpGet.setHeader(key, value);
				}
			}
			//GET请求模式
			CloseableHttpResponse response = httpClient.execute(httpGet);
		    HttpEntity entity = response.getEntity();
		    htmlBody = EntityUtils.toString(entity);
		} catch (Exception e) {
			logger.info("~~~~~~~~~请求异常："+e.toString());
		} finally{
			try {
				if (httpClient != null) {
					httpClient.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		logger.info("~~~~~~链接请求结束~~~~~~"+sdf.format(new Date()));
		logger.info("--------------------------------------------------------------------------------------");
		logger.info(" ");
		return htmlBody;
	}
	
	/**
	 * 获取指定链接的网页中的body数据(POST请求有请求数据与请求头部，通过代理链接目标资源)
	 * @param url 目标链接地址
	 * @param headParmasMap 请求头部参数
	 * @param parmasMap 请求数据参数
	 * @param parmasEncoding 请求参数编码格式(默认utf-8)
	 * @param proxyHost 代理服务器地址ip(域名)
	 * @param proxyPort 代理服务器端口
	 * @return String 返回网页中的body数据，失败返回为空字符串
	 */
	public static String htmlBodyProxyPost(String url,Map<String, Object> headParmasMap,Map<String, Object> parmasMap,String parmasEncoding,String proxyHost,int proxyPort) {
		CloseableHttpClient httpClient = null;
		String htmlBody = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
		try {
			if (parmasEncoding != null) {
				parmasEncoding = parmasEncoding.toUpperCase();
			}else{
				parmasEncoding = "UTF-8";
			}
			logger.info(" ");
			logger.info("--------------------------------------------------------------------------------------");
			logger.info("~~~~~~采用代理=" + proxyHost + ":" + proxyPort + "，请求链接~~~~~~" + url); 
			logger.info("~~~~~~链接请求开始~~~~~~"+sdf.format(new Date()));
			// HttpHost with no scheme defaults to http, so the client talks to the proxy itself in
			// plain HTTP.
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			// The planner sends every request of this client through the given proxy; the client
			// is closed in finally, so the route lasts for this one call only.
			DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
			boolean ifHttps = checkUrlIfHttps(url);
			httpClient = createHttpClientDefault(routePlanner, ifHttps);
			//请求设置
			RequestConfig requestConfig = RequestConfig.custom()
		            .setSocketTimeout(3000) 		//服务的响应
		            .setConnectTimeout(3000)  		//建立链接的时间
		            .setConnectionRequestTimeout(3000) 	//获取链接的时间
		            .setStaleConnectionCheckEnabled(true)
		            .build();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setConfig(requestConfig);
			//添加请求参数设置
			if (parmasMap != null) {
				List<NameValuePair> parmaList = new ArrayList<NameValuePair>();
				Set<Entry<String, Object>> parmasSet = parmasMap.entrySet();
				Iterator<Entry<String, Object>> iterator = parmasSet.iterator();
				while (iterator.hasNext()) {
					Entry<String, Object> parmasEntry = iterator.next();
					String key = parmasEntry.getKey();
					String value = (parmasEntry.getValue() == null) ? "" : parmasEntry.getValue().toString();
					parmaList.add(new BasicNameValuePair(key, value));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(parmaList, parmasEncoding));
			}
			//请求头部参数设置
			if (headParmasMap != null) {
				Set<Entry<String, Object>> headParmasSet = headParmasMap.entrySet();
				for(Entry<String, Object> headParmasEntry : headParmasSet){
					String key = headParmasEntry.getKey();
					String value = (headParmasEntry.getValue() == null) ? "" : headParmasEntry.getValue().toString();
					httpPost.setHeader(key, value);
				}
			}
			//POST请求模式
		    CloseableHttpResponse response = httpClient.execute(httpPost);
		    HttpEntity entity = response.getEntity();
		    htmlBody = EntityUtils.toString(entity);
			
		} catch (Exception e) {
			logger.info("~~~~~~通过代理请求异常："+e.toString());
		} finally{
			try {
				if (httpClient != null) {
					httpClient.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		logger.info("~~~~~~链接请求结束~~~~~~" + sdf.format(new Date())); 
		logger.info("--------------------------------------------------------------------------------------");
		logger.info(" ");
		return htmlBody;
	}
	
	/**
	 * 获取指定链接的网页中的body数据(GET请求有请求头，通过代理链接目标资源)
	 * @param url 目标链接地址
	 * @param headParmasMap 请求头部参数
	 * @param proxyHost 代理服务器地址ip(域名)
	 * @param proxyPort 代理服务器端口
	 * @return String 返回网页中的body数据，失败返回为空字符串
	 */
	public static String htmlBodyProxyGet(String url,Map<String, Object> headParmasMap,String proxyHost,int proxyPort) {
		
		CloseableHttpClient httpClient = null;
		String htmlBody = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");  
		try {
			logger.info(" ");
			logger.info("--------------------------------------------------------------------------------------");
			logger.info("~~~~~~采用代理=" + proxyHost + ":" + proxyPort + "，请求链接~~~~~~" + url); 
			logger.info("~~~~~~链接请求开始~~~~~~"+sdf.format(new Date()));
			// Same single-call proxy route as in htmlBodyProxyPost; a bad host or port only shows
			// up when execute fails, giving "".
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
			boolean ifHttps = checkUrlIfHttps(url);
			httpClient = createHttpClientDefault(routePlanner, ifHttps);
			HttpGet httpGet = new HttpGet(url);
			//请求设置
			RequestConfig requestConfig = RequestConfig.custom()
		            .setSocketTimeout(3000) 		//服务的响应
		            .setConnectTimeout(3000)  		//建立链接的时间
		            .setConnectionRequestTimeout(3000) 	//获取链接的时间
		            .setStaleConnectionCheckEnabled(true)
		            .build();
		    httpGet.setConfig(requestConfig);
			//设置请求头数据
			if (headParmasMap != null) {
				Set<Entry<String, Object>> headParmasSet = headParmasMap.entrySet();
				for(Entry<String, Object> headParmasEntry : headParmasSet){
					String key = headParmasEntry.getKey();
					String value = (headParmasEntry.getValue() == null) ? "" : headParmasEntry.getValue().toString();
					httpGet.setHeader(key, value);
				}
			}
			//GET请求模式
			CloseableHttpResponse response = httpClient.execute(httpGet);
		    HttpEntity entity = response.getEntity();
		    htmlBody = EntityUtils.toString(entity);
		} catch (Exception e) {
			logger.info("~~~~~~通过代理请求异常："+e.toString());
		} finally{
			try {
				//httpClient可能创建失败，返回的null，直接调用close会报错
				if (httpClient != null) {
					httpClient.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		logger.info("~~~~~~链接请求结束~~~~~~" + sdf.format(new Date())); 
		logger.info("--------------------------------------------------------------------------------------");
		logger.info(" ");
		return htmlBody;
	}
	
	/**
	 * 获取指定链接的网页中的body数据(GET请求有请求头，链接代理IP顺序自动使用模式)
	 * @param url 目标链接地址
	 * @param headParmasMap 请求头部参数
	 * @return String 返回网页中的body数据，失败返回为空字符串
	 */
	public String htmlBodyAutoProxyGet(String url,Map<String, Object> headParmasMap) {
		String htmlBody = "";
		try {
			String proxyInfo = null;
			// Sticky mode: a proxy is fetched only when none is held, so one proxy serves every
			// call until it is dropped here or by resetProxy.
			if (proxyIP == null || "".equals(proxyIP.trim())) {
				proxyInfo = HttpProxyHandle.getProxyHostAndPort();
				// For a returned "h1:8080" this sets proxyIP "h1" and proxyPort 8080; with no
				// colon the array has one element, proxyIP stays blank and the request goes out
				// directly.
				String[] proxyArray = proxyInfo.split(":");
				if (proxyArray.length >= 2) {
					proxyIP = proxyArray[0];
					proxyPort = Integer.parseInt(proxyArray[1]);
				}
			}
			// No proxy could be obtained, so the request is sent without one.
			if (proxyIP == null || "".equals(proxyIP)) {
				htmlBody = htmlBodyGet(url, headParmasMap);
			}else {
				htmlBody = htmlBodyProxyGet(url, headParmasMap, proxyIP, proxyPort);
				// A blank proxied body covers both an exception in htmlBodyProxyGet and an empty
				// page, and either one triggers the direct retry.
				if ("".equals(htmlBody.trim())) {
					logger.info("通过代理" + proxyIP + ":" + proxyPort + "请求为空，改用非代理请求~");
					htmlBody = htmlBodyGet(url, headParmasMap);
					// Only when the direct retry returns content is the proxy treated as the
					// cause; if the direct call is blank too, the proxy is kept for the next call.
					if (!"".equals(htmlBody.trim())) {
						HttpProxyHandle.removeProxyList(proxyIP+":"+proxyPort);
						proxyIP = "";	//非代理请求成功后，则初始化proxyIP为空
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return htmlBody;
	}
	
	/**
	 * 获取指定链接的网页中的body数据(GET请求有请求头，链接代理IP循环使用模式)
	 * @param url 目标链接地址
	 * @param headParmasMap 请求头部参数
	 * @return String 返回网页中的body数据，失败返回为空字符串
	 */
	public String htmlBodyAutoLoopProxyGet(String url,Map<String, Object> headParmasMap) {
		String htmlBody = "";
		try {
			// Expects "index,host:port", e.g. "3,h1:8080" sets proxyNextNum to 3 and uses h1 on
			// port 8080 for this call only; nothing else is stored on the instance.
			String proxyInfo = HttpProxyHandle.getProxyHostAndPort(proxyNextNum);
			String proxy = null;
			String proxyIPTemp = null;
			int proxyPortTemp = 0;
			if (proxyInfo != null && !"".equals(proxyInfo)) {
				String[] proxyInfoArray = proxyInfo.split(",");
				// Anything other than exactly two comma parts, or two colon parts in the proxy,
				// leaves proxyIPTemp null and the request goes out directly without moving the
				// cursor.
				if (proxyInfoArray.length == 2) {
					proxyNextNum = Integer.parseInt(proxyInfoArray[0]);
					proxy = proxyInfoArray[1];
					String[] proxyArray = proxy.split(":");
					if (proxyArray.length == 2) {
						proxyIPTemp = proxyArray[0];
						proxyPortTemp = Integer.parseInt(proxyArray[1]);
					}
				}
			}
			if (proxyIPTemp == null || "".equals(proxyIPTemp.trim())) {
				htmlBody = htmlBodyGet(url, headParmasMap);
			}else {
				htmlBody = htmlBodyProxyGet(url, headParmasMap, proxyIPTemp, proxyPortTemp);
				if ("".equals(htmlBody.trim())) {
					logger.info("通过代理" + proxy + "请求为空，改用非代理请求~");
					htmlBody = htmlBodyGet(url, headParmasMap);
					if (!"".equals(htmlBody.trim())) {
						// Removes the "host:port" string as received; proxyNextNum is not changed
						// here, so the next call continues from the index already returned.
						HttpProxyHandle.removeProxyList(proxy);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return htmlBody;
	}
	
	/**
	 * 获取指定链接的网页中的body数据(POST请求有请求数据与请求头部，链接代理IP顺序自动使用模式)
	 * @param url 目标链接地址
	 * @param headParmasMap 请求头部参数
	 * @param parmasMap 请求数据参数
	 * @param parmasEncoding 请求参数编码格式(默认utf-8)
	 * @return String 返回网页中的body数据，失败返回为空字符串
	 */
	public String htmlBodyAutoProxyPost(String url,Map<String, Object> headParmasMap,Map<String, Object> parmasMap,String parmasEncoding) {
		String htmlBody = "";
		try {
			String proxyInfo = null;
			// Same sticky selection as htmlBodyAutoProxyGet: a new proxy is fetched only when
			// proxyIP is null or blank.
			if (proxyIP == null || "".equals(proxyIP.trim())) {
				proxyInfo = HttpProxyHandle.getProxyHostAndPort();
				String[] proxyArray = proxyInfo.split(":");
				if (proxyArray.length >= 2) {
					proxyIP = proxyArray[0];
					proxyPort = Integer.parseInt(proxyArray[1]);
				}
			}
			if (proxyIP == null || "".equals(proxyIP)) {
				htmlBody = htmlBodyPost(url, headParmasMap,parmasMap,parmasEncoding);
			}else {
				// The same header map, parameter map and encoding are reused for the direct retry
				// below, so the retried POST sends an identical form body.
				htmlBody = htmlBodyProxyPost(url, headParmasMap, parmasMap, parmasEncoding, proxyIP, proxyPort);
				if ("".equals(htmlBody.trim())) {
					logger.info("通过代理" + proxyIP + ":" + proxyPort + "请求为空，改用非代理请求~");
					htmlBody = htmlBodyPost(url, headParmasMap, parmasMap, parmasEncoding);
					if (!"".equals(htmlBody.trim())) {
						// Removing the proxy and blanking proxyIP makes the next sticky call, GET
						// or POST, fetch a new proxy.
						HttpProxyHandle.removeProxyList(proxyIP+":"+proxyPort);
						proxyIP = "";	//非代理请求成功后，则初始化proxyIP为空
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return htmlBody;
	}
	
	/**
	 * 获取指定链接的网页中的body数据(POST请求有请求数据与请求头部，链接代理IP循环使用模式)
	 * @param url 目标链接地址
	 * @param headParmasMap 请求头部参数
	 * @param parmasMap 请求数据参数
	 * @param parmasEncoding 请求参数编码格式(默认utf-8)
	 * @return String 返回网页中的body数据，失败返回为空字符串
	 */
	public String htmlBodyAutoLoopProxyPost(String url,Map<String, Object> headParmasMap,Map<String, Object> parmasMap,String parmasEncoding) {
		String htmlBody = "";
		try {
			// Loop mode shares proxyNextNum with htmlBodyAutoLoopProxyGet, so GET and POST calls
			// on one instance advance the same cursor.
			String proxyInfo = HttpProxyHandle.getProxyHostAndPort(proxyNextNum);
			String proxy = null;
			String proxyIPTemp = null;
			int proxyPortTemp = 0;
			if (proxyInfo != null && !"".equals(proxyInfo)) {
				String[] proxyInfoArray = proxyInfo.split(",");
				if (proxyInfoArray.length == 2) {
					proxyNextNum = Integer.parseInt(proxyInfoArray[0]);
					proxy = proxyInfoArray[1];
					String[] proxyArray = proxy.split(":");
					if (proxyArray.length == 2) {
						proxyIPTemp = proxyArray[0];
						proxyPortTemp = Integer.parseInt(proxyArray[1]);
					}
				}
			}
			if (proxyIPTemp == null || "".equals(proxyIPTemp.trim())) {
				htmlBody = htmlBodyPost(url, headParmasMap,parmasMap,parmasEncoding);
			}else {
				htmlBody = htmlBodyProxyPost(url, headParmasMap, parmasMap, parmasEncoding, proxyIPTemp, proxyPortTemp);
				if ("".equals(htmlBody.trim())) {
					logger.info("通过代理" + proxy + "请求为空，改用非代理请求~");
					htmlBody = htmlBodyPost(url, headParmasMap, parmasMap, parmasEncoding);
					if (!"".equals(htmlBody.trim())) {
						// As in the GET loop, only the proxy string is removed and the cursor
						// stays where the provider set it.
						HttpProxyHandle.removeProxyList(proxy);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return htmlBody;
	}
	
	/**
	 * 重置代理服务器ip与端口
	 */
	public void resetProxy(){
		logger.info("------------------------------------开始重置代理--------------------------------");
		// The current proxy is removed before the next one is fetched. If no new "host:port" comes
		// back, proxyIP stays blank and the next call picks a proxy again.
		if (proxyIP != null && !"".equals(proxyIP)) {
			HttpProxyHandle.removeProxyList(proxyIP+":"+proxyPort);
			proxyIP = "";
		}
		// Fetched even when no proxy was held, so this also picks a first proxy for a fresh
		// instance.
		String proxyInfo = HttpProxyHandle.getProxyHostAndPort();
		if (proxyInfo != null && !"".equals(proxyInfo)) {
			String[] proxyArray = proxyInfo.split(":");
			if (proxyArray.length >= 2) {
				proxyIP = proxyArray[0];
				// No try/catch here: a non-numeric port throws NumberFormatException to the
				// caller, after proxyIP has already been set to the new host.
				proxyPort = Integer.parseInt(proxyArray[1]);
			}
		}
	}

	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Replaces the logger used by every instance and by all the static methods, since the field is
	 * static.
	 */
	public static void setLogger(Logger logger) {
		HttpHandle.logger = logger;
	}

	public String getProxyIP() {
		return proxyIP;
	}

	/**
	 * Setting null or blank makes the next sticky call fetch a proxy from HttpProxyHandle; a
	 * non-blank value is used as-is with the current proxyPort.
	 */
	public void setProxyIP(String proxyIP) {
		this.proxyIP = proxyIP;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public int getProxyNextNum() {
		return proxyNextNum;
	}

	/**
	 * Moves the loop cursor; the next loop call passes this value to
	 * HttpProxyHandle.getProxyHostAndPort(int).
	 */
	public void setProxyNextNum(int proxyNextNum) {
		this.proxyNextNum = proxyNextNum;
	}
	
}
