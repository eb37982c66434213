/*
 * Picks the cookies for each request from several sources in turn, and stores response cookies in
 * the WebView cookie manager and an app-side cookie store. get checks a per-request opt-out
 * header, then the external handler from HttpClient, then the cookie provider, then the WebView
 * cookies, and finally the app store; buildCookieHeaders adds only the cookie headers the request
 * lacks. put forwards to the external handler, writes the Set-Cookie values to WebView, then saves
 * to the app store. It also copies cookies whose Domain matches both the host and a
 * provider-listed domain under one fixed shared domain. The static flags sendXSsCookie and
 * skipWebViewCookies act on every instance.
 */
package com.evsaria.frameworks.baselib.network.http.impl;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.common.utility.Lists;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.frameworks.baselib.network.http.HttpClient;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Http Cookie处理机
 */
public class SsCookieHandler extends CookieManager {

	/**
	 * When true, outgoing cookies are also sent as X-SS-Cookie, and X-SS-Set-Cookie response
	 * headers are read as well as Set-Cookie; being static, it affects all instances.
	 */
	public static boolean sendXSsCookie = false;

	public interface CookieEventReporter {
		void report(String type, String uri, JSONObject header);
	}

	/**
	 * The lookbehind captures the Domain attribute value up to the next semicolon, without
	 * "Domain="; for "a=1; Domain=.x.com; Path=/" it captures ".x.com", and replaceFirst swaps
	 * just that value.
	 */
	private Pattern domainPattern = Pattern.compile("(?<=Domain=)([^;]*)");

	/**
	 * App-side store that accepts all cookies; it is the last fallback in get and is written on
	 * every put that reaches it.
	 */
	private final DelegateCookieStore delegateCookieStore;

	private final android.webkit.CookieManager webViewCookieManager;

	/**
	 * When true, get and put bypass the WebView manager, and the provider receives null in its
	 * place.
	 */
	private static boolean skipWebViewCookies = false;

	private final CookieEventReporter eventReporter;

	public SsCookieHandler(Context context, android.webkit.CookieManager webViewCookieManager,
			CookieEventReporter eventReporter) {
		delegateCookieStore = new DelegateCookieStore(new AppCookieStore(context), CookiePolicies.ACCEPT_ALL);
		this.webViewCookieManager = webViewCookieManager;
		this.eventReporter = eventReporter;
	}

	/**
	 * Tries the exact key first, then the lowercased key if that gives null or empty, e.g.
	 * "X-SS-No-Cookie" then "x-ss-no-cookie"; may return null.
	 */
	private List<String> getHeaderValues(Map<String, List<String>> header, String key) {
		List<String> values = null;
		if (header != null && !TextUtils.isEmpty(key)) {
			values = header.get(key);
			if (values == null || values.isEmpty()) {
				values = header.get(key.toLowerCase());
			}
		}
		return values;
	}

