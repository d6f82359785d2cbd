/*
 * Uploads files as one multipart/form-data POST over HttpURLConnection and reports whether the
 * server accepted them. upload first totals the file sizes and signs token and timestamp fields
 * with an MD5 over the sorted fields, a secret key and that total. It writes those fields as text
 * parts, streams each file as a binary part, and ends the body with the closing boundary. Success
 * means a 200 status whose body contains "succ".
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MultipartUploader {

    /*
        用于HTTP发送日志
     */

    private static final String TAG = "HttpSend";

    public boolean upload(String url, Map<String,String> params, FormFile[] files) throws Exception{
        boolean result = false;
        // A random UUID keeps the boundary unlikely to appear inside the file data.
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";  // 内容类型
        String CHARSET = "UTF-8";

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setReadTimeout(5 * 1000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", CHARSET);
        // The boundary declared here must match the PREFIX + BOUNDARY lines written into the body;
        // the final one also gets a trailing "--".
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);


        // Sums each file's size: the File's length when an input stream is present, otherwise the
        // byte array's length. For example, files of 100 and 20 bytes give 120. The total feeds
        // the signing key, not a Content-Length.
        int filelen = 0;
        if (files != null) {
            for (FormFile file : files) {
                if (file.getInputStream() != null) {
                    Logger.warn(TAG, "post, getInStream != null." );
                    filelen += file.getFile().length();
                } else {
                    Logger.warn(TAG, "post, getInStream == null." );
                    filelen += file.getData().length;
                }
            }
        }

        StringBuilder sb2 = null;
        // Parameter keys are looked up with a trailing '=' ("token=", "seckey="). Only token, ts
        // and sign are sent; the secret key appears only inside the signature.
        if (params != null) {
            HashMap<String, String> signMap = new HashMap<String, String>();
            signMap.put("token", params.get("token="));
            signMap.put("ts", ""+ System.currentTimeMillis());
            String paramSign = signParams(signMap, params.get("seckey=") + filelen);
            // sign is added after signing, so it is not part of its own input.
            signMap.put("sign", paramSign);

            sb2 = new StringBuilder();
            for (Map.Entry<String, String> entry : signMap.entrySet()) {
                sb2.append(PREFIX);
                sb2.append(BOUNDARY);
                sb2.append(LINE_END);
                sb2.append("Content-Disposition: form-data; name=\"" + entry.getKey() +"\"" + LINE_END);
                sb2.append("Content-Type: " + "text/plain" + "; charset=" + CHARSET + LINE_END);
                sb2.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                sb2.append(LINE_END);
                sb2.append(entry.getValue());
                sb2.append(LINE_END);
            }
        }

        DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
        if (params != null) {
            // sb2 is built exactly when params is non-null, matching this check.
            outStream.write(sb2.toString().getBytes());
        }


        //  发送文件数据
        if (files != null) {
            // Everything that finishes the request (closing boundary, response read, close and
            // disconnect) sits inside this files branch, so a null array returns false without a
            // reply.
            for (FormFile file : files) {
                StringBuilder sb1 = new StringBuilder();
                sb1.append(PREFIX);
                sb1.append(BOUNDARY);
                sb1.append(LINE_END);
                //name是post中传参的键 filename是文件的名称
                sb1.append("Content-Disposition: form-data; name=\"" + file.getSendName() + "\"; filename=\"" + file.getSendName() + "\"" + LINE_END);
                sb1.append("Content-Type: " + "application/octet-stream" + "; charset=" + CHARSET + LINE_END);
                sb1.append(LINE_END);
                outStream.write(sb1.toString().getBytes());
                Logger.warn(TAG, "uploadFile, file name is : " + file.getSendName());

                // A stream is copied in 1024-byte chunks and closed here; without one, the
                // in-memory data is written whole.
                if (file.getInputStream() != null) {
                    InputStream is = file.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer, 0, 1024)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    is.close();
                } else {
                    outStream.write(file.getData(), 0, file.getData().length);
                }
                outStream.write(LINE_END.getBytes());
            }
            //请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            outStream.write(end_data);
            outStream.flush();
            //得到响应码
            int res = conn.getResponseCode();

            // The body is read byte by byte into chars, and only a 200 reply containing "succ"
            // counts as success.
            if(res==200){
                InputStream is= conn.getInputStream();
                StringBuilder sb= new StringBuilder();

                int ch;
                while((ch=is.read())!=-1){
                    sb.append((char) ch);
                }
                Logger.warn(TAG, "post, result is : " + sb.toString());

                result = sb.toString().contains("succ");
            }else{
                Logger.warn(TAG, "post, failed, code is : " + res);
            }

            outStream.close();
            conn.disconnect();
        }
        return result;
    }

    /**
     * Wraps one FormFile in a single-element array.
     */
    public boolean upload(String url, Map<String,String> params, FormFile files) throws Exception{
        return upload(url, params, new FormFile[]{files});
    }

    /**
     * True if any network of any type reports CONNECTED.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] ni = cm.getAllNetworkInfo();
        if (ni != null) {
            for (int i = 0; i < ni.length; i++) {
                if (ni[i].getState() == NetworkInfo.State.CONNECTED)
                    return true;
            }
        }
        return false;
    }

    /**
     * Sorts entries by key in ascending String order, joins them as key=value with '&', and
     * appends secKey with no separator before hashing with StringUtils.md5. Example: token "abc",
     * ts "123" and secKey "k120" give "token=abc&ts=123k120", since "token" sorts before "ts".
     */
    private String signParams(HashMap<String, String> params, String secKey){
        //  将headquest里的东西取出后放在一个新的list里
        List<Map.Entry<String, String>> headList = new ArrayList<Map.Entry<String, String>>(params.entrySet());
        //  对HashMap中的key进行排序 HEAD
        Collections.sort(headList, new Comparator<Object>() {
            @Override
            public int compare(Object arg0, Object arg1){
                Map.Entry<String, String> o1 = (Map.Entry<String, String>) arg0;
                Map.Entry<String, String> o2 = (Map.Entry<String, String>) arg1;
                return compareEntries(o1, o2);
            }

            public int compareEntries(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2){
                //  升序排序
                return entry1.getKey().toString().compareTo(entry2.getKey());
            }
        });
        StringBuilder head = new StringBuilder();
        for (Map.Entry entry : headList){
            head.append(entry.getKey());
            head.append("=");
            head.append(entry.getValue());
            head.append("&");
        }
        // Guards the empty map: with no entries there is no trailing '&' to remove.
        if (head.toString().endsWith("&")) {
            head.deleteCharAt(head.length() - 1);

        }
        String sign = null;
        //  md5签名
        head.append(secKey);
        sign = StringUtils.md5(head.toString());

        Logger.debug(TAG, "MD5Sign="+sign);

        return sign;
    }

}
