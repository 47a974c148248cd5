package com.alsato.boost.common.taskresult.model;

/**
 * Title and message shown at the top of the task result screen.
 */
public class TaskResultInfo {
    public String title;
    public String message;

    public TaskResultInfo(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
