package unnamed;

import android.os.AsyncTask;

/**
 * 后台任务基类
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
