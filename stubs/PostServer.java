// Stand-in for the site's server that received ImMixer2's uploads, which can't be had: it takes
// the posted picture and writes it as a PNG file.
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Usage: java -cp &lt;jar&gt; PostServer &lt;port&gt; &lt;file.png&gt;. Listens on localhost and
 * takes a POST to any path whose query holds width and height and whose body is the gzipped RGB
 * bytes of the picture, three a pixel, row by row.
 */
public class PostServer implements HttpHandler {
    File file;

    PostServer(File file) {
        this.file = file;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
                    new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", new PostServer(new File(args[1])));
        server.start();
        System.out.println("PostServer: listening on localhost:" + args[0]);
    }

    public void handle(HttpExchange exchange) throws IOException {
        int width = 0, height = 0;
        StringTokenizer query = new StringTokenizer(exchange.getRequestURI().getQuery(), "&=");
        while (query.hasMoreTokens()) {
            String name = query.nextToken();
            String value = query.nextToken();
            if (name.equals("width"))
                width = Integer.parseInt(value);
            else if (name.equals("height"))
                height = Integer.parseInt(value);
        }
        byte[] rgb = new byte[width * height * 3];
        DataInputStream in = new DataInputStream(new GZIPInputStream(exchange.getRequestBody()));
        in.readFully(rgb);
        in.close();
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width * height; i++)
            picture.setRGB(i % width, i / width, (rgb[3 * i] & 0xFF) << 16 |
                        (rgb[3 * i + 1] & 0xFF) << 8 | (rgb[3 * i + 2] & 0xFF));
        ImageIO.write(picture, "png", file);
        System.out.println("PostServer: wrote " + file + " " + width + "x" + height);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
