/*
 * Mutable holder for one group row: an id, a name and a count, all stored as strings, set together
 * by the constructor and each exposed through a getter and setter.
 */
package com.app.item;

public class Item_Groupe {

    private String id_groupe;
    private String name;
    /**
     * Count is text, not a number, so callers must parse it before doing any arithmetic.
     */
    private String count;

    public Item_Groupe(String id_groupe , String name , String count){
        this.id_groupe = id_groupe;
        this.name = name;
        this.count = count;
    }

    public String getid_groupe(){
        return id_groupe;
    }

    public String getname(){
        return name;
    }

    public String getcount(){
        return count;
    }

    public void setid_groupe(String id_groupe){
        this.id_groupe = id_groupe;
    }

    public void setname(String name){
        this.name = name;
    }

    public void setcount(String count){
        this.count = count;
    }


}
