// Stand-in for UnionPay's layout constants (minified as b; not served): the margin between the order panel's views.
package com.unionpay.mobile.android.global;

public class b {
    public static int a = 10;
}
