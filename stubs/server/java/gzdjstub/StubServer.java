package gzdjstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in: a small HTTP server (JDK httpserver + Gson) that answers the app's calls
 * from in-memory state seeded from a JSON file. Routes:
 * <ul>
 * <li>/gzdj-api/NAME.module?method=M: the module NAME (login, news, notice, doc, bbs, fee, learn,
 * activity, volunteer, pair, quest), answered in the envelope;</li>
 * <li>/meac-dcs/doc.action?method=M: the actions of the doc module (no envelope);</li>
 * <li>/meac-appstore/app.action?method=updateCheck: the update check (no envelope);</li>
 * <li>/files/NAME: seeded files (folder "files" beside the seed) and uploaded ones.</li>
 * </ul>
 * The seed is the file named by the system property stub.seed, by default stubs/server/seed.json
 * found from the working directory. Tests start it in-process with start(0).
 */
public class StubServer {
    public static final Gson GSON = new GsonBuilder()
            .setDateFormat(Module.DATE_FORMAT)
            .disableHtmlEscaping()
            .create();

    private static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;
    private final State mState;
    private final Map<String, Module> mModules = new LinkedHashMap<>();
    private final Object mLock = new Object();

    private StubServer(int port, File seedFile) throws IOException {
        mState = new State(seedFile);
        register(new LoginModule(this));
        register(new NewsModule(this));
        register(new NoticeModule(this));
        register(new DocModule(this));
        register(new BbsModule(this));
        register(new FeeModule(this));
        register(new LearnModule(this));
        register(new ActivityModule(this));
        register(new VolunteerModule(this));
        register(new PairModule(this));
        register(new QuestModule(this));
        register(new AppStoreModule(this));

        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBaseUrl = "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
        try {
            reset();
        } catch (RuntimeException e) {
            mHttp.stop(0);
            throw e;
        }
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    /** Starts a server on that port (0 = a free one), seeded from the default or stub.seed file. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, findSeed());
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
        }
    }

    /** Starts it alone: port from the first argument or -Dstub.port, default 8080. */
    public static void main(String[] args) throws InterruptedException {
        String p = args.length > 0 ? args[0] : System.getProperty("stub.port", "8080");
        StubServer server = start(Integer.parseInt(p.trim()));
        System.out.println("Stand-in server at " + server.getBaseUrl()
                + " (seed " + server.mState.getSeedFile() + ")");
        Thread.currentThread().join();
    }

    /** e.g. "http://127.0.0.1:PORT/"; the app's BASE_URL. */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    /** Reloads everything from the seed: users, passwords, tokens, uploads and every module's data. */
    public void reset() {
        synchronized (mLock) {
            mState.load();
            for (Module m : mModules.values()) {
                m.load(mState.moduleData(m.getName()));
            }
        }
    }

    /** The last SMS code "sent" to that mobile (see the log line "SMS to MOBILE: CODE"), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (mLock) {
            return module(LoginModule.class).lastSmsCode(mobile);
        }
    }

    /**
     * The module of that class, for tests that call its public methods in-process. Such a call
     * should hold {@link #lock()} when it changes data.
     */
    public <T extends Module> T module(Class<T> type) {
        for (Module m : mModules.values()) {
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        throw new IllegalArgumentException("no module " + type.getName());
    }

    /** The lock held around every request and reset(). */
    public Object lock() {
        return mLock;
    }

    State state() {
        return mState;
    }

    /** An absolute URL: as is if it already is one, "" if empty, else under the base URL. */
    public String url(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.isEmpty()) {
            return "";
        }
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            return pathOrUrl;
        }
        String p = pathOrUrl;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return getBaseUrl() + p;
    }

    String storeUpload(Req.Upload upload) {
        return url("files/" + mState.storeUpload(upload));
    }

    private void register(Module module) {
        mModules.put(module.getName(), module);
    }

    static File findSeed() {
        String cwd = System.getProperty("user.dir");
        String named = System.getProperty("stub.seed");
        if (named != null && !named.trim().isEmpty()) {
            File f = new File(named.trim());
            return f.isAbsolute() ? f : new File(cwd, named.trim());
        }
        File dir = new File(cwd).getAbsoluteFile();
        File inMain = new File(dir, "main/" + DEFAULT_SEED);
        for (File d = dir; d != null; d = d.getParentFile()) {
            File f = new File(d, DEFAULT_SEED);
            if (f.isFile()) {
                return f;
            }
        }
        return inMain.isFile() ? inMain : new File(dir, DEFAULT_SEED);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = new LinkedHashMap<>();
            Req.parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
            String method = query.get("method");
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Module module = null;
            boolean action = false;
            if (path.startsWith("/gzdj-api/") && path.endsWith(".module")) {
                module = mModules.get(path.substring("/gzdj-api/".length(), path.length() - ".module".length()));
            } else if (path.equals("/meac-dcs/doc.action")) {
                module = mModules.get("doc");
                action = true;
            } else if (path.equals("/meac-appstore/app.action")) {
                module = mModules.get("appstore");
                action = true;
            }
            if (module == null || module instanceof AppStoreModule && !action) {
                send(ex, 404, "text/plain; charset=UTF-8", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = Req.readAll(ex.getRequestBody());
            Object answer;
            synchronized (mLock) {
                try {
                    Req req = new Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                            ex.getRequestHeaders().getFirst("Content-Type"), body);
                    answer = action ? module.callAction(method, req) : module.call(method, req);
                } catch (ApiError e) {
                    answer = Envelope.error(e.getCode(), e.getMessage());
                }
            }
            if (answer instanceof Raw) {
                Raw raw = (Raw) answer;
                send(ex, 200, raw.getContentType(), raw.getBytes());
            } else {
                send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.err.println("stand-in server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " failed");
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String rawName) throws IOException {
        String name = Req.decode(rawName);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Req.Upload up = mState.upload(name);
        byte[] bytes;
        String type = URLConnection.guessContentTypeFromName(name);
        if (up != null) {
            bytes = up.getBytes();
            if (type == null) {
                type = up.getContentType();
            }
        } else {
            File f = new File(mState.getFilesDir(), name);
            if (!f.isFile()) {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            bytes = Files.readAllBytes(f.toPath());
        }
        if (type == null || type.startsWith("multipart/")) {
            type = "application/octet-stream";
        }
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : (bytes.length == 0 ? -1 : bytes.length));
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
