package gzdjstub;

import com.google.gson.JsonObject;

/**
 * activity.module: party activities, live records, sign-in and the user list.
 * Not written yet: every method answers the error "未知方法". Register methods in the constructor
 * with method("name", this::name) and load this module's seed part in load().
 */
public class ActivityModule extends Module {

    public ActivityModule(StubServer server) {
        super(server, "activity");
    }

    @Override
    protected void load(JsonObject data) {
    }
}
