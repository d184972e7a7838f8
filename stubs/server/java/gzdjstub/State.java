package gzdjstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shared in-memory state: organisations and users read from the seed, the tokens handed out,
 * uploaded files and the id counter. A module keeps its own data in its own class, loaded from its
 * part of the seed (see {@link #moduleData}).
 */
public class State {
    private final File mSeedFile;
    private final File mFilesDir;
    private final SecureRandom mRandom = new SecureRandom();
    private JsonObject mSeed;
    private List<OrgRec> mOrgs;
    private List<UserRec> mUsers;
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, Req.Upload> mUploads = new ConcurrentHashMap<>();
    private long mNextId;

    State(File seedFile) {
        mSeedFile = seedFile;
        mFilesDir = new File(seedFile.getParentFile(), "files");
    }

    /** (Re)reads the seed file and forgets tokens, uploads and ids handed out. */
    void load() {
        String text;
        try {
            text = new String(Files.readAllBytes(mSeedFile.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed file " + mSeedFile, e);
        }
        mSeed = new JsonParser().parse(text).getAsJsonObject();
        mOrgs = listOf(mSeed.get("orgs"), OrgRec.class);
        mUsers = listOf(mSeed.get("users"), UserRec.class);
        for (UserRec u : mUsers) {
            OrgRec o = org(u.orgId);
            if (o != null) {
                if (u.orgCode == null) u.orgCode = o.orgCode;
                if (u.orgName == null) u.orgName = o.orgName;
                if (u.orgType == null) u.orgType = o.orgType;
            }
            if (u.headImg == null) u.headImg = "";
        }
        mTokens.clear();
        mUploads.clear();
        mNextId = 10001;
    }

    /** Parses a JSON array of the seed into objects (dates as "yyyy-MM-dd HH:mm:ss"); [] if absent. */
    public static <T> List<T> listOf(JsonElement array, Class<T> type) {
        if (array == null || array.isJsonNull()) {
            return new ArrayList<>();
        }
        List<T> list = StubServer.GSON.fromJson(array,
                TypeToken.getParameterized(ArrayList.class, type).getType());
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * The seed data of one module: the seed's top-level member of that name, or else the file
     * "seed-NAME.json" beside the seed file, or else an empty object.
     */
    public JsonObject moduleData(String name) {
        JsonElement e = mSeed.get(name);
        if (e != null && e.isJsonObject()) {
            return e.getAsJsonObject();
        }
        File own = new File(mSeedFile.getParentFile(), "seed-" + name + ".json");
        if (own.isFile()) {
            try {
                String text = new String(Files.readAllBytes(own.toPath()), StandardCharsets.UTF_8);
                return new JsonParser().parse(text).getAsJsonObject();
            } catch (IOException e2) {
                throw new IllegalStateException("cannot read seed file " + own, e2);
            }
        }
        return new JsonObject();
    }

    /** The whole seed as read. */
    public JsonObject seed() {
        return mSeed;
    }

    public File getSeedFile() {
        return mSeedFile;
    }

    /** The folder of seeded files, served under files/NAME. */
    public File getFilesDir() {
        return mFilesDir;
    }

    public List<OrgRec> orgs() {
        return Collections.unmodifiableList(mOrgs);
    }

    public List<UserRec> users() {
        return Collections.unmodifiableList(mUsers);
    }

    public OrgRec org(String orgId) {
        for (OrgRec o : mOrgs) {
            if (o.orgId != null && o.orgId.equals(orgId)) return o;
        }
        return null;
    }

    public OrgRec orgByCode(String orgCode) {
        for (OrgRec o : mOrgs) {
            if (o.orgCode != null && o.orgCode.equals(orgCode)) return o;
        }
        return null;
    }

    public UserRec userByAccount(String account) {
        for (UserRec u : mUsers) {
            if (u.account != null && u.account.equals(account)) return u;
        }
        return null;
    }

    public UserRec userByCode(String userCode) {
        for (UserRec u : mUsers) {
            if (u.userCode != null && u.userCode.equals(userCode)) return u;
        }
        return null;
    }

    public UserRec userById(String userId) {
        for (UserRec u : mUsers) {
            if (u.userId != null && u.userId.equals(userId)) return u;
        }
        return null;
    }

    public UserRec userByMobile(String mobile) {
        for (UserRec u : mUsers) {
            if (u.mobile != null && u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    /** The user a token was given to, or null for a missing or unknown token. */
    public UserRec userByToken(String token) {
        if (token == null) {
            return null;
        }
        String userId = mTokens.get(token);
        return userId == null ? null : userById(userId);
    }

    /** A fresh random token for the user; the user's earlier tokens stay valid. */
    public String newToken(UserRec user) {
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        String token = sb.toString();
        mTokens.put(token, user.userId);
        return token;
    }

    /** A random string of n decimal digits. */
    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + mRandom.nextInt(10)));
        }
        return sb.toString();
    }

    /** A new id, unique within this run (numbers from 10001 on), with an optional prefix. */
    public String newId(String prefix) {
        return (prefix == null ? "" : prefix) + (mNextId++);
    }

    /** Keeps an uploaded file under a new name and returns that name. */
    String storeUpload(Req.Upload upload) {
        String original = upload.getFileName() == null ? "" : upload.getFileName();
        int slash = Math.max(original.lastIndexOf('/'), original.lastIndexOf('\\'));
        original = original.substring(slash + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (original.isEmpty() || original.startsWith(".")) {
            original = "file" + original;
        }
        String name = newId("up") + "-" + original;
        mUploads.put(name, upload);
        return name;
    }

    /** An uploaded file by stored name, or null. */
    Req.Upload upload(String name) {
        return mUploads.get(name);
    }
}
