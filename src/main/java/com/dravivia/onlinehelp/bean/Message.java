package com.dravivia.onlinehelp.bean;

import com.dravivia.onlinehelp.widget.CloudStorageCard;
import com.dravivia.onlinehelp.widget.TalkRichText;
import com.dravivia.onlinehelp.widget.TalkSurvey;

/**
 * One customer-service chat message of a device's screen (service, evaluation, advertise,
 * satisfaction), as the history and the chat socket give it. The content is text (contentTXT) or
 * one of the cards: cloud storage for sale, a redeem code, rich text or a survey.
 */
public class Message {
    private long msgID;
    private long questionID;
    /** Local display time, "yyyy-MM-dd HH:mm:ss". */
    private String time;
    /** 0 the user, 1 the support side. */
    private int role;
    private boolean read;
    private int screen;
    private int msgType;
    private String fromName;
    /** When the offer runs out, in milliseconds; 0 for none. */
    private long expiryTime;
    private long uid;
    /** The device already has a paid plan. */
    private boolean buy;
    private String contentTXT;
    private CloudStorageCard cloudStorageCard;
    private CloudStorage cloudStorage;
    private TalkRichText talkRichText;
    private TalkSurvey talkSurvey;
    /** When the survey was first shown, epoch milliseconds. */
    private long timeMillis;
    private int showButton;
    private String deviceSN;
    private boolean selected;
    /** The redeem card's details were asked for. */
    private boolean async;

    public long getMsgID() { return msgID; }
    public void setMsgID(long msgID) { this.msgID = msgID; }
    public long getQuestionID() { return questionID; }
    public void setQuestionID(long questionID) { this.questionID = questionID; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public int getScreen() { return screen; }
    public void setScreen(int screen) { this.screen = screen; }
    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public String getFromName() { return fromName; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public long getExpiryTime() { return expiryTime; }
    public void setExpiryTime(long expiryTime) { this.expiryTime = expiryTime; }
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public boolean isBuy() { return buy; }
    public void setBuy(boolean buy) { this.buy = buy; }
    public String getContentTXT() { return contentTXT; }
    public void setContentTXT(String contentTXT) { this.contentTXT = contentTXT; }
    public CloudStorageCard getCloudStorageCard() { return cloudStorageCard; }
    public void setCloudStorageCard(CloudStorageCard cloudStorageCard) { this.cloudStorageCard = cloudStorageCard; }
    public CloudStorage getCloudStorage() { return cloudStorage; }
    public void setCloudStorage(CloudStorage cloudStorage) { this.cloudStorage = cloudStorage; }
    public TalkRichText getTalkRichText() { return talkRichText; }
    public void setTalkRichText(TalkRichText talkRichText) { this.talkRichText = talkRichText; }
    public TalkSurvey getTalkSurvey() { return talkSurvey; }
    public void setTalkSurvey(TalkSurvey talkSurvey) { this.talkSurvey = talkSurvey; }
    public long getTimeMillis() { return timeMillis; }
    public void setTimeMillis(long timeMillis) { this.timeMillis = timeMillis; }
    public int getShowButton() { return showButton; }
    public void setShowButton(int showButton) { this.showButton = showButton; }
    public String getDeviceSN() { return deviceSN; }
    public void setDeviceSN(String deviceSN) { this.deviceSN = deviceSN; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isAsync() { return async; }
    public void setAsync(boolean async) { this.async = async; }
}
