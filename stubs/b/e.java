// Stand-in for okhttp's obfuscated call: wraps okhttp3.Call.
package b;

import okhttp3.Call;

public class e {
    private final Call call;

    public e(Call call) {
        this.call = call;
    }
}
