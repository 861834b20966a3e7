/*
 * Stand-in for the app's backend server (http://backend.example/index.php): the state it keeps
 * and the answers it computes.
 */
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The league read from the data file, plus the users, picks and groups made through the app,
 * held in memory. Every answer is computed from this state; callers synchronise on the instance.
 */
final class Store {

    /** The league as the data file gives it. */
    static final class League {
        int leagueID;
        String leagueName;
        List<Team> teams;
        List<Matchday> matchdays;
        List<Banner> banners;
    }

    static final class Team {
        int id;
        String name;
    }

    static final class Matchday {
        int mdID;
        String mdName;
        List<Match> matches;
    }

    /** A match; status 0 not started, 1 live (currentState is the minute), 2 finished. */
    static final class Match {
        int mID, homeID, awayID, status, homeScore, awayScore;
        String date, time, currentState;
        transient int mdID;
    }

    static final class Banner {
        String id, imageUrl, link, active;
    }

    private static final class User {
        String userID, name, email, password, fbID, state, publicKey, privateKey;
        long lastSave;
        final Map<Integer, Integer> picks = new LinkedHashMap<Integer, Integer>();
    }

    private static final class Group {
        String id, name, password;
        final Set<String> members = new LinkedHashSet<String>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final League league;
    private final Map<Integer, Match> matches = new HashMap<Integer, Match>();
    private final Map<Integer, String> teamNames = new HashMap<Integer, String>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();

    Store(League league) {
        this.league = league;
        for (Team team : league.teams) {
            teamNames.put(team.id, team.name);
        }
        for (Matchday md : league.matchdays) {
            for (Match m : md.matches) {
                m.mdID = md.mdID;
                matches.put(m.mID, m);
            }
        }
    }

    /** Answers the call on the given path (the part after /index.php), or null for an unknown path. */
    JSONObject call(String path, JSONObject q) {
        User user = users.get(q.optString("userID"));
        switch (path) {
            case "/get/all/matchdays":
                return leagueJson();
            case "/get/postables":
                return leagueTables();
            case "/get/matchday/userpostable":
                return table(pickers(q.optInt("mdID", -1)), q.optInt("mdID", -1), q.optString("userID"));
            case "/get/users/postable":
                return table(pickers(0), 0, q.optString("userID"));
            case "/group/data":
                return table(members(groups.get(q.optString("groupID"))), 0, q.optString("userID"));
            case "/group/matchday/pos_table":
                return table(members(groups.get(q.optString("groupID"))), q.optInt("matchdayID", -1),
                        q.optString("userID"));
            case "/get/user/pools":
                return pools(user);
            case "/set/user/pools":
                return o("responseStatus", savePools(user, q.optJSONArray("pools")));
            case "/get/user/last_pool_timestamp":
                return user == null || user.lastSave == 0 ? o("responseStatus", false)
                        : o("responseStatus", true, "lastTimestamp", user.lastSave);
            case "/user/login":
                return login(q);
            case "/user/register":
                return register(q);
            case "/user/reset/password":
                return o("responseStatus", byEmail(q.optString("email")) != null);
            case "/set/user/name":
            case "/set/user/email":
            case "/set/user/password":
                return o("responseStatus", update(user, q, path.substring(10)));
            case "/user/stats":
                return stats(user);
            case "/get/user/groups":
                List<Group> own = new ArrayList<Group>();
                for (Group g : groups.values()) {
                    if (user != null && g.members.contains(user.userID)) {
                        own.add(g);
                    }
                }
                return groupList(own);
            case "/group/search":
                List<Group> found = new ArrayList<Group>();
                String part = q.optString("name").trim().toLowerCase();
                for (Group g : groups.values()) {
                    if (!part.isEmpty() && g.name.toLowerCase().contains(part)) {
                        found.add(g);
                    }
                }
                return groupList(found);
            case "/group/new":
                return createGroup(user, q.optString("name"), q.optString("password"));
            case "/group/join":
                return joinGroup(user, groups.get(q.optString("groupID")), q.optString("password"));
            case "/get/group":
                return groupDetails(groups.get(q.optString("groupID")));
            case "/get/group/rankings":
                return groupRankings(user);
            case "/get/banners":
                JSONArray banners = new JSONArray();
                for (Banner b : league.banners) {
                    if ("1".equals(b.active)) {
                        banners.put(o("id", b.id, "imageUrl", b.imageUrl, "link", b.link, "active", b.active));
                    }
                }
                return o("responseStatus", true, "banners", banners);
            default:
                return null;
        }
    }

