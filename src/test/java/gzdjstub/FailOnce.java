package gzdjstub;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test-only: the next call of one method of a module of the backend stand-in fails (answered 500,
 * as a failed request reaches the app); the call after it is answered as usual, and so are all
 * later ones.
 */
public final class FailOnce {

    private FailOnce() {
    }

    /** Arms the failure; gives the "page" parameters of the failed call and of the one after it. */
    @SuppressWarnings("unchecked")
    public static List<String> next(StubServer server, Class<? extends Module> type, String method) {
        List<String> pages = new CopyOnWriteArrayList<>();
        synchronized (server.lock()) {
            try {
                Field field = Module.class.getDeclaredField("mMethods");
                field.setAccessible(true);
                Map<String, Module.Handler> methods = (Map<String, Module.Handler>) field.get(server.module(type));
                Module.Handler real = methods.get(method);
                methods.put(method, failed -> {
                    pages.add(String.valueOf(failed.get("page")));
                    methods.put(method, after -> {
                        methods.put(method, real);
                        pages.add(String.valueOf(after.get("page")));
                        return real.handle(after);
                    });
                    throw new IllegalStateException("failed once for a test");
                });
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return pages;
    }
}
