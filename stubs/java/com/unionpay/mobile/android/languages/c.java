// Stand-in for UnionPay's language strings (minified as c; not served): the order panel's labels.
package com.unionpay.mobile.android.languages;

public class c {
    public static c by = new c();

    public String bo = "确认付款";
    public String bt = "选择银行卡";
    public String bu = "请选择";
    public String bv = "用户协议";
    public String bw = "我已阅读并同意";
    public String bx = "下一步";
}
