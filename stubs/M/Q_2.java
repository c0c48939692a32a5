// Stand-in for Flutter's method call: a method's name and its arguments.
package M;

import java.util.Map;

public class Q_2 {

    public final String g;
    public final Object arguments;

    public Q_2(String method, Object arguments) {
        this.g = method;
        this.arguments = arguments;
    }

    /**
     * Only Map arguments work here; Flutter's MethodCall.argument also reads JSONObject arguments.
     */
    public Object x(String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }

}
