/*
 * Stand-in for the Google conversion endpoint (stubs/): an HTTPS server on this machine that the
 * host and the tests start. Setting jdk.net.hosts.file (stubs/hosts) points
 * www.googleadservices.com here, and javax.net.ssl.trustStore trusts its key, made by the build.
 */
package host;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers every conversion request from its settings: conversion.attributed (default true) and
 * conversion.adEvents, the JSON array of the ad events it reports.
 */
public class ConversionEndpoint {
    public static final String DEFAULT_AD_EVENTS = "[{\"campaign_id\":\"1001\",\"campaign_name\":\"launch\","
            + "\"ad_group_id\":\"2001\",\"ad_group_name\":\"shooters\",\"creative_id\":null}]";
    private static ConversionEndpoint running;

    /** Method and path with query of each request, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public static synchronized ConversionEndpoint start() throws Exception {
        if (running != null) return running;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("conversion.keystore", "target/stub-endpoint.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        int port = Integer.getInteger("conversion.port", 443);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ConversionEndpoint endpoint = new ConversionEndpoint();
        server.createContext("/pagead/conversion/app/1.0", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            endpoint.requests.add(request);
            System.out.println("ConversionEndpoint: " + request);
            byte[] body = ("{\"attributed\":" + Boolean.parseBoolean(System.getProperty("conversion.attributed", "true"))
                    + ",\"ad_events\":" + System.getProperty("conversion.adEvents", DEFAULT_AD_EVENTS) + "}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        running = endpoint;
        return endpoint;
    }
}
