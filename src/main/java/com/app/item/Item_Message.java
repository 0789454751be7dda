/*
 * Message record with six public string fields set once by the constructor; it has no accessors,
 * so callers read and write the fields directly.
 */
package com.app.item;

public class Item_Message {

    public String id;
    public String sender;
    public String text;
    public String timestamp;
    public String imageUrl;
    public String admin;

    public Item_Message(String id, String sender, String text ,String timestamp, String imageUrl , String admin) {

        this.id = id;
        this.sender = sender;
        this.text = text;
        this.timestamp = timestamp;
        this.imageUrl = imageUrl;
        this.admin = admin;
    }


}
