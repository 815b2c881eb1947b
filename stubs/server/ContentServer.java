package server;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Stand-in for the app's content and order server, on this machine's loopback address. A request
 * is answered with the data file named by the last segment of its path (the file itself, or that
 * name + ".json"), looked up in the given folders in order: the page list (JsonServlet), the
 * banner list (BannerJsonServlet), the order servlet (OrderServlet, which never confirms a
 * purchase) and the picture files. Anything else is 404. interceptor() sends the app's requests
 * for the "*.example" hosts here.
 */
public class ContentServer {
    public static final File DATA = new File("stubs/server/data");

    private final HttpServer mHttp;
    private final File[] mDirs;
    /** Path and query of each request, in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ContentServer(File... dirs) throws IOException {
        mDirs = dirs;
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mHttp.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(query == null ? path : path + "?" + query);
            exchange.getRequestBody().readAllBytes();
            File file = find(path.substring(path.lastIndexOf('/') + 1));
            byte[] body = file == null ? new byte[0] : Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().add("Content-Type", file != null && file.getName().endsWith(".json")
                    ? "application/json; charset=utf-8" : "application/octet-stream");
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private File find(String name) {
        if (name.isEmpty()) return null;
        for (File dir : mDirs) {
            for (File f : new File[]{new File(dir, name), new File(dir, name + ".json")}) {
                if (f.isFile()) return f;
            }
        }
        return null;
    }

    /** Starts a server on the bundled data, or on the given folders (searched first to last). */
    public static ContentServer start(File... dirs) throws IOException {
        ContentServer server = new ContentServer(dirs.length == 0 ? new File[]{DATA} : dirs);
        server.mHttp.start();
        return server;
    }

    public void stop() {
        mHttp.stop(0);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** Sends the app's HTTP clients (the OkGo stand-in's, and Glide's through it) to this server. */
    public ContentServer routeApp() {
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(interceptor()).build());
        Glide.get(OkGo.getInstance().getContext()).getRegistry().replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(OkGo.getInstance().getOkHttpClient()));
        return this;
    }

    /** Rewrites requests for "*.example" hosts to this server (plain http), the path kept. */
    public Interceptor interceptor() {
        return chain -> {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (url.host().endsWith(".example")) {
                url = url.newBuilder().scheme("http").host(InetAddress.getLoopbackAddress().getHostAddress()).port(getPort()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        };
    }
}
