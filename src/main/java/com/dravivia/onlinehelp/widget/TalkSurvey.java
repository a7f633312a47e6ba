package com.dravivia.onlinehelp.widget;

/**
 * The satisfaction survey of a chat (service_satisfaction_survey_txt): the stars (1-5) and
 * whether the problem was solved (1 yes, 0 no), which the adapter calls the choice.
 */
public class TalkSurvey {
    private long serviceUid;
    private int star;
    private int solved = -1;
    private long uid;
    private long msgId;

    public long getServiceUid() { return serviceUid; }
    public void setServiceUid(long serviceUid) { this.serviceUid = serviceUid; }
    public int getStar() { return star; }
    public void setStar(int star) { this.star = star; }
    public int getSolved() { return solved; }
    public void setSolved(int solved) { this.solved = solved; }
    /** Same as solved. */
    public int getChoice() { return solved; }
    public void setChoice(int choice) { this.solved = choice; }
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getMsgId() { return msgId; }
    public void setMsgId(long msgId) { this.msgId = msgId; }
}
