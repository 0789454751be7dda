// Stand-in for the apps' servers (the phone backend and the TV server), written from the apps'
// callers: the in-memory state, the actions of get_register.php / unsubscribe.php (by tag) and what
// the TV socket does. Every answer is computed from this state; ids are counters.
package stubs.server;

import com.corundumstudio.socketio.SocketIOClient;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss").withZone(ZoneOffset.UTC);

    static final class User { String uid, nom = "", email = "", password = "", deviceId = "", token = "", code = "", avatar = ""; }
    static final class Group { String id, owner, name, date; }
    static final class Invite { String id, groupId, email, date; }
    static final class Msg { String id, groupId, sender, senderName, avatar, text, imageUrl, statut, date; final Set<String> acked = new HashSet<>(); }
    static final class Tv { String id, tvId, owner, name = "", version = "", status = "active", power = "off"; long lastSeen; SocketIOClient client;
        /** The messages sent over this TV's current connection: each is sent once per connection. */
        final Set<String> sent = new HashSet<>(); }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Invite> invites = new LinkedHashMap<>();
    final Map<String, Msg> msgs = new LinkedHashMap<>();
    final Map<String, Tv> tvs = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Map<String, String>> unsubscribed = new ArrayList<>();
    volatile String base = "http://127.0.0.1";
    private int seq;

    /** One form post of the phone app; the tag picks the action. */
    synchronized JSONObject phone(Map<String, String> f) {
        String tag = v(f, "tag"), uid = v(f, "uid");
        switch (tag) {
            case "Register": {
                User u = user(uid);
                u.nom = v(f, "nom"); u.email = v(f, "email"); u.password = v(f, "password");
                u.deviceId = v(f, "deviceId"); u.token = v(f, "token"); u.code = v(f, "code");
                return info("Utilisateur enregistré");
            }
            case "UpdateToken": user(uid).token = v(f, "token"); return info("Token mis à jour");
            case "SendNewgroupe": {
                String name = v(f, "groupe");
                if (name.isEmpty()) return info("Nom de groupe vide");
                if (groupOf(uid, name) != null) return info("Le groupe " + name + " existe déjà");
                Group g = new Group(); g.id = next(); g.owner = uid; g.name = name; g.date = now();
                groups.put(g.id, g);
                return info("Groupe " + name + " créé");
            }
            case "MyGroupe": {
                JSONArray a = new JSONArray(); int n = 0;
                for (Group g : groups.values()) if (g.owner.equals(uid)) { a.put(g.id).put(g.name).put(String.valueOf(members(g).size())); n++; }
                return new JSONObject().put("information", a).put("nb_groupe", count(n));
            }
            case "ModifNameGroupe": {
                Group g = owned(uid, v(f, "groupId")); String nn = v(f, "newName");
                String err = g == null ? "Groupe introuvable" : nn.isEmpty() ? "Nom vide"
                        : groupOf(uid, nn) != null ? "Le groupe " + nn + " existe déjà" : null;
                if (err == null) g.name = nn;
                return new JSONObject().put("information", new JSONObject().put("success", err == null)
                        .put("message", err == null ? "Nom du groupe modifié" : err));
            }
            case "DeleteGroup": {
                Group g = owned(uid, v(f, "groupId"));
                if (g == null) return info("Groupe introuvable");
                deleteGroup(g);
                return info("Groupe " + g.name + " supprimé");
            }
            case "Send_inviteUsers": {
                Group g = groupOf(uid, v(f, "groupName")); String email = v(f, "email");
                String err = g == null ? "Groupe introuvable" : email.isEmpty() ? "Email vide"
                        : email.equalsIgnoreCase(emailOf(uid)) ? "Vous ne pouvez pas vous inviter vous-même"
                        : members(g).stream().anyMatch(i -> i.email.equalsIgnoreCase(email)) ? email + " est déjà invité dans " + g.name : null;
                if (err != null) return new JSONObject().put("messages", err);
                Invite i = new Invite(); i.id = next(); i.groupId = g.id; i.email = email; i.date = now();
                invites.put(i.id, i);
                return new JSONObject().put("messages", new JSONArray().put("Invitation envoyée à " + email));
            }
            case "MyInvitation": {
                JSONArray a = new JSONArray(); List<Invite> l = myInvites(uid);
                for (Invite i : l) { Group g = groups.get(i.groupId); a.put(i.id).put(g.name).put(nameOf(g.owner)); }
                return new JSONObject().put("information", a).put("longeur", count(l.size()));
            }
            case "MygetInviteTv": return info(String.valueOf(myInvites(uid).size()));
            case "BanUserFromGroup": {
                Invite i = invites.get(v(f, "groupId"));
                if (i == null || !myInvites(uid).contains(i)) return info("Invitation introuvable");
                invites.remove(i.id);
                return info("Vous avez quitté le groupe " + groups.get(i.groupId).name);
            }
            case "MyloadMembre": {
                JSONArray a = new JSONArray(); int n = 0;
                for (Group g : groups.values()) if (g.owner.equals(uid)) for (Invite i : members(g)) {
                    a.put(g.id).put(i.id).put(g.name).put("invité").put(nameOfEmail(i.email)).put(i.email).put(i.date); n++;
                }
                return new JSONObject().put("information", a).put("longeur", count(n));
            }
            case "BanMembreFromGroup": {
                Group g = owned(uid, v(f, "groupId")); Invite i = invites.get(v(f, "id_membre"));
                if (g == null || i == null || !i.groupId.equals(g.id)) return info("Membre introuvable");
                invites.remove(i.id);
                return info(i.email + " retiré du groupe " + g.name);
            }
            case "SendMessage": {
                Group g;
                if ("invite".equals(v(f, "status"))) {
                    Invite i = invites.get(v(f, "groupId"));
                    g = i != null && myInvites(uid).contains(i) ? groups.get(i.groupId) : null;
                } else g = owned(uid, v(f, "groupId"));
                if (g == null) return info("Groupe introuvable");
                Msg m = new Msg(); m.id = next(); m.groupId = g.id; m.sender = uid;
                m.senderName = v(f, "nom").isEmpty() ? nameOf(uid) : v(f, "nom");
                m.avatar = v(f, "avatarUrl"); m.text = v(f, "message"); m.imageUrl = v(f, "imageUrl");
                m.statut = v(f, "selectedStatut").isEmpty() ? "info" : v(f, "selectedStatut"); m.date = now();
                msgs.put(m.id, m);
                int sent = 0;
                for (Tv t : readers(g)) if (t.client != null && t.sent.add(m.id)) { emit(t, "GroupMessages", List.of(tvMsg(m))); sent++; }
                return info("Message envoyé au groupe " + g.name + " (" + sent + " TV)");
            }
            case "ListeMessages": {
                if (groups.values().stream().noneMatch(g -> g.owner.equals(uid)) && myInvites(uid).isEmpty()) return info("NOGROUPE");
                JSONArray a = new JSONArray();
                for (Msg m : msgs.values()) if (m.sender.equals(uid))
                    a.put(m.id).put(m.senderName).put(m.text).put(m.date).put(m.imageUrl).put(String.valueOf(pending(m))).put(groups.get(m.groupId).name);
                return a.length() == 0 ? info("") : new JSONObject().put("information", a);
            }
            case "GetdeleteMessage": {
                Msg m = msgs.get(v(f, "messageId"));
                boolean ok = m != null && m.sender.equals(uid);
                if (ok) msgs.remove(m.id);
                return new JSONObject().put("success", ok);
            }
            case "loadmessagefrom": {
                JSONArray a = new JSONArray(); String name = v(f, "groupName");
                for (Msg m : msgs.values()) {
                    Group g = groups.get(m.groupId);
                    if (g.name.equals(name)) a.put(new JSONObject().put("id", m.id).put("content", m.text).put("date", m.date)
                            .put("imageUrl", m.imageUrl).put("nb_read", pending(m)).put("groupName", g.name).put("NameSender", m.senderName));
                }
                return a.length() == 0 ? new JSONObject() : new JSONObject().put("information", a);
            }
            case "TvRegistration": {
                learnEmail(uid, v(f, "email")); String id = v(f, "tvId");
                if (id.isEmpty()) return info("tvId manquant");
                Tv t = tv(id);
                if (t.owner != null && !t.owner.equals(uid)) return info("Cette TV appartient déjà à un autre utilisateur");
                boolean again = uid.equals(t.owner);
                if (!again) { t.owner = uid; t.status = "active"; }
                if (!v(f, "version").isEmpty()) t.version = v(f, "version");
                return info(again ? "TV déjà enregistrée" : "TV enregistrée");
            }
            case "MyloadTelevison": {
                JSONArray a = new JSONArray(); int n = 0;
                for (Tv t : tvs.values()) if (uid.equals(t.owner)) {
                    a.put(t.id).put(t.tvId).put(t.name.isEmpty() ? t.tvId : t.name)
                            .put(base + "/power/" + ("on".equals(t.power) ? "on" : "off") + ".png").put(t.status);
                    n++;
                }
                return new JSONObject().put("information", a).put("longeur", count(n));
            }
            case "TvNameRegistration": {
                Tv t = mine(uid, v(f, "tvId")); String name = v(f, "name_tv");
                if (t == null) return info("TV introuvable");
                if (name.isEmpty() || name.equals(t.name)) return info("Nom identique");
                t.name = name;
                return info("Nom de la TV mis a jour");
            }
            case "deleteTv": case "suprimerTv": {
                Tv t = mine(uid, v(f, "tvId"));
                if (t == null) return info("TV introuvable");
                if (tag.equals("deleteTv")) t.status = "stop"; else release(t);
                return info("TV supprimée avec succès");
            }
            case "TvReactivation": {
                Tv t = mine(uid, v(f, "tvId"));
                if (t == null) return info("TV introuvable");
                if (!"stop".equals(t.status)) return info("TV déjà active");
                t.status = "active";
                return info("Reactivation mis à jour");
            }
            case "RenitialistaionTv": {
                learnEmail(uid, v(f, "email"));
                List<Tv> l = tvs.values().stream().filter(t -> uid.equals(t.owner)).toList();
                if (l.isEmpty()) return info("Aucune TV à remettre à zéro");
                for (Tv t : l) {
                    release(t);
                    if (t.client != null) emit(t, "NewProprioTelevision", Map.of("status", "NOUVEAU PROPRIETAIRE"));
                }
                return info("TV reinitialiser");
            }
            case "AvatarUpdate": user(uid).avatar = v(f, "avatarName"); return info("OK");
            case "QrcodeAPKmobile": return info("myapptv.apk");
            case "QrcodeAPKTv": return info(base + "/note_tv/tv_apk/myapptv_tv.apk");
            case "AckMessageRead": {
                Msg m = msgs.get(v(f, "messageId")); String id = v(f, "tvId");
                if (m == null || id.isEmpty()) return info("Message introuvable");
                m.acked.add(id);
                return info("Lecture enregistrée");
            }
            case "UnsubscribeRequest": {
                User u = users.remove(uid);
                for (Group g : new ArrayList<>(groups.values())) if (g.owner.equals(uid)) deleteGroup(g);
                for (Tv t : tvs.values()) if (uid.equals(t.owner)) release(t);
                unsubscribed.add(Map.of("uid", uid, "email", u == null ? "" : u.email, "reasons", v(f, "reasons"), "comment", v(f, "comment"), "date", now()));
                return info("Compte supprimé");
            }
            default: return info("Action inconnue : " + tag);
        }
    }

    /** An event from a TV's socket: {"tvId","lastSeen"}. */
    synchronized void tvEvent(String ev, SocketIOClient c, Map<?, ?> data) {
        String id = data == null || data.get("tvId") == null ? "" : String.valueOf(data.get("tvId"));
        StubServer.log("SOCKET " + ev + " tvId=" + id + " lastSeen=" + (data == null ? null : data.get("lastSeen")));
        if (id.isEmpty()) return;
        Tv t = tv(id);
        if (t.client == null || !t.client.getSessionId().equals(c.getSessionId())) t.sent.clear();
        t.client = c;
        Object ls = data.get("lastSeen");
        if (ls instanceof Number n) t.lastSeen = n.longValue();
        switch (ev) {
            case "tv_power_off", "tv_shutdown" -> t.power = "off";
            case "RequestMessages" -> {
                if (t.owner != null && !"stop".equals(t.status)) {
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (Msg m : msgs.values()) if (!m.acked.contains(t.tvId) && reads(t, groups.get(m.groupId)) && t.sent.add(m.id)) l.add(tvMsg(m));
                    emit(t, "GroupMessages", l);
                }
            }
            default -> {
                t.power = "on";
                if (ev.equals("register_tv") && t.owner == null) emit(t, "RegisterTelevision", Map.of("status", "NON ENREGISTRE"));
            }
        }
    }

    synchronized void disconnected(SocketIOClient c) {
        StubServer.log("SOCKET disconnect " + c.getSessionId());
        for (Tv t : tvs.values()) if (t.client != null && t.client.getSessionId().equals(c.getSessionId())) t.client = null;
    }

    /** Operator command to one connected TV, or to all of them when tvId is empty; the number told. */
    synchronized int command(String tvId, String ev, Map<String, ?> data) {
        int n = 0;
        for (Tv t : tvs.values()) if (t.client != null && (tvId.isEmpty() || t.tvId.equals(tvId))) { emit(t, ev, data); n++; }
        return n;
    }

    synchronized Tv otaVersion(String tvId, String version) { Tv t = tv(tvId); t.version = version; return t; }
    synchronized Tv disable(String tvId) { Tv t = tv(tvId); t.status = "stop"; return t; }

    synchronized String saveFile(String dir, String filename, byte[] data) {
        String clean = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        String name = next() + "_" + (clean.isEmpty() ? "file" : clean);
        files.put(dir + "/" + name, data);
        return name;
    }

    synchronized byte[] file(String dir, String name) { return files.get(dir + "/" + name); }

    // ---- helpers (called with the lock held) ----
    private String next() { return String.valueOf(++seq); }
    private static String now() { return FMT.format(Instant.now()); }
    private static String v(Map<String, String> f, String k) { String s = f.get(k); return s == null || s.equals("null") ? "" : s.trim(); }
    private static JSONObject info(String text) { return new JSONObject().put("information", new JSONArray().put(text)); }
    private static JSONArray count(int n) { return new JSONArray().put(String.valueOf(n)); }

    private User user(String uid) { return users.computeIfAbsent(uid, k -> { User u = new User(); u.uid = k; return u; }); }
    private void learnEmail(String uid, String email) { if (!email.isEmpty()) user(uid).email = email; }
    private String emailOf(String uid) { User u = users.get(uid); return u == null ? "" : u.email; }
    private String nameOf(String uid) { User u = users.get(uid); return u == null ? uid : !u.nom.isEmpty() ? u.nom : !u.email.isEmpty() ? u.email : uid; }
    private String nameOfEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return nameOf(u.uid);
        return email;
    }
    private Group owned(String uid, String id) { Group g = groups.get(id); return g != null && g.owner.equals(uid) ? g : null; }
    private Group groupOf(String uid, String name) {
        for (Group g : groups.values()) if (g.owner.equals(uid) && g.name.equalsIgnoreCase(name)) return g;
        return null;
    }
    private List<Invite> members(Group g) { return invites.values().stream().filter(i -> i.groupId.equals(g.id)).toList(); }
    private List<Invite> myInvites(String uid) {
        String e = emailOf(uid);
        return e.isEmpty() ? List.of() : invites.values().stream().filter(i -> i.email.equalsIgnoreCase(e)).toList();
    }
    private void deleteGroup(Group g) {
        groups.remove(g.id);
        invites.values().removeIf(i -> i.groupId.equals(g.id));
        msgs.values().removeIf(m -> m.groupId.equals(g.id));
    }
    /** Does TV t read group g: not stopped, owned by the group's owner or by an invited member. */
    private boolean reads(Tv t, Group g) {
        if (t.owner == null || "stop".equals(t.status)) return false;
        if (t.owner.equals(g.owner)) return true;
        String e = emailOf(t.owner);
        return !e.isEmpty() && members(g).stream().anyMatch(i -> i.email.equalsIgnoreCase(e));
    }
    private List<Tv> readers(Group g) { return tvs.values().stream().filter(t -> reads(t, g)).toList(); }
    private int pending(Msg m) { return (int) readers(groups.get(m.groupId)).stream().filter(t -> !m.acked.contains(t.tvId)).count(); }
    private Tv tv(String tvId) { return tvs.computeIfAbsent(tvId, k -> { Tv t = new Tv(); t.id = next(); t.tvId = k; return t; }); }
    private Tv mine(String uid, String tvId) { Tv t = tvs.get(tvId); return t != null && uid.equals(t.owner) ? t : null; }
    private static void release(Tv t) { t.owner = null; t.name = ""; }

    private static Map<String, Object> tvMsg(Msg m) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", m.id); o.put("name", m.senderName); o.put("content", m.text); o.put("status", m.statut);
        o.put("imageUrl", m.imageUrl); o.put("avatar", m.avatar); o.put("dateFr", m.date);
        return o;
    }

    private static void emit(Tv t, String ev, Object data) {
        StubServer.log("EMIT " + ev + " -> " + t.tvId + (data instanceof List<?> l ? " (" + l.size() + " message(s))" : " " + data));
        t.client.sendEvent(ev, data);
    }
}
