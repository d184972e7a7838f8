package gzdjstub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of one module of the stand-in (login.module, news.module, ...). A subclass registers its
 * methods in its constructor with {@link #method} (answered at /gzdj-api/NAME.module?method=M,
 * wrapped in the envelope) or {@link #action} (answered as it is, for the .action routes), keeps
 * its own data in fields, and (re)loads them from the seed in {@link #load}. A method that was not
 * registered answers the error "未知方法". Requests are handled one at a time (the server holds a
 * lock around every call and around reset()), so handlers need no locking of their own.
 */
public abstract class Module {

    /** One method of a module. */
    public interface Handler {
        /** The answer: an Envelope for module methods; for actions any object (sent as JSON) or a Raw. */
        Object handle(Req req) throws Exception;
    }

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    protected final StubServer mServer;
    private final String mName;
    private final Map<String, Handler> mMethods = new HashMap<>();
    private final Map<String, Handler> mActions = new HashMap<>();

    protected Module(StubServer server, String name) {
        mServer = server;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** Registers a method answered at /gzdj-api/NAME.module?method=name. */
    protected final void method(String name, Handler handler) {
        mMethods.put(name, handler);
    }

    /** Registers a method of this module's .action route (no envelope), e.g. doc.action. */
    protected final void action(String name, Handler handler) {
        mActions.put(name, handler);
    }

    /**
     * (Re)loads this module's data: called when the server starts and on every reset(), after the
     * shared state (users, orgs) was reloaded. data is this module's part of the seed
     * (State.moduleData), an empty object if the seed has none.
     */
    protected void load(JsonObject data) {
    }

    final Object call(String method, Req req) throws Exception {
        return dispatch(mMethods, method, req);
    }

    final Object callAction(String method, Req req) throws Exception {
        return dispatch(mActions, method, req);
    }

    private Object dispatch(Map<String, Handler> table, String method, Req req) throws Exception {
        Handler h = method == null ? null : table.get(method);
        if (h == null) {
            return error("未知方法");
        }
        try {
            return h.handle(req);
        } catch (ApiError e) {
            return Envelope.error(e.getCode(), e.getMessage());
        }
    }

    // ---- helpers ----

    protected State state() {
        return mServer.state();
    }

    protected Gson gson() {
        return StubServer.GSON;
    }

    /** Success with data (null for the app's Void results; a list gets totalRecord = its size). */
    protected static Envelope ok(Object data) {
        return Envelope.ok(data);
    }

    /** Success without data. */
    protected static Envelope ok() {
        return Envelope.ok(null);
    }

    /** Success with one page of a list (never null) and the size of the whole list. */
    protected static Envelope ok(Collection<?> list, int total) {
        return Envelope.ok(list == null ? Collections.emptyList() : list, total);
    }

    /** An error envelope (retcode 1) with this message. */
    protected static Envelope error(String message) {
        return Envelope.error(ApiError.OPERATION_FAIL, message);
    }

    /** An exception to throw from deep inside a handler: it is answered as error(message). */
    protected static ApiError fail(String message) {
        return new ApiError(message);
    }

    /** The page the request asks for (page, pageSize) out of the whole list, with totalRecord. */
    protected static <T> Envelope page(List<T> all, Req req) {
        return ok(pageOf(all, req), all == null ? 0 : all.size());
    }

    /** The items of the requested page (page missing or <=0 is 1, pageSize default 10); never null. */
    protected static <T> List<T> pageOf(List<T> all, Req req) {
        if (all == null) {
            return new ArrayList<>();
        }
        long from = (long) (req.page() - 1) * req.pageSize();
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        int to = (int) Math.min(from + req.pageSize(), all.size());
        return new ArrayList<>(all.subList((int) from, to));
    }

    /**
     * The user the request's "token" belongs to. A missing or unknown token throws an ApiError
     * with retcode 2 (TOKEN_OUT_OF_DATE), answered to the app as such.
     */
    protected UserRec currentUser(Req req) {
        String token = req.get("token");
        if (token == null || token.isEmpty()) {
            throw new ApiError(ApiError.TOKEN_OUT_OF_DATE, "请先登录");
        }
        UserRec u = state().userByToken(token);
        if (u == null) {
            throw new ApiError(ApiError.TOKEN_OUT_OF_DATE, "登录已失效，请重新登录");
        }
        return u;
    }

    /** The fields of the app's User bean for u (token may be null). */
    protected Map<String, Object> userBean(UserRec u, String token) {
        return u.toBean(mServer, token);
    }

    /** A new id unique within the run, e.g. newId("n") gives "n10001". */
    protected String newId(String prefix) {
        return state().newId(prefix);
    }

    /** An absolute URL: given as is if it already is one, "" if empty, else under the base URL. */
    protected String url(String pathOrUrl) {
        return mServer.url(pathOrUrl);
    }

    /** Keeps an uploaded file (served at files/NAME) and returns its absolute URL. */
    protected String storeUpload(Req.Upload upload) {
        return mServer.storeUpload(upload);
    }

    /** The current time. */
    protected static Date now() {
        return new Date();
    }

    /** A date as "yyyy-MM-dd HH:mm:ss" (null stays null). */
    protected static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null if none fits. */
    protected static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        for (String f : new String[]{DATE_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat fmt = new SimpleDateFormat(f);
            fmt.setLenient(false);
            try {
                if (t.length() == f.length()) {
                    return fmt.parse(t);
                }
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /** True when text contains key, or key is missing/empty (a search that filters nothing). */
    protected static boolean matches(String text, String key) {
        return key == null || key.isEmpty() || (text != null && text.contains(key));
    }
}
