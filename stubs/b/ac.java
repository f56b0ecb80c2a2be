// Stand-in for okhttp's obfuscated response body: d() gives its text, or null when it can't be read.
package b;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ac {
    private final ResponseBody body;

    public ac(ResponseBody body) {
        this.body = body;
    }

    public String d() {
        try {
            return body == null ? null : body.string();
        } catch (IOException ex) {
            return null;
        }
    }
}
