package com.dravivia.doorbell.model;

/**
 * A message of the support chat before login. The screen writes the server's names (role, ctime,
 * text); the adapter reads them as type (0 the user's own, 1 support), time and msgContent.
 */
public class ChatMessage {
    private long msgId;
    private String appId;
    private String ctime;
    private int role;
    private int isRead;
    private String text;

    public long msgId() { return msgId; }
    public void setMsgId(long msgId) { this.msgId = msgId; }
    public String appId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String ctime() { return ctime; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public int role() { return role; }
    public void setRole(int role) { this.role = role; }
    /** 1 once read, else 0. */
    public int isRead() { return isRead; }
    public void setIsRead(int isRead) { this.isRead = isRead; }
    public String text() { return text; }
    public void setText(String text) { this.text = text; }

    /** Same as role(). */
    public int getType() { return role; }
    /** Same as ctime(). */
    public String getTime() { return ctime; }
    /** Same as text(). */
    public String getMsgContent() { return text; }
}
