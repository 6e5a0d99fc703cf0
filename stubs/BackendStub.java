/*
 * STAND-IN for the call-home backend: the vendor's SOAP 1.2 service that each profile URL points
 * at. It is not that service and holds none of its data. It parses what it receives, keeps per
 * DeviceId what arrived, and computes every answer from the request:
 *  - an event block is accepted: result "succeeded", response naming the MessageId;
 *  - a licensing block is always refused (result "failed"), as a licence-server stand-in must;
 *  - a registration_info_request answers REGISTERED or UNREGISTERED from what that device sent,
 *    and for the details query also its first time, emails and latest event. The password of the
 *    details query is sign-in, which is not rebuilt: it is not checked.
 * It listens on HTTP and on HTTPS (a self-signed key store made with the JDK's keytool, SAN
 * localhost and 127.0.0.1; its certificate is written as a PEM file to trust it).
 *
 * Run: java stubs/BackendStub.java [httpPort] [httpsPort]     (defaults 8480 and 8443)
 * Each message prints one line; GET /messages lists them all.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BackendStub {

    /** One message as it arrived; text(name) reads any element by its local name. */
    public static class Message {
        public final long time = System.currentTimeMillis();
        public final String path;
        public final Document doc;
        public final String blockType, eventType, eventSubType, deviceId, messageId;
        public final Set<String> emails = new LinkedHashSet<>();
        public final Map<String, String> attachments = new LinkedHashMap<>();

        Message(String path, Document doc) {
            this.path = path;
            this.doc = doc;
            Element block = first(doc.getDocumentElement(), "Block");
            Element blockHeader = block == null ? null : first(block, "Header");
            blockType = blockHeader == null ? "" : text(blockHeader, "Type");
            Element event = first(doc.getDocumentElement(), "Event");
            eventType = event == null ? "" : text(event, "Type");
            eventSubType = event == null ? "" : text(event, "SubType");
            deviceId = text("DeviceId");
            messageId = text("MessageId");
            for (String name : new String[] { "ContactEmail", "Email" }) {
                NodeList nodes = doc.getElementsByTagNameNS("*", name);
                for (int i = 0; i < nodes.getLength(); i++) {
                    String email = nodes.item(i).getTextContent().trim();
                    if (!email.isEmpty()) {
                        emails.add(email);
                    }
                }
            }
            NodeList nodes = doc.getElementsByTagNameNS("*", "Attachment");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element attachment = (Element) nodes.item(i);
                attachments.put(text(attachment, "Name"), text(attachment, "Data"));
            }
        }

        /** Text of the element found by local names, each the first below the one before. */
        public String text(String... path) {
            Element e = doc.getDocumentElement();
            for (String localName : path) {
                e = e == null ? null : first(e, localName);
            }
            return e == null ? "" : e.getTextContent().trim();
        }

        public boolean isEvent() {
            return !isLicense() && !blockType.endsWith("/registration_info_request");
        }

        boolean isLicense() {
            return blockType.endsWith("/license");
        }

        @Override
        public String toString() {
            return String.format("%s %s device=%s block=%s event=<%s, %s> id=%s emails=%s attachments=%s",
                    Instant.ofEpochMilli(time), path, deviceId, blockType.substring(blockType.lastIndexOf('/') + 1),
                    eventType, eventSubType, messageId, emails, attachments.keySet());
        }

        static Element first(Element root, String localName) {
            NodeList nodes = root.getElementsByTagNameNS("*", localName);
            return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
        }

        static String text(Element root, String localName) {
            Element e = first(root, localName);
            return e == null ? "" : e.getTextContent().trim();
        }
    }

    /** What one device has sent: its event messages and the contact emails they named. */
    static class Device {
        long firstTime;
        long lastTime;
        int count;
        Message lastEvent;
        final Set<String> emails = new LinkedHashSet<>();
    }

    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private File caFile;

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        BackendStub stub = start(httpPort, httpsPort);
        System.out.println("backend stand-in on " + stub.httpUrl() + " and " + stub.httpsUrl()
                + ", CA file " + stub.caFile());
    }

    /** Port 0 picks a free port. */
    public static BackendStub start(int httpPort, int httpsPort) throws Exception {
        BackendStub stub = new BackendStub();
        stub.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        stub.http.createContext("/", stub::handle);
        stub.http.start();
        stub.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        stub.https.setHttpsConfigurator(new HttpsConfigurator(stub.makeSslContext()));
        stub.https.createContext("/", stub::handle);
        stub.https.start();
        return stub;
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/backend";
    }

    public String httpsUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/backend";
    }

    /** PEM file of the certificate the HTTPS side presents. */
    public String caFile() {
        return caFile.getAbsolutePath();
    }

    public List<Message> messages() {
        return messages;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private SSLContext makeSslContext() throws Exception {
        File dir = Files.createTempDirectory("backend-stub").toFile();
        File keyStoreFile = new File(dir, "backend.p12");
        caFile = new File(dir, "backend-ca.pem");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        run(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", "changeit", "-keypass", "changeit");
        run(keytool, "-exportcert", "-rfc", "-alias", "backend", "-keystore", keyStoreFile.getPath(),
                "-storepass", "changeit", "-file", caFile.getPath());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String answer;
        int status = 200;
        if ("GET".equals(exchange.getRequestMethod())) {
            StringBuilder sb = new StringBuilder();
            for (Message m : messages) {
                sb.append(m).append('\n');
            }
            answer = sb.toString();
        } else {
            byte[] body = exchange.getRequestBody().readAllBytes();
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Message m = new Message(exchange.getRequestURI().getPath(),
                        factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)));
                messages.add(m);
                System.out.println(m);
                answer = answer(m);
            } catch (Exception e) {
                status = 400;
                answer = envelope("failed", "Cannot parse the message: " + e.getMessage(), "");
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(Message m) {
        if (m.isLicense()) {
            return envelope("failed", "Refused licensing request " + m.eventSubType + " from device " + m.deviceId, "");
        }
        if (!m.isEvent()) {
            return registrationAnswer(m);
        }
        Device device = devices.computeIfAbsent(m.deviceId, k -> new Device());
        synchronized (device) {
            if (device.count++ == 0) {
                device.firstTime = m.time;
            }
            device.lastTime = m.time;
            device.lastEvent = m;
            device.emails.addAll(m.emails);
        }
        return envelope("succeeded", "Accepted message " + m.messageId, "");
    }

    private String registrationAnswer(Message m) {
        Device device = devices.get(m.deviceId);
        boolean registered = device != null;
        StringBuilder info = new StringBuilder("<deviceInfo><registration>");
        info.append(tag("status", registered ? "REGISTERED" : "UNREGISTERED"));
        info.append(tag("description", registered ? device.count + " messages received from " + m.deviceId
                : "no message received from " + m.deviceId));
        boolean details = !m.text("CCOID").isEmpty();
        if (details && registered) {
            info.append(tag("registrationTime", Instant.ofEpochMilli(device.firstTime).toString()));
            info.append(tag("source", "call-home messages"));
        }
        info.append("</registration>");
        // a device that sends nothing is asked again sooner
        info.append(tag("nextRetry", registered ? "86400" : "3600"));
        if (details) {
            info.append("<srContact>").append(tag("ccoId", m.text("CCOID"))).append("</srContact>");
            if (registered) {
                info.append("<notificationEmails>");
                for (String email : device.emails) {
                    info.append(tag("email", email));
                }
                info.append("</notificationEmails><latestEventInfo>");
                info.append(tag("eventType", device.lastEvent.eventType + "/" + device.lastEvent.eventSubType));
                info.append(tag("eventReceiptTime", Instant.ofEpochMilli(device.lastTime).toString()));
                info.append("</latestEventInfo>");
            }
        }
        info.append("</deviceInfo>");
        return envelope("succeeded", "Registration " + m.eventSubType + " of device " + m.deviceId, info.toString());
    }

    private static String envelope(String result, String response, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Envelope><Body>" + tag("result", result)
                + tag("response", response) + extra + "</Body></Envelope>";
    }

    private static String tag(String name, String value) {
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }
}
