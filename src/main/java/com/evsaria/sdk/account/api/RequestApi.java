/*
 * Network calls that fetch account info and send GET, POST and DELETE requests. Each request
 * method takes a URL, a second string, a query string, a long named finger and a raw parameter
 * map. Results come back through callbacks. The plain methods use a RequestCallback, and the Async
 * variants use a ResponseCallback typed to UserResponse.
 */
package com.evsaria.sdk.account.api;

import com.ss.android.network.RequestCallback;
import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.api.response.ResponseCallback;
import com.evsaria.sdk.account.api.response.UserResponse;

import java.util.Map;

public abstract interface RequestApi
{
  public abstract void fetchAccountInfo(String token, ResponseCallback<ApiResponse> callback);

  public abstract void postRequest(String url, String token, String queryString, long finger, Map params, RequestCallback callback);

  public abstract void postRequestAsync(String url, String token, String queryString, long finger, Map params, ResponseCallback<UserResponse> callback);

  public abstract void getRequest(String url, String token, String queryString, long finger, Map params, RequestCallback callback);

  public abstract void getRequestAsync(String url, String requestMethod, String queryString, long finger, Map params, ResponseCallback<UserResponse> callback);

  public abstract void deleteRequest(String url, String requestMethod, String queryString, long finger, Map params, RequestCallback callback);
}
