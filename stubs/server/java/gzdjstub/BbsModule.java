package gzdjstub;

import com.google.gson.JsonObject;

/**
 * bbs.module: forum boards, posts and replies.
 * Not written yet: every method answers the error "未知方法". Register methods in the constructor
 * with method("name", this::name) and load this module's seed part in load().
 */
public class BbsModule extends Module {

    public BbsModule(StubServer server) {
        super(server, "bbs");
    }

    @Override
    protected void load(JsonObject data) {
    }
}
