// Stand-in for okhttp's obfuscated callback: implements okhttp3.Callback and hands on to a(...).
package b;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class f implements Callback {
    public abstract void a(e call, ab response);

    public abstract void a(e call, IOException exception);

    @Override
    public void onResponse(Call call, Response response) {
        a(new e(call), new ab(response));
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        a(new e(call), exception);
    }
}
