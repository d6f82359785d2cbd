package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** 上传用户头像（multipart 字段 "face"），结果以 what 10004 和 ApiResponse 发回 */
public class AvatarUploadTask extends BaseAsyncTask<Void, Object, Object> {

    public static final int MESSAGE_WHAT = 10004;

    private Context context;
    private Handler handler;
    private String ggid;
    private File file;

    public AvatarUploadTask(Context context, Handler handler, String ggid, File file) {
        this.context = context;
        this.handler = handler;
        this.ggid = ggid;
        this.file = file;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            Map<String, Object> map = ApiUtil.createParams();
            map.put(ApiPaths.ggidKey, ggid);
            Map<String, File> files = new HashMap<String, File>();
            files.put("face", file);
            return ApiClient.fetchWithFiles(ApiPaths.updateUserImgPath, map, files, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        handler.obtainMessage(MESSAGE_WHAT, result).sendToTarget();
    }
}
