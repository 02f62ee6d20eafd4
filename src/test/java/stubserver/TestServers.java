package stubserver;

import java.io.IOException;

/** The replacement servers the test classes share, started on free ports for each test class. */
public final class TestServers {
    /** The app's back-end replacement, or null before start(). */
    public static DradenoStubServer dradeno;
    /** The catalogue search replacement, or null before start(). */
    public static AppleMusicStubServer apple;

    private TestServers() {
    }

    /** Starts both servers on free ports and points dradeno.api.url and apple.music.api.url at them. */
    public static void start() throws IOException {
        dradeno = new DradenoStubServer(0);
        apple = new AppleMusicStubServer(0);
        dradeno.start();
        apple.start();
        System.setProperty("dradeno.api.url", dradeno.url("api/"));
        System.setProperty("apple.music.api.url", apple.url("v1/catalog/us/"));
    }

    /** Stops both servers and clears dradeno.api.url and apple.music.api.url. */
    public static void stop() {
        dradeno.stop();
        apple.stop();
        System.clearProperty("dradeno.api.url");
        System.clearProperty("apple.music.api.url");
    }
}
