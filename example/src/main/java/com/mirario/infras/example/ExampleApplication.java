package com.mirario.infras.example;

import com.mirario.infras.online.doc.configuration.EnableInfrasOnlineDoc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * An application that puts the infras modules on its classpath: the auto-configurations load
 * themselves, and the rest is switched on here and in application.properties.
 */
@SpringBootApplication
@EnableInfrasOnlineDoc
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

}
