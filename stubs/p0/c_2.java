// Stand-in for Flutter's binary message reply.
package p0;

public interface c_2 {

    void p(Object reply);

}
