/*
 * Builds a string map of request fields for each server action and hands it, with the caller's
 * listener, to one shared JSONParser. Almost every method targets get_register.php and differs
 * only in the fields it adds and its "tag" value; sendUnsubscribeRequest alone targets
 * unsubscribe.php. Every method returns void and passes the listener through, so any result has to
 * come back through that listener. Both endpoint URLs derive from the apk.server.url system
 * property, read once when the class loads.
 */
package com.app.librairy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UserFunctions {

    /**
     * Created once in the constructor and reused by every request method.
     */
    private JSONParser jsonParser;

    /**
     * Same property and default as Config.FILE_LIEN_URL, but kept as a separate constant here.
     */
    private static final String URL_Connect =
            System.getProperty("apk.server.url", "https://apk.server.example/");

    /**
     * Shared by every action except the unsubscribe request; the tag field tells the actions
     * apart.
     */
    private static final String One_Register = URL_Connect + "get_register.php";// Url Connect for One_Register

    /**
     * Used only by sendUnsubscribeRequest.
     */
    private static final String One_Delete = URL_Connect + "unsubscribe.php";// Url Connect for One_Delete


    /**
     * Turns an alternating key, value list into a map via String.valueOf, so a null value becomes
     * the text "null" rather than being dropped. Example: mapOf("uid", "42", "tag", "X") gives
     * {uid=42, tag=X}. An odd-length list throws ArrayIndexOutOfBoundsException on the last key, a
     * repeated key keeps the later value, and HashMap keeps no order.
     */
    private Map<String, String> mapOf(Object... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
        }
        return m;
    }

    // Constructeur
    public UserFunctions() {
        jsonParser = new JSONParser();
    }

    // inscitpions de l'utilisateur
    public void sendDataToPhpServer(String uid, String nom, String email, String password, String deviceId, String token, String code, JSONParser.Listener listener) {
        // Sends the seven registration values plus the tag Register.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "nom", nom,
                "email", email,
                "password", password,
                "deviceId", deviceId,
                "token", token,
                "code", code,
                "tag", "Register"), listener);
    }


    // envoyer les nouveau tokens
    public void updateNewToken(String uid, String token, JSONParser.Listener listener) {
        // Reuses the register endpoint with only uid, token and the tag UpdateToken.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "token", token,
                "tag", "UpdateToken"
        ), listener);
    }

    // Envoyer le nom du groupe
    public void SendNewgroupe(String uid, String groupe, JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "groupe", groupe,
                "tag", "SendNewgroupe"
        ), listener);
    }

    // la liste des groupe
    public void MyGroupe(String uid, JSONParser.Listener listener) {

        // This and the next two loaders send only the uid and a tag.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tag", "MyGroupe"
        ), listener);
    }

    // la liste des invitations
    public void MyInvitation(String uid , JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tag", "MyInvitation"
        ), listener);
    }

    // la liste des membre
    public void MyloadMembre(String uid , JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tag", "MyloadMembre"
        ), listener);
    }

    // bloquer un utilisateur
    public void BanUserFromGroup(String groupName, String uid,String groupId, JSONParser.Listener listener) {
        // Parameters arrive as groupName, uid, groupId in a different order from the map entries,
        // which does not matter because the map keeps no order.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "groupName", groupName,
                "groupId", groupId,
                "tag", "BanUserFromGroup"
        ), listener);
    }

    // suprimer un utilisateur
    public void BanMembreFromGroup(String groupName , String uid, String email, String groupId,String idMembre, JSONParser.Listener listener) {
        // The idMembre parameter goes out under the snake_case key id_membre, alongside the email
        // and both group identifiers.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "groupName", groupName,
                "uid", uid,
                "email", email,
                "groupId", groupId,
                "id_membre", idMembre,
                "tag", "BanMembreFromGroup"
        ), listener);
    }

    // suprimer un groupe
    public void DeleteGroup(String groupName, String uid, String groupId, JSONParser.Listener listener) {
        // Sends the same three identifiers as BanUserFromGroup and differs only in its tag.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "groupName", groupName,
                "groupId", groupId,
                "tag", "DeleteGroup"
        ), listener);
    }

    // la liste des televisions
    public void MyloadTelevison(String uid , JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tag", "MyloadTelevison"
        ), listener);
    }

    //Recuperer la liste des messages
    public void GetGroupMessages(String uid, JSONParser.Listener listener) {
        // The tag sent is ListeMessages, not the method name.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tag", "ListeMessages"
        ), listener);
    }

    // envoyer un message
    public void SendMessage(String uid, String nom , String groupName, String groupId, String message, String status, String imageUrl, String selectedStatut, String avatarUrl, JSONParser.Listener listener) {
        // Nine values plus the tag; a null imageUrl or avatarUrl is sent as the text "null"
        // because of how mapOf converts values.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "nom", nom,
                "groupName", groupName,
                "groupId", groupId,
                "message", message,
                "status", status,
                "imageUrl", imageUrl,
                "selectedStatut", selectedStatut,
                "avatarUrl", avatarUrl,
                "tag", "SendMessage"
        ), listener);
    }

    // enregistrer une television
    public void TvRegistration(String tvId, String version , String uid, String email, JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tvId", tvId,
                "version", version ,
                "email", email ,
                "tag", "TvRegistration"
        ), listener);
    }

    // enregistrer le nom de la television
    public void TvNameRegistration(String tvId, String uid, String nameTv, JSONParser.Listener listener) {
        // The nameTv parameter is sent under the key name_tv.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tvId", tvId,
                "name_tv", nameTv,
                "tag", "TvNameRegistration"
        ), listener);

    }

    // mettre a jour l'avatar

    public void AvatarUpdate(String uid, String avatarName, JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "avatarName", avatarName,
                "tag", "AvatarUpdate"
        ), listener);
    }



    // suprimer un message
    public void GetdeleteMessage(String messageId , String uid, JSONParser.Listener listener) {
        // Despite the Get prefix, this sends the tag GetdeleteMessage with the message id and uid.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "messageId", messageId,
                "tag", "GetdeleteMessage"
                ), listener);
    }

    // envoyer une invitation
    public void Send_inviteUsers(String uid,String groupName, String email, JSONParser.Listener listener) {
        // The invitation names its group by name and its recipient by email, with no group id.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "groupName", groupName,
                "email", email,
                "tag", "Send_inviteUsers"
        ), listener);
    }

    // lire une invitation
    public void MygetInviteTv(String uid, JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tag", "MygetInviteTv"
        ), listener);
    }

    // charger les message
    public void loadmessagefrom(String groupName, JSONParser.Listener listener) {
        // Keyed by group name alone; no uid is sent.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "groupName", groupName,
                "tag", "loadmessagefrom"
        ), listener);
    }

    // deconnecter une tv
    public void deleteTv(String uid, String tvId, JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tvId", tvId,
                "tag", "deleteTv"
        ), listener);
    }

    /**
     * Sends the same uid and tvId as deleteTv; only the tag suprimerTv differs.
     */
    public void suprimerTv(String uid, String tvId, JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tvId", tvId,
                "tag", "suprimerTv"
        ), listener);
    }

    /**
     * Sends the current name, the group id and newName, so the rename is tied to both identifiers.
     */
    public void ModifNameGroupe(String groupId, String groupName, String uid, String newName, JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "groupName", groupName,
                "groupId", groupId,
                "newName", newName,
                "tag", "ModifNameGroupe"
        ), listener);
    }

    /**
     * Only call that uses One_Delete.
     */
    public void sendUnsubscribeRequest(String uid, List<String> reasons, String comment, JSONParser.Listener listener) {
        // The reason list is packed into one JSON array string, e.g. a list of "price" and "bugs"
        // becomes ["price","bugs"], so it fits the string-only map.
        jsonParser.getJSONFromUrl(One_Delete, mapOf(
                "uid", uid,
                "reasons", new JSONArray(reasons).toString(),
                "comment", comment,
                "tag", "UnsubscribeRequest"
        ), listener);
    }


    /**
     * Sends the tvId and uid with the tag TvReactivation.
     */
    public void TvReactivation(String tvId, String uid, JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tvId", tvId,
                "tag", "TvReactivation"
        ), listener);
    }

    /**
     * Identifies the account by uid and email only; no tvId is sent.
     */
    public void RenitialistaionTv(String uid, String email, JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "email", email,
                "tag", "RenitialistaionTv"
        ), listener);
    }

    // accuser la lecture d'un message par une TV
    public void AckMessageRead(String tvId, String messageId, JSONParser.Listener listener) {
        // Keyed by tvId and messageId with no uid.
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "tvId", tvId,
                "messageId", messageId,
                "tag", "AckMessageRead"
        ), listener);
    }

    /**
     * Sends only the uid and the tag QrcodeAPKmobile.
     */
    public void QrcodeAPKmobile(String uid,JSONParser.Listener listener) {
        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tag", "QrcodeAPKmobile"
        ), listener);
    }

    /**
     * Same shape as QrcodeAPKmobile; only the tag QrcodeAPKTv differs.
     */
    public void QrcodeAPKTv(String uid, JSONParser.Listener listener) {

        jsonParser.getJSONFromUrl(One_Register, mapOf(
                "uid", uid,
                "tag", "QrcodeAPKTv"
        ), listener);
    }

}
