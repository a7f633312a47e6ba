package com.dravivia.onlinehelp.widget;

/**
 * A redeem-code card ("CODESN:..." text): the code, and once the server has described it its
 * product name, title, picture and whether it was redeemed.
 */
public class CloudStorageCard {
    private String cardId;
    private boolean enabled;
    private String title;
    private String content;
    private String imageUrl;
    private boolean redeemed;

    /** The message text, which carries the code. */
    public void setText(String text) { this.cardId = text; }
    public String getCardId() { return cardId; }
    /** The question chat's adapter reads the card under name (set when there is a card) and type (the key of its description). */
    public String getName() { return cardId; }
    public String getType() { return cardId; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public boolean isRedeemed() { return redeemed; }
    public void setRedeemed(boolean redeemed) { this.redeemed = redeemed; }
    /** The question chat's screen says opened for redeemed. */
    public boolean isOpened() { return redeemed; }
    public void setOpened(boolean opened) { this.redeemed = opened; }
}