    void setMatch(int mID, int status, int homeScore, int awayScore, String currentState) {
        Match m = matches.get(mID);
        m.status = status;
        m.homeScore = homeScore;
        m.awayScore = awayScore;
        m.currentState = currentState;
    }

    /** Builds a JSON object from alternating keys and values. */
    static JSONObject o(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException exc) {
            throw new IllegalArgumentException(exc);
        }
        return json;
    }

    private static String s(String value) {
        return value == null ? "" : value;
    }

    private Matchday matchday(int mdID) {
        for (Matchday md : league.matchdays) {
            if (md.mdID == mdID) {
                return md;
            }
        }
        return null;
    }

    private static boolean open(Matchday md) {
        for (Match m : md.matches) {
            if (m.status != 0) {
                return false;
            }
        }
        return !md.matches.isEmpty();
    }

    /** The first matchday not fully finished, else the last one; 0 without matchdays. */
    private int current() {
        for (Matchday md : league.matchdays) {
            for (Match m : md.matches) {
                if (m.status != 2) {
                    return md.mdID;
                }
            }
        }
        return league.matchdays.isEmpty() ? 0 : league.matchdays.get(league.matchdays.size() - 1).mdID;
    }

    /** Counts the stored picks per match; index 1 home, 2 draw, 3 away. */
    private Map<Integer, int[]> counts() {
        Map<Integer, int[]> counts = new HashMap<Integer, int[]>();
        for (Integer mID : matches.keySet()) {
            counts.put(mID, new int[4]);
        }
        for (User u : users.values()) {
            for (Map.Entry<Integer, Integer> pick : u.picks.entrySet()) {
                counts.get(pick.getKey())[pick.getValue()]++;
            }
        }
        return counts;
    }

    private JSONObject leagueJson() {
        Map<Integer, int[]> counts = counts();
        JSONArray mds = new JSONArray();
        int inProgress = 0;
        for (Matchday md : league.matchdays) {
            mds.put(matchday(md, counts));
            for (Match m : md.matches) {
                if (m.status == 1 && inProgress == 0) {
                    inProgress = md.mdID;
                }
            }
        }
        return o("currentMatchday", current(), "inProgressMatchday", inProgress, "matchdays", mds);
    }

    private JSONObject matchday(Matchday md, Map<Integer, int[]> counts) {
        JSONArray list = new JSONArray();
        for (Match m : md.matches) {
            int[] c = counts.get(m.mID);
            list.put(o("mID", m.mID, "leagueID", league.leagueID, "status", m.status, "currentState", s(m.currentState),
                    "date", m.date, "time", m.time, "homeID", m.homeID, "homeName", teamNames.get(m.homeID),
                    "awayID", m.awayID, "awayName", teamNames.get(m.awayID), "homeScore", m.homeScore,
                    "awayScore", m.awayScore, "homePoolCount", c[1], "drawPoolCount", c[2], "awayPoolCount", c[3]));
        }
        return o("mdID", md.mdID, "mdName", md.mdName, "active", 1, "open", open(md) ? 1 : 0, "matches", list);
    }

