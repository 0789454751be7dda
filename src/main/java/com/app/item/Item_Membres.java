/*
 * Mutable holder for one group member: two identifiers, the member's group, role, name, email and
 * date, all kept as plain strings. The constructor fills every field at once, and each field has a
 * matching getter and setter.
 */
package com.app.item;

public class Item_Membres {

    private String id_membre;
    private String groupe_id;
    private String groupe_membre;
    private String role_membre;
    private String nom_membre;
    private String email_membre;
    /**
     * Kept as raw text; no date parsing or format check happens in this class.
     */
    private String date_membre;

    /**
     * The first argument is the group id and the second the member id, the reverse of the field
     * declaration order; since both are strings, swapping them at a call site compiles without
     * error.
     */
    public Item_Membres(String groupe_id , String id_membre ,String groupe_membre, String role_membre, String nom_membre, String email_membre, String date_membre) {
        this.groupe_id = groupe_id;
        this.id_membre = id_membre;
        this.groupe_membre = groupe_membre;
        this.role_membre = role_membre;
        this.nom_membre = nom_membre;
        this.email_membre = email_membre;
        this.date_membre = date_membre;
    }

    /**
     * The two id accessors use lower-case names (getgroupe_id, getid_membre) while the other
     * accessors are capitalised, so callers must match each spelling exactly.
     */
    public String getgroupe_id() {
        return groupe_id;
    }

    public String getid_membre() {
        return id_membre;
    }

    public String getGroupe_membre() {
        return groupe_membre;
    }

    public String getRole_membre() {
        return role_membre;
    }

    public String getNom_membre() {
        return nom_membre;
    }

    public String getEmail_membre() {
        return email_membre;
    }

    public String getDate_membre() {
        return date_membre;
    }

    public void setgroupe_id(String groupe_id) {
        this.groupe_id = groupe_id;
    }

    public void setid_membre(String id_membre) {
        this.id_membre = id_membre;
    }
    public void setGroupe_membre(String groupe_membre) {
        this.groupe_membre = groupe_membre;
    }

    public void setRole_membre(String role_membre) {
        this.role_membre = role_membre;
    }

    public void setNom_membre(String nom_membre) {
        this.nom_membre = nom_membre;
    }

    public void setEmail_membre(String email_membre) {
        this.email_membre = email_membre;
    }

    public void setDate_membre(String date_membre) {
        this.date_membre = date_membre;
    }
}
