package gzdjstub;

import com.google.gson.JsonObject;

/**
 * pair.module: pairings (pairList).
 * Not written yet: every method answers the error "未知方法". Register methods in the constructor
 * with method("name", this::name) and load this module's seed part in load().
 */
public class PairModule extends Module {

    public PairModule(StubServer server) {
        super(server, "pair");
    }

    @Override
    protected void load(JsonObject data) {
    }
}
