package gzdjstub;

import com.google.gson.JsonObject;

/**
 * news.module: the party news list (newsList).
 * Not written yet: every method answers the error "未知方法". Register methods in the constructor
 * with method("name", this::name) and load this module's seed part in load().
 */
public class NewsModule extends Module {

    public NewsModule(StubServer server) {
        super(server, "news");
    }

    @Override
    protected void load(JsonObject data) {
    }
}
