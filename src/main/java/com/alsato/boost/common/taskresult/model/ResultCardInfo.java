package com.alsato.boost.common.taskresult.model;

/**
 * Carries the ad placement of the native ad card shown at the head of the result list.
 */
public class ResultCardInfo {
    public String adPresenterStr;

    public ResultCardInfo(String adPresenterStr) {
        this.adPresenterStr = adPresenterStr;
    }
}
