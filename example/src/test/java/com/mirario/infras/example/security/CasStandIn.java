package com.mirario.infras.example.security;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * Starts the stand-in CAS server of stubs/ once for the test JVM, on a free port, and plays the
 * browser's part at it.
 */
final class CasStandIn {

    private static String url;

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private CasStandIn() {
    }

    static synchronized String url() {
        if (url == null) {
            try {
                String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
                Process process = new ProcessBuilder(java, "../stubs/cas/CasServer.java", "0").redirectErrorStream(true).start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
                url = line.substring(line.indexOf("http://"));
            } catch (Exception e) {
                throw new IllegalStateException("the CAS stand-in did not start", e);
            }
        }
        return url;
    }

    /** Points the CAS properties, and the given signing-key URL properties, at the stand-in. */
    static void register(DynamicPropertyRegistry registry, String... signingKeyUrlProperties) {
        registry.add("infras.security.cas.cas-server-url", CasStandIn::url);
        registry.add("infras.security.cas.app-server-url", () -> "http://localhost");
        registry.add("infras.security.cas.allowed-redirect-urls", () -> "http://app.test");
        for (String property : signingKeyUrlProperties) {
            registry.add(property, () -> url() + "/jwt/publicKey");
        }
    }

    /** GETs a stand-in URL as the browser does and gives the Location it redirects to. */
    static String follow(String location) throws Exception {
        return HTTP.send(HttpRequest.newBuilder(URI.create(location)).build(), HttpResponse.BodyHandlers.discarding())
                .headers().firstValue("Location").orElseThrow();
    }

    /** The user logs in at the stand-in's login page that the application redirected to. */
    static String login(String loginLocation, String username) throws Exception {
        return follow(loginLocation + "&username=" + username);
    }

    /** The idToken attribute of a fresh ticket's validation, as an application gets it. */
    static String idToken(String username) throws Exception {
        String service = "http://localhost/app";
        String ticket = login(url() + "/login?service=" + URLEncoder.encode(service, StandardCharsets.UTF_8), username);
        String validate = url() + "/serviceValidate?service=" + URLEncoder.encode(service, StandardCharsets.UTF_8)
                + "&" + ticket.substring(ticket.indexOf("ticket="));
        String xml = HTTP.send(HttpRequest.newBuilder(URI.create(validate)).build(), HttpResponse.BodyHandlers.ofString()).body();
        return xml.substring(xml.indexOf("<cas:idToken>") + 13, xml.indexOf("</cas:idToken>"));
    }
}