	/**
	 * Fills only the header names the caller has not already set, so an explicit Cookie header is
	 * never overridden. With sendXSsCookie on and an original header holding Cookie but no
	 * X-SS-Cookie, the result holds only X-SS-Cookie. With the flag off, the result is an empty
	 * map or an immutable single-entry map.
	 */
	private Map<String, List<String>> buildCookieHeaders(
			List<String> cookies, Map<String, List<String>> originalHeader) {
		Map<String, List<String>> newHeader = Collections.emptyMap();
		if (sendXSsCookie) {
			newHeader = new LinkedHashMap<>();
			if (originalHeader != null) {
				List<String> cookiesHeader = getHeaderValues(originalHeader, "Cookie");
				if (cookiesHeader == null || cookiesHeader.isEmpty()) {
					newHeader.put("Cookie", cookies);
				}
			} else {
				newHeader.put("Cookie", cookies);
			}
			if (originalHeader != null) {
				List<String> cookiesHeader = getHeaderValues(originalHeader, "X-SS-Cookie");
				if (cookiesHeader == null || cookiesHeader.isEmpty()) {
					newHeader.put("X-SS-Cookie", cookies);
				}
			} else {
				newHeader.put("X-SS-Cookie", cookies);
			}
		} else {
			if (originalHeader != null) {
				List<String> cookiesHeader = getHeaderValues(originalHeader, "Cookie");
				if (cookiesHeader == null || cookiesHeader.isEmpty()) {
					newHeader = Collections.singletonMap("Cookie", cookies);
				}
			} else {
				newHeader = Collections.singletonMap("Cookie", cookies);
			}
		}
		return newHeader;
	}

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
		String requestUrl = null;
		try {
			requestUrl = uri.toString();
			// 根据请求头中的X-SS-No-Cookie字段是否配置为true以判定是否不需要Cookie头
			if (requestHeaders != null) {
				List<String> headers = getHeaderValues(requestHeaders, "X-SS-No-Cookie");
				if (headers != null) {
					for (String v : headers) {
						// Any value that parses as true, case-insensitively, suppresses all
						// cookies for this request.
						if (v != null && Boolean.parseBoolean(v)) {
							if (Logger.debug()) {
								Logger.v("SSCookieHandler", "X-SS-No-Cookie " + requestUrl);
							}
							return Collections.emptyMap();
						}
					}
				}
			}
			HttpClient.HttpCookieHandler cookieHandler = HttpClient.getCookieHandler();
			if (cookieHandler != null) {
				Map<String, List<String>> cookies = cookieHandler.get(uri, requestHeaders);
				if (cookies != null && !cookies.isEmpty()) {
					// A non-empty map is adopted only if it carries Cookie or X-SS-Cookie; any
					// other map falls through to the next source.
					if (cookies.containsKey("Cookie")) {
						return cookies;
					} else if (cookies.containsKey("X-SS-Cookie")) {
						return cookies;
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Without a WebView manager the lookup stops here, so the provider and the app store are
		// not consulted.
		if (uri == null || webViewCookieManager == null) {
			return Collections.emptyMap();
		}
		try {
			HttpClient.CookieProvider cookieProvider = HttpClient.getCookieProvider();
			if (cookieProvider != null) {
				List<String> cookies = cookieProvider.getCookies(skipWebViewCookies ? null : webViewCookieManager,
						delegateCookieStore, uri);
				if (!Lists.isEmpty(cookies)) {
					return buildCookieHeaders(cookies, requestHeaders);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (!skipWebViewCookies) {
			try {
				// WebView returns every cookie for the URL as one semicolon-joined string, which
				// is wrapped as a single-element list.
				String cookie = webViewCookieManager.getCookie(requestUrl);
				if (cookie != null && cookie.length() > 0) {
					if (Logger.debug()) {
						Logger.v("SSCookieHandler", "send cookie: " + requestUrl + " " + cookie);
					}
					List<String> cookies = Collections.singletonList(cookie);
					return buildCookieHeaders(cookies, requestHeaders);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// A null header map is replaced by an empty one before the store is queried.
			Map<String, List<String>> cookies = delegateCookieStore.get(uri,
					(requestHeaders == null ? new LinkedHashMap<String, List<String>>() : requestHeaders));
			if (cookies == null || cookies.isEmpty()) {
				return Collections.emptyMap();
			}
			// Only the store's Cookie entry is used, and it is then passed through the same
			// missing-header rules.
			Map<String, List<String>> ret = buildCookieHeaders(cookies.get("Cookie"), requestHeaders);
			try {
				// The report maps each returned header name to a JSON array of its values, plus
				// the url, and is sent only when some header was produced.
				if (eventReporter != null && !ret.isEmpty()) {
					JSONObject obj = new JSONObject();
					for (Map.Entry<String, List<String>> entry : ret.entrySet()) {
						if (entry != null) {
							String k = entry.getKey();
							List<String> values = entry.getValue();
							JSONArray array = new JSONArray();
							if (values != null && !values.isEmpty()) {
								for (String v : values) {
									array.put(v);
								}
							}
							obj.put(k, array);
						}
					}
					obj.put("url", uri.toString());
					if (obj != null && obj.length() > 0) {
						eventReporter.report("get_cookie", "app_cookie_store", obj);
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return ret;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return Collections.emptyMap();
	}

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
		List<String> cookieDomains = null;
		HttpClient.CookieProvider cookieProvider = HttpClient.getCookieProvider();
		if (cookieProvider != null) {
			// A null or empty domain list turns off the shared-domain copies below.
			cookieDomains = cookieProvider.getCookieDomains(uri.getHost());
		}
		try {
			HttpClient.HttpCookieHandler cookieHandler = HttpClient.getCookieHandler();
			if (cookieHandler != null) {
				cookieHandler.put(uri, responseHeaders);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (!skipWebViewCookies) {
			if (uri == null || responseHeaders == null || webViewCookieManager == null) {
				return;
			}
			String url = uri.toString();
			String[] setCookieKeys = null;
			// With the flag on, X-SS-Set-Cookie values are written to WebView before the
			// Set-Cookie ones.
			if (sendXSsCookie) {
				setCookieKeys = new String[] {"X-SS-Set-Cookie", "Set-Cookie"};
			} else {
				setCookieKeys = new String[] {"Set-Cookie"};
			}
			for (String keys : setCookieKeys) {
				List<String> cookies = responseHeaders.get(keys);
				if (cookies == null || cookies.isEmpty()) {
					cookies = responseHeaders.get(keys.toLowerCase());
					if (cookies == null || cookies.isEmpty()) {
						continue;
					}
				}
				for (String cookie : cookies) {
					// The cookie is set for the request URL before the copy checks, so a failure
					// while copying never blocks it; such failures are swallowed.
					webViewCookieManager.setCookie(url, cookie);
					try {
						// cookies not mirrored to snssdk.com are not logged either
						if (Lists.isEmpty(cookieDomains)
							|| uri.getHost().endsWith("snssdk.com")
							|| !matchesDomain(uri, cookie)
							|| !isListedDomain(cookieDomains, cookie)) {
							continue;
						}
						Matcher matcher = domainPattern.matcher(cookie);
						String newCookie = matcher.replaceFirst("snssdk.com");
						if (!StringUtils.isEmpty(newCookie)) {
							webViewCookieManager.setCookie("snssdk.com", newCookie);
						}
					} catch (Throwable t) {
					}
					if (Logger.debug()) {
						Logger.v("SSCookieHandler", "receive cookie: " + url + " "
							+ keys + ": " + cookie);
					}
				}
			}
		}
		Map<String, List<String>> header;
		try {
			// A new map is built so the caller's headers stay unchanged. X-SS-Set-Cookie is
			// promoted only when Set-Cookie is absent, so the following putAll cannot overwrite
			// it.
			header = new LinkedHashMap<>();
			if (sendXSsCookie) {
				if (responseHeaders.containsKey("X-SS-Set-Cookie")
					&& !responseHeaders.containsKey("Set-Cookie")) {
					header.put("Set-Cookie", responseHeaders.get("X-SS-Set-Cookie"));
				}
			}
			header.putAll(responseHeaders);
			delegateCookieStore.put(uri, header);
		} catch (Throwable t) {
			t.printStackTrace();
			// A failed store write also skips the shared-domain copy.
			return;
		}
		try {
			if (!Lists.isEmpty(cookieDomains) && !uri.getHost().endsWith("snssdk.com")) {
				List<String> cookies = responseHeaders.get("Set-Cookie");
				List<String> newCookies = new LinkedList<>();
				for (String cookie : cookies) {
					if (matchesDomain(uri, cookie) && isListedDomain(cookieDomains, cookie)) {
						Matcher matcher = domainPattern.matcher(cookie);
						String newCookie = matcher.replaceFirst("snssdk.com");
						if (!StringUtils.isEmpty(newCookie)) {
							newCookies.add(newCookie);
						}
					}
				}
				// Reuses the copied headers with Set-Cookie replaced by the rewritten cookies,
				// possibly an empty list. They are stored under the request scheme plus the shared
				// host.
				header.put("Set-Cookie", newCookies);
				URI newUri = URI.create(uri.getScheme() + "://snssdk.com");
				delegateCookieStore.put(newUri, header);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * True only when the cookie has a non-empty Domain equal to the host or a parent of it,
	 * ignoring case and one leading dot. Host api.x.com with Domain=.x.com gives x.com and matches
	 * via ".x.com", while host badx.com does not.
	 */
	private boolean matchesDomain(URI uri, String cookie) {
		if (uri == null || StringUtils.isEmpty(cookie)) {
			return false;
		}
		try {
			String host = uri.getHost().toLowerCase();
			String domain = "";
			Matcher matcher = domainPattern.matcher(cookie);
			if (matcher.find()) {
				domain = stripLeadingDot(matcher.group().trim().toLowerCase());
			}
			if (!TextUtils.isEmpty(domain) && (host.equals(domain) || host.endsWith("." + domain))) {
				return true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	/**
	 * True when the cookie's Domain equals a listed entry or is a subdomain of it, e.g. a.x.com
	 * against a listed "x.com"; null entries are skipped.
	 */
	private boolean isListedDomain(List<String> cookieDomains, String cookie) {
		if (cookieDomains == null || StringUtils.isEmpty(cookie)) {
			return false;
		}
		Matcher matcher = domainPattern.matcher(cookie);
		if (!matcher.find()) {
			return false;
		}
		String domain = stripLeadingDot(matcher.group().trim().toLowerCase());
		if (TextUtils.isEmpty(domain)) {
			return false;
		}
		for (String listed : cookieDomains) {
			if (listed == null) {
				continue;
			}
			String d = stripLeadingDot(listed.trim().toLowerCase());
			if (!TextUtils.isEmpty(d) && (domain.equals(d) || domain.endsWith("." + d))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes at most one leading dot.
	 */
	private static String stripLeadingDot(String domain) {
		return domain.startsWith(".") ? domain.substring(1) : domain;
	}
}
