package gzdjstub;

import com.google.gson.JsonObject;

/**
 * fee.module: party dues, orders and bills.
 * Not written yet: every method answers the error "未知方法". Register methods in the constructor
 * with method("name", this::name) and load this module's seed part in load().
 */
public class FeeModule extends Module {

    public FeeModule(StubServer server) {
        super(server, "fee");
    }

    @Override
    protected void load(JsonObject data) {
    }
}