    /** One standings table from the finished matches, sorted by points, goal difference, goals for and name. */
    private JSONObject leagueTables() {
        final Map<Integer, int[]> t = new HashMap<Integer, int[]>();
        List<Integer> ids = new ArrayList<Integer>();
        for (Team team : league.teams) {
            t.put(team.id, new int[5]);
            ids.add(team.id);
        }
        for (Match m : matches.values()) {
            if (m.status == 2) {
                add(t.get(m.homeID), m.homeScore, m.awayScore);
                add(t.get(m.awayID), m.awayScore, m.homeScore);
            }
        }
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int[] x = t.get(a), y = t.get(b);
                int c = Integer.compare(3 * y[0] + y[1], 3 * x[0] + x[1]);
                c = c != 0 ? c : Integer.compare(y[3] - y[4], x[3] - x[4]);
                c = c != 0 ? c : Integer.compare(y[3], x[3]);
                return c != 0 ? c : teamNames.get(a).compareTo(teamNames.get(b));
            }
        });
        JSONArray rows = new JSONArray();
        for (Integer id : ids) {
            int[] r = t.get(id);
            rows.put(o("D", r[1], "GA", r[4], "GD", r[3] - r[4], "GF", r[3], "L", r[2], "P", 3 * r[0] + r[1],
                    "PG", r[0] + r[1] + r[2], "W", r[0], "leagueID", league.leagueID, "teamID", id,
                    "group", league.leagueName, "teamName", teamNames.get(id)));
        }
        return o("posTables", new JSONArray().put(o("name", league.leagueName, "posTable", rows)));
    }

    /** Adds one result to a row of wins, draws, losses, goals for and goals against. */
    private static void add(int[] row, int scored, int conceded) {
        row[scored > conceded ? 0 : scored == conceded ? 1 : 2]++;
        row[3] += scored;
        row[4] += conceded;
    }

    /** The user's hits in a matchday, or in all matchdays when mdID is 0. */
    private int score(User u, int mdID) {
        int hits = 0;
        for (Map.Entry<Integer, Integer> pick : u.picks.entrySet()) {
            Match m = matches.get(pick.getKey());
            int outcome = m.homeScore > m.awayScore ? 1 : m.homeScore == m.awayScore ? 2 : 3;
            if (m.status == 2 && (mdID == 0 || m.mdID == mdID) && pick.getValue() == outcome) {
                hits++;
            }
        }
        return hits;
    }

    /** The users with at least one pick in a matchday, or anywhere when mdID is 0. */
    private List<User> pickers(int mdID) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            for (Integer mID : u.picks.keySet()) {
                if (mdID == 0 || matches.get(mID).mdID == mdID) {
                    list.add(u);
                    break;
                }
            }
        }
        return list;
    }

    private List<User> members(Group g) {
        List<User> list = new ArrayList<User>();
        if (g != null) {
            for (String id : g.members) {
                list.add(users.get(id));
            }
        }
        return list;
    }

    /** Sorts users best first by their score in a matchday (or overall when mdID is 0), then by name. */
    private List<User> rank(Collection<User> candidates, final int mdID) {
        List<User> list = new ArrayList<User>(candidates);
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                int c = Integer.compare(score(b, mdID), score(a, mdID));
                c = c != 0 ? c : a.name.compareToIgnoreCase(b.name);
                return c != 0 ? c : a.userID.compareTo(b.userID);
            }
        });
        return list;
    }

    /** A GroupTable: ranked rows plus the requester's own position and score, both 0 when not ranked. */
    private JSONObject table(Collection<User> candidates, int mdID, String requester) {
        JSONArray rows = new JSONArray();
        int position = 0, score = 0, i = 0;
        for (User u : rank(candidates, mdID)) {
            int s = score(u, mdID);
            rows.put(o("position", ++i, "username", u.name, "score", s, "userID", u.userID));
            if (u.userID.equals(requester)) {
                position = i;
                score = s;
            }
        }
        return o("score", score, "position", position, "posTable", rows);
    }

    private JSONObject pools(User u) {
        JSONArray list = new JSONArray();
        if (u != null) {
            for (Map.Entry<Integer, Integer> pick : u.picks.entrySet()) {
                list.put(o("mID", pick.getKey(), "prediction", pick.getValue(),
                        "matchdayID", matches.get(pick.getKey()).mdID, "leagueID", league.leagueID));
            }
        }
        return o("pools", list);
    }

    /**
     * Stores the picks (0 entries are skipped) if every one is for a match not started in an open
     * matchday; otherwise stores none and answers false.
     */
    private boolean savePools(User u, JSONArray list) {
        if (u == null || list == null) {
            return false;
        }
        Map<Integer, Integer> picks = new LinkedHashMap<Integer, Integer>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject pool = list.optJSONObject(i);
            int prediction = pool == null ? -1 : pool.optInt("prediction", -1);
            Match m = pool == null ? null : matches.get(pool.optInt("mID"));
            if (prediction == 0) {
                continue;
            }
            if (prediction < 0 || prediction > 3 || m == null || m.status != 0 || !open(matchday(m.mdID))) {
                return false;
            }
            picks.put(m.mID, prediction);
        }
        u.picks.putAll(picks);
        u.lastSave = System.currentTimeMillis() / 1000;
        return true;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (!email.trim().isEmpty() && email.trim().equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    private User byFacebook(String fbID) {
        for (User u : users.values()) {
            if (!fbID.isEmpty() && fbID.equals(u.fbID)) {
                return u;
            }
        }
        return null;
    }

    private static String random(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }

    /** Logs in by fbID when the request has one, else by email and password. */
    private JSONObject login(JSONObject q) {
        User u = q.has("fbID") ? byFacebook(q.optString("fbID")) : byEmail(q.optString("email"));
        if (u == null || !q.has("fbID") && (u.password == null || !u.password.equals(q.optString("password")))) {
            return o("responseStatus", false);
        }
        return o("responseStatus", true, "name", u.name, "email", s(u.email), "state", s(u.state),
                "username", u.name, "userID", u.userID, "publicKey", u.publicKey, "privateKey", u.privateKey);
    }

    /** Registers by fbID when the request has one, else by email and password; emails and fbIDs are unique. */
    private JSONObject register(JSONObject q) {
        String email = q.optString("email").trim(), fbID = q.optString("fbID"), password = q.optString("password");
        boolean facebook = q.has("fbID");
        if ((facebook ? fbID.isEmpty() || byFacebook(fbID) != null : email.isEmpty() || password.isEmpty())
                || byEmail(email) != null) {
            return o("responseStatus", false);
        }
        User u = new User();
        do {
            u.userID = random(16);
        } while (users.containsKey(u.userID));
        u.name = q.optString("name");
        u.email = email;
        u.password = facebook ? null : password;
        u.fbID = facebook ? fbID : null;
        u.state = q.optString("state");
        u.publicKey = random(32);
        u.privateKey = random(40);
        users.put(u.userID, u);
        return o("responseStatus", true, "userID", u.userID, "publicKey", u.publicKey, "privateKey", u.privateKey);
    }

    /** HMAC-SHA1 as the standard 40-digit lower-case hex, leading zeros kept. */
    private static String hmac(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return String.format("%040x", new BigInteger(1, mac.doFinal(message.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException exc) {
            throw new IllegalStateException(exc);
        }
    }

    /** Updates name, email or password after checking the public key and the signed hash. */
    private boolean update(User u, JSONObject q, String field) {
        String value = q.optString(field);
        if (u == null || value.trim().isEmpty() || !u.publicKey.equals(q.optString("publicKey"))
                || !hmac(u.privateKey, value + hmac(u.privateKey, String.valueOf(q.optLong("timestamp"))) + u.userID)
                .equals(q.optString("hash"))) {
            return false;
        }
        if (field.equals("name")) {
            u.name = value;
        } else if (field.equals("password")) {
            u.password = value;
        } else if (byEmail(value) == null || byEmail(value) == u) {
            u.email = value.trim();
        } else {
            return false;
        }
        return true;
    }

    private JSONObject stats(User u) {
        JSONArray list = new JSONArray();
        if (u == null) {
            return o("responseStatus", false, "score", 0, "position", 0, "matchdays", list);
        }
        for (Matchday md : league.matchdays) {
            list.put(o("mdID", md.mdID, "score", score(u, md.mdID)));
        }
        return o("responseStatus", true, "score", score(u, 0), "position", rank(pickers(0), 0).indexOf(u) + 1,
                "matchdays", list);
    }

    private static JSONObject groupList(List<Group> list) {
        JSONArray array = new JSONArray();
        for (Group g : list) {
            array.put(o("id", g.id, "name", g.name, "isPrivate", !g.password.isEmpty()));
        }
        return o("groups", array);
    }

    private static JSONObject refuse(String message) {
        return o("responseStatus", false, "responseMessage", message);
    }

    private JSONObject createGroup(User u, String name, String password) {
        if (u == null) {
            return refuse("Usuario no v\u00e1lido.");
        }
        if (name.trim().isEmpty()) {
            return refuse("Escribe un nombre para el grupo.");
        }
        for (Group g : groups.values()) {
            if (g.name.trim().equalsIgnoreCase(name.trim())) {
                return refuse("Ya existe un grupo con ese nombre.");
            }
        }
        Group g = new Group();
        g.id = String.valueOf(groups.size() + 1);
        g.name = name;
        g.password = password;
        g.members.add(u.userID);
        groups.put(g.id, g);
        return o("responseStatus", true);
    }

    private JSONObject joinGroup(User u, Group g, String password) {
        if (u == null) {
            return refuse("Usuario no v\u00e1lido.");
        }
        if (g == null) {
            return refuse("El grupo no existe.");
        }
        if (g.members.contains(u.userID)) {
            return refuse("Ya eres miembro de este grupo.");
        }
        if (!g.password.isEmpty() && !g.password.equals(password)) {
            return refuse("La contrase\u00f1a del grupo es incorrecta.");
        }
        g.members.add(u.userID);
        return o("responseStatus", true);
    }

    private JSONObject groupDetails(Group g) {
        JSONArray list = new JSONArray();
        for (User u : rank(members(g), 0)) {
            list.put(o("userID", u.userID, "name", u.name.replace('#', ' ').trim(),
                    "score", String.valueOf(score(u, 0))));
        }
        if (g == null) {
            return o("responseStatus", "ERROR", "responseMessage", "El grupo no existe.", "group", o("members", list));
        }
        return o("responseStatus", "OK", "group", o("id", g.id, "name", g.name, "members", list));
    }

    /** One ranking, "General": groups by the sum of their members' totals, then by name. */
    private JSONObject groupRankings(User u) {
        final Map<Group, Integer> totals = new HashMap<Group, Integer>();
        List<Group> list = new ArrayList<Group>(groups.values());
        for (Group g : list) {
            int total = 0;
            for (User member : members(g)) {
                total += score(member, 0);
            }
            totals.put(g, total);
        }
        Collections.sort(list, new Comparator<Group>() {
            @Override
            public int compare(Group a, Group b) {
                int c = Integer.compare(totals.get(b), totals.get(a));
                return c != 0 ? c : a.name.compareToIgnoreCase(b.name);
            }
        });
        JSONArray all = new JSONArray(), own = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            Group g = list.get(i);
            JSONObject row = o("groupID", g.id, "name", g.name, "position", String.valueOf(i + 1),
                    "score", String.valueOf(totals.get(g)));
            all.put(row);
            if (u != null && g.members.contains(u.userID)) {
                own.put(row);
            }
        }
        return o("responseStatus", "OK", "groupRankings",
                new JSONArray().put(o("name", "General", "groups", all, "userGroups", own)));
    }
}
