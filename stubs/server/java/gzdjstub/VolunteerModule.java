package gzdjstub;

import com.google.gson.JsonObject;

/**
 * volunteer.module: volunteer activities, applications, sign-in and sign-out, hours.
 * Not written yet: every method answers the error "未知方法". Register methods in the constructor
 * with method("name", this::name) and load this module's seed part in load().
 */
public class VolunteerModule extends Module {

    public VolunteerModule(StubServer server) {
        super(server, "volunteer");
    }

    @Override
    protected void load(JsonObject data) {
    }
}
