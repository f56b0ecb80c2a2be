// Stand-in for okhttp's obfuscated response: e() gives its body.
package b;

import okhttp3.Response;

public class ab {
    private final Response response;

    public ab(Response response) {
        this.response = response;
    }

    public ac e() {
        return new ac(response.body());
    }
}
