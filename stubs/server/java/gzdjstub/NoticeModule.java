package gzdjstub;

import com.google.gson.JsonObject;

/**
 * notice.module: notices (noticeList).
 * Not written yet: every method answers the error "未知方法". Register methods in the constructor
 * with method("name", this::name) and load this module's seed part in load().
 */
public class NoticeModule extends Module {

    public NoticeModule(StubServer server) {
        super(server, "notice");
    }

    @Override
    protected void load(JsonObject data) {
    }
}
