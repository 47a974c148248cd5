package localserver;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the app-update server, which can't be had here; it runs on LocalServer and serves
 * the apk files of the update folder beside it (stubs/server/update).
 * <ul>
 * <li>GET /update/&lt;file&gt;: the file's bytes as an apk; 404 for a file the folder doesn't hold.</li>
 * </ul>
 * The LatestVersionDownloadUrl config value names the file through getUrl.
 */
public final class UpdateServer {
    private static UpdateServer shared;

    private final LocalServer server;
    private final File folder;

    public static synchronized UpdateServer shared() throws IOException {
        if (shared == null) {
            shared = new UpdateServer(LocalServer.shared(), new File("stubs/server/update"));
        }
        return shared;
    }

    public UpdateServer(LocalServer server, File folder) {
        this.server = server;
        this.folder = folder;
        server.route("/update/", new LocalServer.Route() {
            @Override
            public LocalServer.Reply answer(LocalServer.Call call) throws Exception {
                String name = call.path.substring("/update/".length());
                File file = new File(UpdateServer.this.folder, name);
                if (name.contains("/") || !file.isFile()) {
                    return LocalServer.Reply.empty(404);
                }
                return new LocalServer.Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
            }
        });
    }

    public String getUrl(String fileName) {
        return server.getBaseUrl() + "/update/" + fileName;
    }

    public byte[] getBytes(String fileName) throws IOException {
        return Files.readAllBytes(new File(folder, fileName).toPath());
    }

    /** The file's MD5 in hex, as the LatestVersionApkMd5 config value gives it. */
    public String getMd5(String fileName) throws IOException, NoSuchAlgorithmException {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(getBytes(fileName))));
    }
}
