/*
 * Wraps a single PushMessage for a push header; the loaders build it from the first listed
 * message, and the no-argument constructor leaves the message null.
 */
package com.taldavia.ext.act.push;

public class PushHeaderInfo {
    private PushMessage message;
    
    public PushHeaderInfo() {
        
    }
    
    public PushHeaderInfo(PushMessage message) {
        this.message = message;
    }

    public PushMessage getMessage() {
        return message;
    }
}
