/*
 * Performs one HTTP GET or POST on its own thread and reports the outcome through a Handler. Both
 * paths build an Apache HttpClient and switch to a WAP proxy when useWapProxy finds one. They then
 * send the request, read a 200 body as UTF-8 text, and post a bundle holding "state" and "json".
 * The cancelled flag is polled before sending, after the response and between read chunks, and
 * forces state -1. Other states: 1 completed (body null on a non-200 status), 2 I/O error, 3
 * socket timeout, 4 null pointer, 5 other failures.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestThread extends Thread {
    /*
     *  HttpRequestThread实际网络请求地方，其实就是一个线程
     *  网络请求完成数据返回，使用handle返回结果
     */

    private static String tag = "HttpLoadThread";
    /**
     * 30 * 1000 = 30,000, passed as the timeout to HttpClientFactory.
     */
    private static int timeout = 30 * 1000;

    private Context context;
    private HttpMethod method;
    private String url;
    private Map<String, String> params;
    private Map<String, String> headers;

    private Handler handler;
    /**
     * Set by cancel() from another thread. The request paths only poll it, so an execute() already
     * in progress runs until it returns or times out.
     */
    private boolean cancelled;

    /**
     * Filled only by useWapProxy; on other networks they stay null and 0.
     */
    private String proxyHost;
    private int proxyPort;


    public HttpRequestThread(Context context, Handler handler, HttpMethod httpMethod, String url, Map<String, String> params, Map<String, String> headers){
        this.context = context;
        this.method = httpMethod;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.handler = handler;
    }

    /**
     * Returns a fresh unstarted thread from copy() rather than a field copy. The cancelled flag
     * and proxy fields are not carried over.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Each call posts exactly one message. The json entry is null when no body was read.
     */
    private void sendResult(int state, String jsonStr){
        Message msg = new Message();
        Bundle b = new Bundle();// 存放数据
        b.putInt("state", state);
        b.putString("json", jsonStr);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    public void cancel(){
        cancelled = true;
    }

    /**
     * A Thread can be started only once, so re-running a request needs a new instance built from
     * the same context, handler, method, url, params and headers.
     */
    public HttpRequestThread copy(){
        HttpRequestThread c = new HttpRequestThread(this.context, this.handler,
                this.method, this.url, this.params, this.headers);
        return c;
    }


    /**
     * Returns true only on an available mobile network whose lower-cased APN is one of the listed
     * WAP names; those names set proxyHost and port 80. An APN that ends in "wap" but is not
     * listed leaves proxyHost null and returns false. Any exception is logged and treated as no
     * proxy.
     */
    private boolean useWapProxy(){
        try{
            NetworkInfo ni = NetworkUtil.getActiveNetworkInfo(context);
            if (ni != null && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_MOBILE){
                String apn = ni.getExtraInfo();
                if (apn!= null){
                    apn = apn.toLowerCase();
                    Logger.debug("type", "ni.getType() =" + apn);
                    if (apn.equals("cmwap") || apn.equals("uniwap") || apn.equals("3gwap")){
                        //  中国移动联通
                        proxyHost = "10.0.0.172";
                        proxyPort = 80;
                    }
                    else if (apn.equals("ctwap")){
                        //  电信
                        proxyHost = "10.0.0.200";
                        proxyPort = 80;
                    }
                    return proxyHost != null && apn.endsWith("wap");
                }
            }
        }
        catch (Exception e){
            Logger.error(tag, "Exception", e);
        }
        return false;
    }


    @Override
    public void run(){


        // Any other method value sends nothing, and no result message is posted.
        if (method == HttpMethod.GET){
            doGet();
        }
        else if (method == HttpMethod.POST){
            doPost();
        }

    }

    private void doGet(){
        int state = 1;
        InputStream is = null;
        String resultStr = null;
        try{
            DefaultHttpClient httpClient = (DefaultHttpClient) new HttpClientFactory().createHttpClient(timeout, proxyHost, proxyPort);

            if (useWapProxy()){
                HttpHost httpHost = new HttpHost(proxyHost, proxyPort);
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
            }

            //  cancel() 之后，通过抛出 InterruptedException 结束请求流程
            if (cancelled){
                throw new InterruptedException();
            }
            //  添加请求参数// 拼写url URL +Paramers
            StringBuilder urlBuilder = new StringBuilder(url);

            //  写入参数
            if ( params != null && ! params.isEmpty()){
                urlBuilder.append("?");
                for (Map.Entry<String, String> entry : params.entrySet()){
                    urlBuilder.append(entry.getKey());
                    urlBuilder.append("=");
                    urlBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    urlBuilder.append("&");

                }
                urlBuilder.deleteCharAt(urlBuilder.length()- 1);
            }

            String urlStr = urlBuilder.toString();

            //  执行GET请求
            HttpGet httpGet = new HttpGet(uriEncode(urlStr));
            httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpGet.setHeader("Charset", "UTF-8");



            //  读取结果
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse!= null){
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // A cancel noticed here skips reading the body.
                if (cancelled){
                    throw new InterruptedException();
                }
                Logger.debug(tag, "httpclient--get--StateCode=" + statusCode);
                // Only a 200 status reads the body. Any other status leaves resultStr null while
                // state stays 1.
                if (statusCode == HttpStatus.SC_OK) {
                    is = httpResponse.getEntity().getContent();
                    if (is!= null)
                    {
                        resultStr = readStream(is);
                        Logger.debug(tag, "httpclient--get--response:" + resultStr);
                    }
                }
            }
        }
        catch(InterruptedException e){
            // A cancel ends up here with state unchanged; the check after the catch clauses turns
            // it into -1.
            Logger.error(tag, "取消线程");
        }
        catch (UnknownHostException e){
            // Logger.error with a throwable also starts a crash ReportSender thread when Logger
            // has a context, so each failure caught here triggers a crash-report pass.
            Logger.error(tag, "UnknownHostException", e);
            state = 5;
        }
        catch (SocketException e){
            Logger.error(tag, "SocketException", e);
            state = 5;
        }
        catch (SocketTimeoutException e){
            Logger.error(tag, "SocketTimeoutException", e);
            state = 3;
        }
        catch (IOException e){
            // Only I/O errors not matched above reach this clause. UnknownHostException and
            // SocketTimeoutException are IOException subclasses, so their clauses must come first
            // to keep codes 5 and 3.
            Logger.error(tag, "IOException", e);
            state = 2;
        }
        catch (NullPointerException npe) {
            Logger.error(tag, "NullPointerException", npe);
            state = 4;
        }
        catch (Exception e){
            Logger.error(tag, "Exception", e);
            state = 5;
        }

        // Cancellation overrides any error code, so the listener sees -1 whenever cancel() was
        // called before this point.
        if (cancelled){
            state = -1;
        }
        sendResult(state, resultStr);
    }

    /* 进行POST请求 */
    private void doPost(){
        // Same flow and state codes as doGet, except that params go into a form body and the URL
        // gets no query string.
        int state = 1;
        InputStream is = null;
        String resultStr;
        resultStr= null;
        try{
            //  创建client
            DefaultHttpClient httpClient = (DefaultHttpClient) new HttpClientFactory().createHttpClient(timeout, proxyHost, proxyPort);
            if (useWapProxy()){
                HttpHost httpHost = new HttpHost(proxyHost, proxyPort);
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
            }

            if (cancelled){
                throw new InterruptedException();
            }

            HttpPost httpPost = new HttpPost(uriEncode(url));
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpPost.setHeader("Charset", "UTF-8");

            if (params != null && ! params.isEmpty()){
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : params.entrySet()){
                    BasicNameValuePair nvp = new BasicNameValuePair(entry.getKey(), entry.getValue());
                    postParams.add(nvp);
                }
                // Keys and values are form-encoded as UTF-8; for example {q: "a b"} is sent as
                // q=a+b.
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParams, "utf-8");

                httpPost.setEntity(formEntity);
            }

            HttpResponse httpResponse = httpClient.execute(httpPost);  // HTTP请求

            if (httpResponse != null){
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (cancelled){
                    throw new InterruptedException();
                }
                Logger.debug(tag, "httpclient--post--StateCode=" + statusCode);
                if (statusCode == HttpStatus.SC_OK){
                    is = httpResponse.getEntity().getContent();

                    if (is != null){

                        resultStr = readStream(is);

                        Logger.debug(tag, "httpclient--post--response:" + resultStr);
                    }
                }
            }
        }
        catch(InterruptedException e){
            Logger.error(tag, "取消线程");
        }
        catch (UnknownHostException e){
            Logger.error(tag, "UnknownHostException", e);
            state = 5;
        }
        catch (SocketException e){
            Logger.error(tag, "SocketException", e);
            state = 5;
        }
        catch (SocketTimeoutException e){
            state = 3;
            Logger.error(tag, "SocketTimeoutException", e);
        }
        catch (IOException e){

            state = 2;
            Logger.error(tag, "IOException", e);
        }
        catch (NullPointerException npe){
            Logger.error(tag, "NullPointerException", npe);
            state = 4;
        }
        catch (Exception e){
            Logger.error(tag, "Exception", e);
            state = 5;
        }
        if (cancelled){
            state = -1;
        }
        sendResult(state, resultStr);
    }

    //  URL转码
    private String uriEncode(String uri) throws UnsupportedEncodingException {
        // Escapes spaces as %20. Each character whose default-charset encoding takes more than one
        // byte is percent-encoded in UTF-8, so "é" becomes "%C3%A9". Single-byte characters,
        // including '%', '?' and '&', pass through, so the query that doGet built keeps its
        // structure.
        Logger.debug(tag, "uriEncode = "+uri);

        uri = uri.replaceAll(" ", "%20");

        StringBuffer encodeSb = new StringBuffer();
        for (int i = 0; i< uri.length(); i++){
            char ch = uri.charAt(i);
            byte[] cb = String.valueOf(ch).getBytes();
            if (cb != null && cb.length >0){
                if ((cb.length) == 1){
                    encodeSb.append(ch);
                }
                else{
                    String t = new String(cb);
                    t = URLEncoder.encode(t, "UTF-8");
                    encodeSb.append(t);
                }
            }
            else{
                throw new UnsupportedEncodingException();
            }
        }
        return encodeSb.toString();
    }


    /**
     * Collects the whole body before decoding, so a UTF-8 character split across two 1024-byte
     * reads still decodes correctly. A cancel between reads aborts with InterruptedException.
     */
    private String readStream(InputStream inputStream) throws InterruptedException, IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1){
            if (cancelled){
                throw new InterruptedException();
            }
            outStream.write(buffer,0, len);

        }

        outStream.close();
        inputStream.close();



        String result = new String(outStream.toByteArray(), "UTF-8");
        return result;

    }

}
