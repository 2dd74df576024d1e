/*
 * Base class for network jobs run by the job queue, holding a request type, the user id and an
 * optional result.
 */
package com.dalvano.jobs;

import com.dalvano.http.result.HttpResult;
import com.dalvano.pref.UserPref;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

public abstract class HttpNetworkJob extends Job{

    static final int DEFAULT_PAGE_SIZE = 10;
    private HttpResult result;
    static boolean DEBUG = true;
    int type;
    int uid;

    protected HttpNetworkJob() {
        // Default jobs need network, use MID priority and take uid from the stored user_id
        // preference; the Params constructor leaves uid at 0.
        super(new Params(JobPriority.MID).requireNetwork());
        uid = UserPref.getUserPref().getUserInfoInt("user_id");
    }

    protected HttpNetworkJob(Params params) {
        super(params);
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A thrown error ends the job; it is never retried.
        return false;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onCancel() {

    }

    public int getType() {
        return type;
    }

    public HttpResult getResult() {
        return result;
    }

    public void setResult(HttpResult result) {
        this.result = result;
    }
}
