/*
 * Gives the account SDK its context, a fixed host and a new AccountApi for network calls.
 */
package com.evsaria.android.m_account.network

import android.content.Context
import com.ss.android.AccountConfig
import com.evsaria.sdk.account.ErrorMapper

class ApiConfig(private val context: Context) : AccountConfig {


    override fun getNetwork(): ErrorMapper {
        // Each call creates a new AccountApi instance.
        return createAccountApi()
    }

    override fun getHost(): String {
        return "account.host.example"
    }

    override fun getContext(): Context {
        return context
    }


    fun createAccountApi(): AccountApi {
        return AccountApi()
    }
}
