/*
 * Mutable paging cursor that starts at page 1 with an empty token and zero times.
 */
package com.evsaria.android.module.feed.repo.fake

class PageState {
    var token = ""
    var minTime = 0L
    var maxTime = 0L
    var lastTime = 0L
    var count = 0
    var page = 1
    var updateTime = 0L
}
