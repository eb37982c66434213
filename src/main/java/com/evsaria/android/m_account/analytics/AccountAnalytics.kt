/*
 * Builds and sends account analytics events through AnalyticsEvent.EventBuilder. Most methods go
 * through newEvent, which tags the event with the account area, the login page and the current
 * category and source, then add a type and properties before send. Because category and source are
 * mutable singleton state, they should be set before logging, and they carry over to later events.
 * Platform names are passed through PlatformMapper before they are sent. The three mobile-change
 * and third-party events build their own builder for the account_detail page.
 */
package com.evsaria.android.m_account.analytics

import com.evsaria.android.shell.analytics.AnalyticsEvent

object AccountAnalytics {
    /**
     * Sent as enter-from on every event that newEvent builds; it keeps its value for all later
     * events until it is reassigned.
     */
    var category = ""
    /**
     * Sent as source on every event that newEvent builds, with the same carry-over as category.
     */
    var source = ""

    fun logLoginShow(scenario: Int, platformName: String) {
        newEvent("login_show")
            .setEventType("show")
            .put("scenario", scenario)
            .put("platform", PlatformMapper.toAnalyticsName(platformName))
            .send()
    }

    fun logLoginVerifyingCodeClick(scenario: Int, platformName: String) {
        newEvent("login_verifying_code_click")
            .setEventType("click")
            .put("scenario", scenario)
            .put("platform", PlatformMapper.toAnalyticsName(platformName))
            .send()
    }

    fun logVerifyingRecognize(isSuccess: Boolean) {
        newEvent("login_verifying_recognize")
            .setEventType("other")
            .put("is_success", if (isSuccess) 1 else 0)
            .send()
    }

    fun logAuthenticationShow() {
        newEvent("login_authentication_show")
            .setEventType("show")
            .send()
    }

    fun logRecallTipShow() {
        newEvent("recall_tip_show")
            .setEventType("show")
            .send()
    }

    fun logLoginPlatformShow(platformName: String) {
        newEvent("login_platform_show")
            .setEventType("show")
            .put("platform", PlatformMapper.toAnalyticsName(platformName))
            .send()
    }

    fun logLoginPlatformClick(platformName: String) {
        newEvent("login_platform_click")
            .setEventType("click")
            .put("platform", PlatformMapper.toAnalyticsName(platformName))
            .send()
    }

    fun logLoginSuccess(platformName: String) {
        newEvent("login_success")
            .setEventType("show")
            .put("type", PlatformMapper.toAnalyticsName(platformName))
            .send()
    }

    fun logBindError(phoneNumber: String) {
        newEvent("bind_error")
            .setEventType("click")
            .put("phone_number", phoneNumber)
            .send()
    }

    fun logPopupShow() {
        newEvent("popup_show")
            .setEventType("show")
            .setEventModule("popup")
            .put("popup_type", "login_egg")
            .send()
    }

    fun logPopupClick() {
        newEvent("popup_click")
            .setEventType("click")
            .setEventModule("popup")
            .put("popup_type", "login_egg")
            .send()
    }

    fun logPhoneNumberAlter() {
        newEvent("login_phone_number_alter")
            .setEventType("click").send()
    }

    fun logAuthenticationSubmit(isSubmit: Boolean, eventPage: String) {
        // One method covers two events: true picks the submit name and false the cancel name. Both
        // then call setEventPage with eventPage after newEvent has already set login.
        newEvent(if (isSubmit) "login_authentication_submit" else "login_authentication_cancel")
            .setEventType("click")
            .setEventPage(eventPage)
            .send()
    }

    fun logChangePhoneVerifying(isSuccess: Boolean) {
        // Built directly rather than through newEvent, so the page is account_detail and no
        // enter-from or source is attached; the two methods below follow the same pattern.
        AnalyticsEvent.EventBuilder.newBuilder("change_phone_verifying_recognize")
            .setEventBelong("account")
            .setEventPage("account_detail")
            .setEventType("click")
            .put("is_success", if (isSuccess) 1 else 0)
            .send()
    }

    fun logChangePhoneClick() {
        AnalyticsEvent.EventBuilder.newBuilder("change_phone_click")
            .setEventBelong("account")
            .setEventPage("account_detail")
            .setEventType("click")
            .send()
    }

    fun logThirdPartyBind() {
        AnalyticsEvent.EventBuilder.newBuilder("third_party_bind")
            .setEventBelong("account")
            .setEventPage("account_detail")
            .setEventType("click")
            .send()
    }

    /**
     * Shared builder for the login-page events. The caller adds the event type and properties and
     * must call send.
     */
    private fun newEvent(eventName: String?): AnalyticsEvent.EventBuilder {
        return AnalyticsEvent.EventBuilder.newBuilder(eventName)
            .setEventBelong("account")
            .setEventPage("login")
            .setEnterFrom(this.category)
            .setSource(this.source)
    }
}
