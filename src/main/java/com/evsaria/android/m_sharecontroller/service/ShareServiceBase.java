/*
 * Empty base class for ShareContentService; it declares no members.
 */
package com.evsaria.android.m_sharecontroller.service;

public class ShareServiceBase {
}
