/*
 * Builds absolute endpoint URLs by joining a scheme, the host currently reported by HostConfig,
 * and a fixed path. The host is looked up on every call, so a host change takes effect on the next
 * URL built. AuthUrls always uses https, while MobileUrls reads its own public static scheme
 * field.
 */
package com.evsaria.sdk.account.api;

import com.ss.android.network.HostConfig;

public class AccountUrls {
	public static class AuthUrls {

		public static String getHost() {
			return HostConfig.getInstance().getHost();
		}

		private static String buildUrl(String path) {
			return "https://" + getHost() + path;
		}

		public static String getUnbindUrl() {
			return buildUrl("/passport/auth/unbind/");
		}
		public static String getLoginOnlyUrl() {
			return buildUrl("/passport/auth/login_only/");
		}
		public static String getBindUrl() {
			return buildUrl("/passport/auth/bind/");
		}
		public static String getLogoutUrl() {
			return buildUrl("/passport/user/logout/");
		}
	}

	public static class MobileUrls {

		/**
		 * Public and non-final, so assigning it changes the scheme of every MobileUrls URL built
		 * afterwards but leaves AuthUrls untouched.
		 */
		public static String scheme = "https://";

		public static String getHost() {
			return HostConfig.getInstance().getHost();
		}

		public static String buildUrl(String path) {
			return scheme + getHost() + path;
		}

		public static String getRefreshCaptchaUrl() {
			return buildUrl("/passport/mobile/refresh_captcha/");
		}
		public static String getSendCodeUrl() {
			return buildUrl("/passport/mobile/send_code/");
		}
		public static String getSmsLoginUrl() {
			return buildUrl("/passport/mobile/sms_login/");
		}
		public static String getBindV2Url() {
			return buildUrl("/passport/mobile/bind/v2/");
		}
		public static String getBindV1Url() {
			return buildUrl("/passport/mobile/bind/v1/");
		}
		public static String getChangeUrl() {
			return buildUrl("/passport/mobile/change/");
		}
		public static String getValidateCodeUrl() {
			return buildUrl("/passport/mobile/validate_code/");
		}
	}
}
