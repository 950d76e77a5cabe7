/*
 * Empty FileProvider subclass; it adds no behaviour beyond androidx FileProvider.
 */
package com.xxx.sdk.pay;

import androidx.core.content.FileProvider;

public class XSDKInstallFileProvider extends FileProvider {
}
