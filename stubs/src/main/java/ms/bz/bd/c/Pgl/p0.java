/*
 * Stand-in for the Volcengine metasec (security) SDK, whose names are obfuscated: the token handle
 * of one environment. Its token is made when the handle is, and reports only change state here.
 */
package ms.bz.bd.c.Pgl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class p0 implements q0.pgla {
    private String token = UUID.randomUUID().toString();
    private int pollInterval;

    @Override
    public String getToken() {
        return token;
    }

    /** The security headers for a request. */
    @Override
    public Map<String, String> mXmmN33(String url, byte[] body) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-sec-token", token);
        return headers;
    }

    @Override
    public void mXmmNmNmN(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    @Override
    public void mXmmNmNmNN45(String envType) {
    }

    /** Takes an updated token. */
    @Override
    public void mXmmNmNmmNN45(String updatedToken) {
        if (updatedToken != null) {
            token = updatedToken;
        }
    }

    @Override
    public void mXmmNmX45(String errorMsg) {
    }

    @Override
    public void mmXmmNmNmXNN456(String errorMsg) {
    }
}
