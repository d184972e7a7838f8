package gzdjstub;

import com.google.gson.JsonObject;

/**
 * quest.module: questionnaires (questList).
 * Not written yet: every method answers the error "未知方法". Register methods in the constructor
 * with method("name", this::name) and load this module's seed part in load().
 */
public class QuestModule extends Module {

    public QuestModule(StubServer server) {
        super(server, "quest");
    }

    @Override
    protected void load(JsonObject data) {
    }
}
