package com.app.item;

/**
 * TV record. Id and tvId are separate values, and statutPower and status are distinct strings. The
 * name and status change with the user's actions on the row.
 */
public class Item_Televisions {

    private String id;
    private String tvId;
    private String tv_nom;
    private String statutPower;
    private String status;

    public Item_Televisions(String id , String tvId ,String tv_nom, String statutPower, String status) {
        this.id = id;
        this.tvId = tvId;
        this.tv_nom = tv_nom;
        this.statutPower = statutPower;
        this.status = status;
    }

    public String getId() {
        return id;
    }
    public String gettv_nom() { return tv_nom; }

    public void settv_nom(String tv_nom) { this.tv_nom = tv_nom; }

    public String getTvId() {
        return tvId;
    }

    public String getStatutPower() {
        return statutPower;
    }

    public String getstatus() {
        return status;
    }

    public void setstatus(String status) {
        this.status = status;
    }

}
