package main;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

/**
 * Scanning the TALNEVIO package is what registers its components, since that package lies outside
 * this class's own package.
 */
@SpringBootApplication
@ComponentScan("TALNEVIO")
public class Application {

	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}
}
