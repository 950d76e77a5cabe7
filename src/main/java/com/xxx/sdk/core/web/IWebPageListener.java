/*
 * Callbacks for a page's start, finish and load error, without WebView arguments.
 */
package com.xxx.sdk.core.web;

public interface IWebPageListener {

  void onPageStarted();

  void onPageFinished();

  void onReceivedError(int errorCode, String description, String failingUrl);
}
