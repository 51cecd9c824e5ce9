package stubs.server;

import java.nio.charset.StandardCharsets;

import stubs.server.StandInServer.Reply;

/**
 * Stand-in server part: the online service form page that the chat popup shows in its web view when
 * no chat agent is available (a plain page with the fields the insurer's form asks for).
 */
final class ChatForm {

    private static final String PAGE = "<html><body><h3>Online service form</h3>"
            + "<form><p>Name <input name=\"name\"></p><p>Phone <input name=\"phone\"></p>"
            + "<p>Email <input name=\"email\"></p><p>Message <textarea name=\"message\"></textarea></p></form>"
            + "</body></html>";

    void routes(StandInServer s) {
        s.route("GET", "/new_servonline.asp",
                call -> new Reply(200, PAGE.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));
    }
}
