/*
 * Starts the Spring Boot service that hosts the workflow endpoints, registers it with a discovery
 * client and enables asynchronous execution of methods marked @Async.
 */
package com.fenlarix.workflow;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication
@EnableDiscoveryClient
@EnableAsync
public class WorkflowRestApplication {

    public static void main(String[] args) {
        SpringApplication.run(WorkflowRestApplication.class, args);
    }

}
