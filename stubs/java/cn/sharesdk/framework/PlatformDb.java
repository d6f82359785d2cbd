// Stand-in for ShareSDK's PlatformDb (not served): the signed-in account of a platform; nobody signs in, so it is empty.
package cn.sharesdk.framework;

public class PlatformDb {
    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public String getTokenSecret() {
        return null;
    }
}
