/*
 * A task whose doInBackground runs off the main thread and whose onPostExecute runs on it afterwards.
 * Android's AsyncTask does that work.
 */
package common.util.core.base.task.async;

import android.os.AsyncTask;

public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
