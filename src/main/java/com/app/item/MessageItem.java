/*
 * Read-only message record: the constructor fixes all seven values and getters expose them. The
 * read count is an int; the id, text, date, image link, group name and sender name are strings.
 */
package com.app.item;

public class MessageItem {
    private String id;
    private String content;
    private String date;
    private String imageUrl;
    private int nbRead;
    private String groupName;
    private String NameSender;

    public MessageItem(String id, String content, String date, String imageUrl, int nbRead, String groupName, String nameSender) {
        this.id = id;
        this.content = content;
        this.date = date;
        this.imageUrl = imageUrl;
        this.nbRead = nbRead;
        this.groupName = groupName;
        // The nameSender parameter is stored in the capitalised field NameSender and read back
        // through getNameSender.
        this.NameSender = nameSender;
    }

    public String getId() {return this.id;}

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getNbRead() {
        return nbRead;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getNameSender() {return NameSender;}

}
