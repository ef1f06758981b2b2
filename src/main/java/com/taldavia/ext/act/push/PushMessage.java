/*
 * Holds one push: a type code, a time, an id, a second id string and a PushItemInfo that supplies
 * the title and content. getTitle and getContent read through info, so they throw
 * NullPointerException when info is null, as it is after the no-argument constructor.
 */
package com.taldavia.ext.act.push;

public class PushMessage {
    private PushItemInfo info;
    private int type;
    private long time;
    private String id;
    private String mqttId;
    
    public PushMessage() {
        
    }
    
    public PushMessage(int type, long time, PushItemInfo info, String id, String mqttId) {
        this.type = type;
        this.time = time;
        this.info = info;
        this.id = id;
        this.mqttId = mqttId;
    }
    
    public String getContent() {
        return info.getContent();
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
        return info.getTitle();
    }

    public String getId() {
        return id;
    }
    
}
