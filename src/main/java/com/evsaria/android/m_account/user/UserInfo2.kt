/*
 * Plain holder for user fields, all empty strings by default; platforms is a single string.
 */
package com.evsaria.android.m_account.user

class UserInfo2 {
    var userName: String = ""
    var avatarUrl: String = ""
    var mobileNumber: String = ""
    var platforms: String = ""
}
