// Stand-in for Flutter's method call result.
package o0;

public interface k {

    void d(Object result);

    void a(String code, String message, Object details);

    void b();

}
