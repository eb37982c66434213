/*
 * Supplies cookies for a request only when its host falls under a configured domain list, reading
 * them from the WebView CookieManager under one fixed cookie URL. The domain list and that URL are
 * captured once from the NetworkAdapter at construction. getCookies and getMatchedDomains both
 * read the list inside synchronized blocks and share the private suffix matcher.
 */
package com.ss.android.socialbase.basenetwork_ttnet.core;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.ss.android.socialbase.basenetwork_ttnet.adapter.NetworkAdapter;
import com.evsaria.frameworks.baselib.network.http.HttpClient;
import com.evsaria.frameworks.baselib.network.http.impl.DelegateCookieStore;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 域名 Cookie 提供器
 */
public class DomainCookieProvider implements HttpClient.CookieProvider {

    // 服务器端域名
    private List<String> domains;
    // CookieUrl
    private String cookieUrl;

    /**
     * 构造函数
     *
     * @param config 配置信息
     */
    public DomainCookieProvider(NetworkAdapter config) {
        // With a null config both fields stay null, so getCookies always returns null and
        // getMatchedDomains never matches.
        if (config != null) {
            domains = config.getCookieDomains();
            cookieUrl = config.getCookieUrl();
        }
    }

    @Override
    public List<String> getCookies(CookieManager cookieManager, DelegateCookieStore delegateCookieStore, URI uri) {
        List<String> cookies = null;

        // Returns null, not an empty list, when nothing can be looked up; a matching host without
        // cookies instead yields an empty list.
        if (cookieManager == null || uri == null || TextUtils.isEmpty(cookieUrl)) {
            return cookies;
        }

        synchronized (this) {
            List<String> domains = this.domains;
            String domain = null;

            try {
                domain = uri.getHost();
            } catch (Exception e) {
            }

            if (!TextUtils.isEmpty(domain) && matchesDomain(domain, domains)) {
                cookies = new ArrayList<>();
                // Cookies are read for cookieUrl, not for the request URI, so every matching host
                // receives the same cookie string.
                String cookie = cookieManager.getCookie(cookieUrl);

                if (!TextUtils.isEmpty(cookie)) {
                    cookies.add(cookie);
                }
            }
        }

        return cookies;
    }

    @Override
    public List<String> getMatchedDomains(String url) {
        List<String> cookies = null;
        if (TextUtils.isEmpty(url)) {
            return cookies;
        }

        boolean matched = false;

        synchronized (this) {
            List<String> domains = this.domains;
            if (matchesDomain(url, domains)) {
                matched = true;
            }

            if (matched) {
                // Returns the whole configured list, not just the matching entry; url is compared
                // exactly as given, so it matches only when it equals a domain or ends with "."
                // plus one.
                cookies = domains;
            }
        }

        return cookies;
    }

    /**
     * 判断 URL 中是否匹配指定的域名列表
     *
     * @param url     待判断的 URL
     * @param domains 域名列表
     * @return 是否在域名列表中
     */
    private boolean matchesDomain(String url, List<String> domains) {
        if (TextUtils.isEmpty(url) || domains == null || domains.isEmpty()) {
            return false;
        }

        for (String domain : domains) {
            if (TextUtils.isEmpty(domain)) {
                continue;
            }

            // A leading dot is dropped, so ".example.com" and "example.com" both match
            // "example.com" and "api.example.com", while "badexample.com" fails because the suffix
            // test requires the separating dot.
            String name = domain.startsWith(".") ? domain.substring(1) : domain;

            if (name.length() > 0 && (url.equals(name) || url.endsWith("." + name))) {
                return true;
            }
        }

        return false;
    }
}
