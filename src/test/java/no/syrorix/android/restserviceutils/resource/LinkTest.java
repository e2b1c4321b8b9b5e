/*
 * Tests Link against a local HTTP server started for each test on a free port. The server records
 * each request as method, path with query, and body, and answers with the status and JSON body the
 * test set last. The RestTemplate comes from an anonymous RestServiceAPI whose context is the
 * Robolectric application. Accounts are read from JSON with self and refill links that point at
 * that server, so the tests check which requests the links send, how answers are parsed and kept,
 * how failures surface, and that the links survive Java serialization.
 */
package no.syrorix.android.restserviceutils.resource;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.android.restserviceutils.RestServiceAPI;
import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.model.PaymentMethodAccount;
import no.syrorix.mobillett.model.TicketOrderResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkTest {

    private HttpServer server;
    /** "METHOD /path?query body" of each request the server got. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because the server's handler thread reads status and answer while the test thread
     * sets them between calls.
     */
    private volatile int status = 200;
    private volatile String answer = "";
    private RestTemplate restTemplate;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which account() reads back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            final byte[] bytes = answer.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // An empty answer is sent with length -1, which means no response body; any other
            // answer is sent with its exact byte length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        restTemplate = new RestServiceAPI<Object>() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public Object getService() {
                return null;
            }
        }.getRestTemplate();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private PaymentMethodAccount account() {
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/accounts/a1";
        // The resource is built through Gson so its links come from JSON; the refill href is the
        // self href with /refill appended.
        return GsonSingleton.getInstance().fromJson("{\"id\":\"a1\",\"balance\":10.0,\"links\":{"
                + "\"self\":{\"href\":\"" + base + "\"},"
                + "\"refill\":{\"href\":\"" + base + "/refill\"}}}", PaymentMethodAccount.class);
    }

    @Test
    public void resourceReadFromJsonFollowsItsLinks() throws Exception {
        final PaymentMethodAccount account = account();

        answer = "{\"id\":\"a1\",\"balance\":25.5}";
        final Link<PaymentMethodAccount> self = account.getLink(PaymentMethodAccount.class, "self");
        // The query map is appended to the href, giving /accounts/a1?fresh=yes. A GET has an empty
        // body, so the recorded request ends with a space.
        self.setQueryParams(Collections.singletonMap("fresh", "yes"));
        assertEquals(25.5, self.httpGet(restTemplate).getBalance(), 0);
        assertEquals("GET /accounts/a1?fresh=yes ", requests.get(0));

        answer = "{\"ticketId\":\"t7\",\"links\":{\"webTerminalUrl\":{\"href\":\"https://pay.example/t7\"}}}";
        // The refill link is typed to TicketOrderResponse, and the map is sent as the JSON body
        // {"amount":100}.
        final TicketOrderResponse order = account.getRefillLink()
                .httpPost(restTemplate, Collections.singletonMap("amount", 100));
        assertEquals("POST /accounts/a1/refill {\"amount\":100}", requests.get(1));
        assertEquals("t7", order.getTicketId());
        assertEquals("https://pay.example/t7", order.getWebTerminalLink().getUrl());

        // The answers stay with the resource's links
        assertEquals(25.5, account.getLink(PaymentMethodAccount.class, "self").getResource().getBalance(), 0);
        // assertSame shows that the link keeps the very object httpPost returned, not a new parse
        // of the answer.
        assertSame(order, account.getRefillLink().getResource());
    }

    @Test
    public void putSendsTheResourceWithoutItsLinksAndDeleteSendsNothing() throws Exception {
        final PaymentMethodAccount account = account();

        answer = "{\"id\":\"a1\",\"balance\":1.0}";
        final PaymentMethodAccount updated = account.getLink(PaymentMethodAccount.class, "self")
                .httpPut(restTemplate, account);
        assertEquals(1.0, updated.getBalance(), 0);
        // The PUT body begins with the account's fields and contains no href, so the links are
        // left out when the resource is written.
        assertTrue(requests.get(0), requests.get(0).startsWith("PUT /accounts/a1 {\"id\":\"a1\""));
        assertFalse(requests.get(0), requests.get(0).contains("href"));

        answer = "";
        account.getLink("self").httpDelete(restTemplate);
        assertEquals("DELETE /accounts/a1 ", requests.get(1));
    }

    @Test
    public void untypedLinkIgnoresTheAnswer() throws Exception {
        answer = "{\"ticketId\":\"t8\"}";
        final Link link = account().getLink("refill");

        // A Link without a resource type drops the JSON answer and returns null, yet counts as
        // resolved after the call.
        assertNull(link.httpPost(restTemplate, null));
        assertEquals("POST /accounts/a1/refill ", requests.get(0));
        assertTrue(link.isResolved());
    }

    @Test
    public void failuresAreThrown() throws Exception {
        final PaymentMethodAccount account = account();
        final Link<PaymentMethodAccount> self = account.getLink(PaymentMethodAccount.class, "self");
        status = 404;
        answer = "{}";

        // A 404 reaches the caller as a RestServiceException wrapping Spring's
        // HttpClientErrorException. The link stays unresolved, so getResource throws
        // LinkNotResolvedException, and an unknown rel throws NoSuchLinkException.
        final RestServiceException e = assertThrows(RestServiceException.class, () -> self.httpGet(restTemplate));
        assertTrue(e.getCause() instanceof HttpClientErrorException);
        assertFalse(self.isResolved());
        assertThrows(LinkNotResolvedException.class, self::getResource);
        assertThrows(NoSuchLinkException.class, () -> account.getLink("nothing"));
    }

    @Test
    public void serializedResourceKeepsItsLinks() throws Exception {
        final PaymentMethodAccount account = account();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(account);

        final PaymentMethodAccount copy = (PaymentMethodAccount) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The copy's refill URL equals the original's, so the links are part of the serialized
        // state.
        assertEquals(account.getLink("refill").getUrl(), copy.getRefillLink().getUrl());
    }
}
