// Stand-in for Flutter's key event response handler.
package f0;

public interface w_2 {

    void a(boolean handled);

}
