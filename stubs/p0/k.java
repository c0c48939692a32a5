// Stand-in for Flutter's method call handler.
package p0;

import M.Q_2;

public interface k {

    void h(Q_2 call, o0.k result);

}
