package gzdjstub;

import com.google.gson.JsonObject;

/**
 * learn.module: online study courses, resources, reviews and the learning centre.
 * Not written yet: every method answers the error "未知方法". Register methods in the constructor
 * with method("name", this::name) and load this module's seed part in load().
 */
public class LearnModule extends Module {

    public LearnModule(StubServer server) {
        super(server, "learn");
    }

    @Override
    protected void load(JsonObject data) {
    }
}
