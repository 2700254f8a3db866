package com.allenliu.versionchecklib.v2.builder;

/**
 * Stand-in for the version-check library's DownloadBuilder, which no registry serves here;
 * the app only declares a field of this type.
 */
public class DownloadBuilder {
}
