// Stand-in for Huawei HMS's ConnectionResult (not served): why a connection failed; HMS never connects here.
package com.huawei.hms.api;

public class ConnectionResult {
}
