package com.dravivia.onlinehelp.widget;

/**
 * A rich-text message (rich_txt): title, brief, picture and the page it links to. The adapter
 * reads the brief as content, the picture as imageUrl and the link as url.
 */
public class TalkRichText {
    private String title;
    private String brief;
    private String img;
    private String jumpUrl;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setBrief(String brief) { this.brief = brief; }
    public String getContent() { return brief; }
    public void setImg(String img) { this.img = img; }
    public String getImageUrl() { return img; }
    public void setJumpUrl(String jumpUrl) { this.jumpUrl = jumpUrl; }
    public String getUrl() { return jumpUrl; }
    // the question chat's adapter reads the same fields under these names
    public String getRichTextTitle() { return title; }
    public String getRichTextContent() { return brief; }
    public String getRichTextImage() { return img; }
    public String getRichTextJumpUrl() { return jumpUrl; }
}
