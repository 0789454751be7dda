/*
 * Message summary with seven string fields, including a read count and a group name. The
 * constructor sets every field, and the class declares getters but no setters, so values stay
 * fixed afterwards.
 */
package com.app.item;

public class Item_Msg {


    private String idMessage;
    private String nameMessage;
    private String message;
    private String dateMessage;
    private String urlMessage;
    /**
     * The read count is kept as a String, unlike the int in MessageItem, so it must be parsed
     * before any comparison.
     */
    private String nb_read;
    private String name_groupe;

    public Item_Msg(String idMessage, String nameMessage, String message, String dateMessage, String urlMessage,String nb_read,String name_groupe) {
        this.idMessage = idMessage;
        this.nameMessage = nameMessage;
        this.message = message;
        this.dateMessage = dateMessage;
        this.urlMessage = urlMessage;
        this.nb_read = nb_read;
        this.name_groupe = name_groupe;
    }



    public String getIdMessage() {
        return idMessage;
    }

    public String getNameMessage() {
        return nameMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getDateMessage() {
        return dateMessage;
    }

    public String getUrlMessage() {
        return urlMessage;
    }

    public String getnb_read() { return nb_read; }

    public String getname_groupe() { return  name_groupe; }

}
