/*
 * Pairs a job-type number with the HTTP result that job produced.
 */
package com.dalvano.events;

import com.dalvano.http.result.HttpResult;

public interface HttpJobResult {

    int getJobType();
    HttpResult getResult();
}
