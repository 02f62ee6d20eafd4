// Stand-in for the code protector's runtime np.dcc.protect (not served): stub() would register a
// class's native methods from a native library; here those methods have Java bodies, so it does nothing.
package np.dcc.protect;

public class EntryPoint {

    public static void stub(int classId) {
    }
}
