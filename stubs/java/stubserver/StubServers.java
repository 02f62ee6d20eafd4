/*
 * Starts both replacement servers on loopback for the start command: the app's back-end
 * (DradenoStubServer) and the catalogue search (AppleMusicStubServer). Arguments: the two ports,
 * by default those of R.string.dradeno_api_url and R.string.apple_music_api_url (18080, 18081);
 * 0 picks a free port, and the URLs to pass as -Ddradeno.api.url and -Dapple.music.api.url are
 * printed. Runs until the process ends.
 */
package stubserver;

import java.io.IOException;

public class StubServers {
    public static void main(String[] args) throws IOException {
        DradenoStubServer dradeno = new DradenoStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        AppleMusicStubServer apple = new AppleMusicStubServer(args.length > 1 ? Integer.parseInt(args[1]) : 18081);
        dradeno.start();
        apple.start();
        System.out.println("dradeno.api.url=" + dradeno.url("api/"));
        System.out.println("apple.music.api.url=" + apple.url("v1/catalog/us/"));
    }
}
