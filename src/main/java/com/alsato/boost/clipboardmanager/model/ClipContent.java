package com.alsato.boost.clipboardmanager.model;

/**
 * One recorded clip, a row of clip_content.
 */
public class ClipContent {
    public long id;
    public String content;
    public long createTime;
    public boolean viewed;
}
