package gzdjstub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Test-only: calls a method of a module of the backend stand-in in-process, as the app's request
 * with those keys would, e.g. to add more data than the seed holds. Fails on an error answer.
 */
public final class StubCalls {

    private StubCalls() {
    }

    /** keyValues: key, value, key, value... (the token of a logged-in user among them). */
    public static Object call(StubServer server, Class<? extends Module> module, String method,
                              String... keyValues) {
        StringBuilder query = new StringBuilder();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                query.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            synchronized (server.lock()) {
                Object answer = server.module(module).call(method,
                        new Req("POST", "/gzdj-api/", query.toString(), null, null));
                if (answer instanceof Envelope && ((Envelope) answer).getRetcode() != 0) {
                    throw new AssertionError(method + ": " + ((Envelope) answer).getRetmsg());
                }
                return answer;
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
