// Stand-in for Flutter's method channel: the Dart side is not part of this project, so each call
// handed to it is kept, in order, in calls; the Dart side's calls come in through handler.
package M;

import java.util.ArrayList;
import java.util.List;

import o0.k;

public class b_2 {

    public final String name;
    public final List<Q_2> calls = new ArrayList<>();
    public p0.k handler;

    public b_2(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(p0.k handler) {
        this.handler = handler;
    }

    /**
     * Only records the call and never answers the callback, unlike Flutter's channel.
     */
    public void C(String method, Object arguments, k callback) {
        calls.add(new Q_2(method, arguments));
    }

}
