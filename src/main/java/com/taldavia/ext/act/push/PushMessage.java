package com.taldavia.ext.act.push;

/**
 * Holds one push. Fields are set only by the constructor; the no-argument form leaves them 0 or
 * null.
 */
public class PushMessage {
    private PushItemInfo info;
    private int type;
    private long time;
    private String title;
    private String content;
    
    public PushMessage() {
        
    }
    
    public PushMessage(int type, long time, PushItemInfo info, String title, String content) {
        this.type = type;
        this.time = time;
        this.info = info;
        this.title = title;
        this.content = content;
    }
    
    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public PushItemInfo getInfo() {
        return info;
    }

    public String getTitle() {
        return title;
    }
    
}
