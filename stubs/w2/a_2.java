// Stand-in for RootTools' root-denied exception, which the device's shell throws when su is
// refused. This machine's sh never refuses, so nothing throws it here.
package w2;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
