/*
 * Answers two authenticated GET endpoints under /v2/catalog: one returns the service catalog
 * parsed from a YAML resource on the classpath, the other returns the process environment with
 * sensitive values masked. Both handlers check the Authorization header before the
 * X-Broker-API-Version header, so a request failing both gets the unauthorized response. Neither
 * handler does any work until both checks pass.
 */
package TALNEVIO.catalog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.yaml.snakeyaml.Yaml;

import util.CredentialHandler;
import util.ResponseHandler;
import util.VersionHandler;

@RestController
@RequestMapping("/v2/catalog")
public class CatalogController {

    // List Catalog
    @GetMapping
    public ResponseEntity<?> catalogResponse(@RequestHeader(value = "Authorization") String cred, @RequestHeader(value = "X-Broker-API-Version") String ver) throws IOException {

        if(!CredentialHandler.validateCredentials(cred)){
            return ResponseHandler.sendUnauthorized("Unauthorized");
        }
        else if(!VersionHandler.validateVersion(ver)) {
            return ResponseHandler.sendPreConditionFailed("OSB API Version <= 2.13 supported");
        }
        else{
                // Load the catalog from the bundled YAML resource
                InputStream io = CatalogController.class.getResourceAsStream("/catalog.yml");
                Yaml yaml = new Yaml();
                // The YAML is parsed again on every request into plain maps and lists, which are
                // handed to the response handler as the body.
                Object obj = yaml.load(new InputStreamReader(io));
                io.close();

                // Sending the catalog as an HTTP response
                return ResponseHandler.sendSuccess(obj);
        }
    }

    @GetMapping("/env")
    public ResponseEntity<?> envResponse(@RequestHeader(value = "Authorization") String cred, @RequestHeader(value = "X-Broker-API-Version") String ver) {

        if(!CredentialHandler.validateCredentials(cred)){
            return ResponseHandler.sendUnauthorized("Unauthorized");
        }
        else if(!VersionHandler.validateVersion(ver)) {
            return ResponseHandler.sendPreConditionFailed("OSB API Version <= 2.13 supported");
        }
        else{

            //Get the environment variables, with the values of those that hold secrets masked, and send it as an HTTP response
            Map<String, String> env = new HashMap<>(System.getenv());
            // The case-insensitive pattern matches any name that contains one of the words
            // anywhere, so REDIS_PASSWORD and API_KEY become ****** while PATH is returned
            // unchanged.
            env.replaceAll((name, value) -> name.matches("(?i).*(password|secret|key|token|credential|vcap_services).*") ? "******" : value);
            return ResponseHandler.sendSuccess(env);
        }
    }
}
