/*
 * Mutable holder for one invitation: its id plus the group name and the owner name, all strings,
 * set together by the constructor and each with its own getter and setter.
 */
package com.app.item;

public class Item_Invite {

    private String id_invitation;
    private String name_groupe;
    private String name_owner;

    /**
     * Arguments follow field order: invitation id first, then group name, then owner name; all
     * three are strings, so a swapped call still compiles.
     */
    public Item_Invite(String id_invitation , String name_groupe , String name_owner){

        this.id_invitation = id_invitation;
        this.name_groupe = name_groupe;
        this.name_owner = name_owner;
    }

    public String getid_invitation(){
        return id_invitation;
    }

    public String getname_groupe(){
        return name_groupe;
    }

    public String getname_owner(){
        return name_owner;
    }

    public void setid_invitation(String id_invitation){
        this.id_invitation = id_invitation;
    }

    public void setname_groupe(String name_groupe){
        this.name_groupe = name_groupe;
    }

    public void setname_owner(String name_owner){
        this.name_owner = name_owner;
    }

}
