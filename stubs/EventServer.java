// Stand-in for the app's event server: prints each event posted to /event and answers 200.
// Run: java stubs/EventServer.java PORT
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class EventServer {
  public static void main(String[] args) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/event", exchange -> {
      int status = 405;
      if (exchange.getRequestMethod().equals("POST")) {
        System.out.println("x-app: " + exchange.getRequestHeaders().getFirst("x-app"));
        System.out.println(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        status = 200;
      }
      exchange.sendResponseHeaders(status, -1);
      exchange.close();
    });
    server.start();
    System.out.println("EventServer listening on 127.0.0.1:" + args[0]);
  }
}
