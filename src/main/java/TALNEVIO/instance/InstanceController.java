/*
 * Implements the lifecycle of a service instance under /v2/service_instances/{instance_id}:
 * provision, update, read, bind, unbind, deprovision and last-operation polling. Three maps are
 * shared by every request: instances and last operations are keyed by instance id, and bindings by
 * the instance id and binding id joined with a dot. The constructor decides once whether those
 * maps live in Redis or only in memory. Each handler checks credentials first and, except
 * printMap, the API version next. Every operation then runs synchronously, so provision and update
 * record a succeeded last operation that polling simply reads back.
 */
package TALNEVIO.instance;

import TALNEVIO.instance.bind.BindInstance;
import TALNEVIO.instance.bind.BindResponseBody;
import TALNEVIO.instance.polling.PollingResponseBody;
import TALNEVIO.instance.provision.Parameters;
import TALNEVIO.instance.provision.ProvisionInstance;
import TALNEVIO.instance.provision.ProvisionResponseBody;
import TALNEVIO.instance.update.UpdateInstance;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import util.CredentialHandler;
import util.ResponseHandler;
import util.VersionHandler;

/**
 * Spring creates one controller bean by default, so the maps below are shared by all concurrent
 * requests, which is why they are typed as ConcurrentMap.
 */
@RestController
@RequestMapping("/v2/service_instances/{instance_id}")
public class InstanceController {

    //Data Structures to have a persistent store for The Service Instances, Binds and Previous Operations
    private ConcurrentMap <String, ProvisionInstance> allInstances;
    /**
     * Holds binding credentials as returned to the platform, keyed like "instance.binding"; a
     * repeat bind compares its result against this stored value.
     */
    private ConcurrentMap <String, Parameters> allBindings;
    /**
     * Holds the status served by last_operation; it is written by provision and update, removed by
     * deprovision, and never written by bind or unbind.
     */
    private ConcurrentMap <String, PollingResponseBody> lastOperation;

    /**
     * Runs once when Spring builds the bean; an IOException or null lookup while reading the Redis
     * details falls back to in-memory maps instead of stopping startup.
     */
    public InstanceController() {
        try
        {
            //Extract Redis Service details from the environment variables
            String vcap_services = System.getenv("VCAP_SERVICES");
            // An absent or empty VCAP_SERVICES skips Redis entirely and goes to the else branch.
            if(vcap_services!=null && vcap_services.length()>0)
            {
                ObjectMapper mapper = new ObjectMapper();
                JsonNode root = mapper.readTree(vcap_services);
                // Expects a JSON object with a p-redis array and uses only the credentials of its
                // first entry; a missing key makes get return null, and the next call then throws
                // the NullPointerException caught below.
                JsonNode predisnode = root.get("p-redis");
                JsonNode credentials = predisnode.get(0).get("credentials");

                //Initialize the persistent storage
                Config config = new Config();
                config.useSingleServer().setAddress ("redis://" + credentials.get("host").asText() + ":" + credentials.get("port").asText());
                // textValue returns null when password is not a JSON string, and that null is what
                // gets passed on.
                config.useSingleServer().setPassword (credentials.get("password").textValue());
                RedissonClient red = Redisson.create(config);

                //Map the data structures as persistent structures bound with the Redis Instance
                allInstances = red.getMap("allInstances");
                allBindings = red.getMap("allBindings");
                lastOperation = red.getMap("lastOperation");
            }
            else
            {
                //No Redis Instance details provided, so use non-persistent structures
                allInstances = new ConcurrentHashMap<>();
                allBindings = new ConcurrentHashMap<>();
                lastOperation = new ConcurrentHashMap<>();
            }
        }
        catch(IOException | NullPointerException ioe)
        {
            // Logs to standard output and carries on; the stack trace shows whether parsing or a
            // missing key caused the fallback.
            System.out.println("IOE - Instance Controller - Cannot find details about Redis Instance");
            ioe.printStackTrace();
            System.out.println("IOE - Instance Controller - Proceeding without providing data persistence");

            //Map the data structures as normal non-persistent structures only for this instance of broker
            allInstances = new ConcurrentHashMap<>();
            allBindings = new ConcurrentHashMap<>();
            lastOperation = new ConcurrentHashMap<>();
        }
    }

    private ImmutablePair<Boolean, ResponseEntity<?>> sendAsyncResponse(boolean asyncOk)
    {
        if(!asyncOk)
        {
            return new ImmutablePair<Boolean, ResponseEntity<?>>(false, ResponseHandler.sendUnprocessable("{ \"error\": \"AsyncRequired\", \"description\": \"This service plan requires client support for asynchronous service operations.\" }"));
        }
        return new ImmutablePair<Boolean, ResponseEntity<?>>(true, ResponseHandler.sendAccepted());
    }

    private ImmutablePair<Boolean, ResponseEntity<?>> sendAsyncResponse(boolean asyncOk, ProvisionResponseBody prb)
    {
        if(!asyncOk)
        {
            return new ImmutablePair<Boolean, ResponseEntity<?>>(false, ResponseHandler.sendUnprocessable("{ \"error\": \"AsyncRequired\", \"description\": \"This service plan requires client support for asynchronous service operations.\" }"));
        }
        return new ImmutablePair<Boolean, ResponseEntity<?>>(true, ResponseHandler.sendAccepted(prb));
    }

    /**
     * Returns the full instance map regardless of the instance id in the path, and checks
     * credentials only, not the API version.
     */
    @GetMapping
    public ResponseEntity<?>printMap
            (
                    @RequestHeader(name = "Authorization") String cred,
                    @RequestHeader(name = "X-Broker-API-Version") String ver,
                    @RequestHeader(name = "X-Broker-API-Originating-Identity", required = false)  String origin,
                    @PathVariable(name = "instance_id") String instanceId,
                    @RequestParam(name = "accepts_incomplete", required = false) boolean asyncOk
            )
    {
        //Validate provided credentials
        if(!CredentialHandler.validateCredentials(cred)){
            return ResponseHandler.sendUnauthorized("Unauthorized");
        }
        return ResponseHandler.sendSuccess(allInstances);
    }

    /**
     * Provisioning is idempotent on the instance id: an identical repeat request succeeds without
     * change, a different body for an existing id is a conflict, and only a new id is stored.
     */
    @PutMapping
    public ResponseEntity<?>provisionResponse
            (
                    @RequestHeader(name = "Authorization") String cred,
                    @RequestHeader(name = "X-Broker-API-Version") String ver,
                    @RequestHeader(name = "X-Broker-API-Originating-Identity", required = false)  String origin,
                    @PathVariable(name = "instance_id") String instanceId,
                    @RequestParam(name = "accepts_incomplete", required = false) boolean asyncOk,
                    @RequestBody ProvisionInstance provisionInstance
            )
    {
        //Validate provided credentials and version
        if(!CredentialHandler.validateCredentials(cred)){
            return ResponseHandler.sendUnauthorized("Unauthorized");
        }
        else if(!VersionHandler.validateVersion(ver)) {
            return ResponseHandler.sendPreConditionFailed("OSB API Version <= 2.13 supported");
        }
        else
        {
            //Check if the same instance already exists
            if(allInstances.containsKey(instanceId))
            {
                    //Instance exists
                    //Check if the instance parameters are the same
                    if(allInstances.get(instanceId).equals(provisionInstance))
                    {
                        //Instance already exists with same parameters
                        return ResponseHandler.sendSuccess();
                    }
                    else
                    {
                        //Instance exists but with different parameters
                        return ResponseHandler.sendConflict(allInstances.get(instanceId));
                    }
            }
            else
            {
                //New request to create an instance
                //Synchronous Provisioning of the service
                allInstances.put(instanceId, provisionInstance);
                // Provisioning finishes here, so the last operation is recorded as succeeded at
                // once; without this entry, a poll on a new instance would get the gone response.
                lastOperation.put(instanceId, new PollingResponseBody("succeeded"));
                return ResponseHandler.sendCreated();
            }
        }
    }

    /**
     * Updates only instances that already exist; an unknown id gets an unprocessable response and
     * nothing is stored.
     */
    @PatchMapping
    public ResponseEntity<?>updateResponse
            (
                    @RequestHeader(name = "Authorization") String cred,
                    @RequestHeader(name = "X-Broker-API-Version") String ver,
                    @RequestHeader(name = "X-Broker-API-Originating-Identity", required = false)  String origin,
                    @PathVariable(name = "instance_id") String instanceId,
                    @RequestParam(name = "accepts_incomplete", required = false) boolean asyncOk,
                    @RequestBody UpdateInstance updateInstance
            )
    {
        //Validate provided credentials and version
        if(!CredentialHandler.validateCredentials(cred)){
            return ResponseHandler.sendUnauthorized("Unauthorized");
        }
        else if(!VersionHandler.validateVersion(ver)) {
            return ResponseHandler.sendPreConditionFailed("OSB API Version <= 2.13 supported");
        }
        else
        {
            //Check if the same instance already exists
            if(allInstances.containsKey(instanceId))
            {
                //Instance exists
                //Update instance to only take values provided for the fields for which it was provided
                ProvisionInstance instanceValue = allInstances.get(instanceId);
                // updateInstance changes the fetched object in place.
                instanceValue.updateInstance(updateInstance);
                // This put is required with the Redis maps, where get returned a copy; without it
                // the update would be lost. With in-memory maps it rewrites the same object.
                allInstances.put(instanceId, instanceValue);
                // An update also completes before the response is sent, so its last operation is
                // overwritten with succeeded.
                lastOperation.put(instanceId, new PollingResponseBody("succeeded"));
                return ResponseHandler.sendSuccess();
            }
            else
            {
                //Instance does not exist
                return ResponseHandler.sendUnprocessable("{\"description\": \"Update failed. No previous instance exists\"}");
            }
        }
    }

    /**
     * A bind needs an existing instance; its credentials are derived from the request each time
     * and then compared with any binding already stored under the same key.
     */
    @PutMapping("/service_bindings/{binding_id}")
    public ResponseEntity<?>bindResponse
            (
                    @RequestHeader(name = "Authorization") String cred,
                    @RequestHeader(name = "X-Broker-API-Version") String ver,
                    @RequestHeader(name = "X-Broker-API-Originating-Identity", required = false)  String origin,
                    @PathVariable(name = "instance_id") String instanceId,
                    @PathVariable(name = "binding_id") String bindingId,
                    @RequestBody (required = false) BindInstance bindInstance
            )
    {
        //Validate provided credentials and version
        if(!CredentialHandler.validateCredentials(cred))
        {
            return ResponseHandler.sendUnauthorized("Unauthorized");
        }
        else if(!VersionHandler.validateVersion(ver))
        {
            return ResponseHandler.sendPreConditionFailed("OSB API Version <= 2.13 supported");
        }
        else
        {
            //Check if the instance already exists
            if(allInstances.containsKey(instanceId))
            {
                // For instance i1 and binding b1 the key is "i1.b1"; unbind builds the same key.
                String key = instanceId + "." + bindingId; //Creating the key for the bind

                // With no request body the credentials are the instance's own parameters, or an
                // empty Parameters when it has none; with a body they come from
                // Parameters.mergeParameters over the instance and the bind request.
                BindResponseBody bindResponseBody = new BindResponseBody();

                //Build the credentials for the requested binding
                if(bindInstance==null)
                {
                    //If parameters not specified (none if the instance was provisioned without them)
                    bindResponseBody.setCredentials(Objects.requireNonNullElse(allInstances.get(instanceId).getParameters(), new Parameters()));
                }
                else
                {
                    // mergeParameters declares IllegalAccessException; catching it returns a bad
                    // request before anything is written to allBindings.
                    try
                    {
                        //If parameters specified
                        bindResponseBody.setCredentials(Parameters.mergeParameters(allInstances.get(instanceId), bindInstance));
                    }
                    catch (IllegalAccessException iae)
                    {
                        System.out.println("IAE - Instance Controller - bindResponse");
                        iae.printStackTrace();
                        return ResponseHandler.sendBadRequest("{\"description\": \"Check Broker Logs\"}");
                    }
                }

                //Check if the binding already exists
                if(allBindings.containsKey(key))
                {
                    //The binding already exists, so compare credentials and respond accordingly
                    if(allBindings.get(key).equals(bindResponseBody.getCredentials()))
                    {
                        //The bindings parameters match, so respond with success (HTTP 200)
                        return ResponseHandler.sendSuccess(bindResponseBody);
                    }
                    else
                    {
                        //The binding parameters do not match with what was requested previously, so respond with error
                        return ResponseHandler.sendConflict(allBindings.get(key));
                    }
                }
                else
                {
                    //Binding does not exist
                    //Synchronous Binding of the service
                    allBindings.put(key, bindResponseBody.getCredentials());//Update only after bind succeeds
                    // On the first bind for this key the credentials are stored and returned with
                    // the created response. A later identical bind returns success with the same
                    // body, while a differing one gets a conflict carrying the stored credentials.
                    return ResponseHandler.sendCreated(bindResponseBody);
                }
            }
            else
            {
                //Bind request is invalid as Service Instance does not exist
                return ResponseHandler.sendUnprocessable("{\"description\": \"Bind failed. Service Instance does not exist\"}");
            }
        }
    }

    /**
     * Unbind looks only at the binding key and does not require the instance to exist; service_id
     * and plan_id are required query parameters, so Spring rejects a request lacking either before
     * this method runs.
     */
    @DeleteMapping("/service_bindings/{binding_id}")
    public ResponseEntity<?>unbindResponse
            (
                    @RequestHeader(name = "Authorization") String cred,
                    @RequestHeader(name = "X-Broker-API-Version") String ver,
                    @RequestHeader(name = "X-Broker-API-Originating-Identity", required = false)  String origin,
                    @PathVariable(name = "instance_id") String instanceId,
                    @PathVariable(name = "binding_id") String bindingId,
                    @RequestParam(name = "service_id") String serviceId,
                    @RequestParam(name = "plan_id") String planId
            )
    {
        //Validate provided credentials and version
        if(!CredentialHandler.validateCredentials(cred))
        {
            return ResponseHandler.sendUnauthorized("Unauthorized");
        }
        else if(!VersionHandler.validateVersion(ver))
        {
            return ResponseHandler.sendPreConditionFailed("OSB API Version <= 2.13 supported");
        }
        else
        {
            // This is the same dot-joined key as in bind, so "i1" and "b1" find the entry that
            // bind stored.
            String key = instanceId + "." + bindingId; //Creating the key for the bind

            // A repeat unbind of the same key finds nothing and receives the gone response.
            if(allBindings.containsKey(key))
            {
                //The binding exists, so delete it and send appropriate response
                allBindings.remove(key);
                return ResponseHandler.sendSuccess();
            }
            else
            {
                //Binding does not exist
                return ResponseHandler.sendGone();
            }
        }
    }

    /**
     * Deprovision removes the instance and its last operation in one synchronous step; an unknown
     * id gets the gone response.
     */
    @DeleteMapping
    public ResponseEntity<?>deprovisionResponse
            (
                    @RequestHeader(name = "Authorization") String cred,
                    @RequestHeader(name = "X-Broker-API-Version") String ver,
                    @RequestHeader(name = "X-Broker-API-Originating-Identity", required = false)  String origin,
                    @PathVariable(name = "instance_id") String instanceId,
                    @RequestParam(name = "accepts_incomplete", required = false) boolean asyncOk,
                    @RequestParam(name = "service_id") String serviceId,
                    @RequestParam(name = "plan_id") String planId
            )
    {
        //Validate provided credentials and version
        if(!CredentialHandler.validateCredentials(cred))
        {
            return ResponseHandler.sendUnauthorized("Unauthorized");
        }
        else if(!VersionHandler.validateVersion(ver))
        {
            return ResponseHandler.sendPreConditionFailed("OSB API Version <= 2.13 supported");
        }
        else
        {
            //If instance does not exist
            if(!allInstances.containsKey(instanceId))
            {
                return ResponseHandler.sendGone();
            }
            else
            {
                //If instance exists
                //Synchronous deprovisioning
                allInstances.remove(instanceId);
                // Once this entry is removed, a later poll for this id returns the gone response.
                lastOperation.remove(instanceId);
                return ResponseHandler.sendSuccess();
            }
        }
    }

    /**
     * Polling returns whatever status provision or update stored for the id; ids that were never
     * provisioned, or were already deprovisioned, get the gone response.
     */
    @GetMapping("/last_operation")
    public ResponseEntity<?>pollingResponse
            (
                    @RequestHeader(name = "Authorization") String cred,
                    @RequestHeader(name = "X-Broker-API-Version") String ver,
                    @PathVariable(name = "instance_id") String instanceId,
                    @RequestParam(name = "service_id", required = false) String serviceId,
                    @RequestParam(name = "plan_id", required = false) String planId,
                    @RequestParam(name = "operation", required = false) String operation
            )
    {
        //Validate provided credentials and version
        if(!CredentialHandler.validateCredentials(cred)){
            return ResponseHandler.sendUnauthorized("Unauthorized");
        }
        else if(!VersionHandler.validateVersion(ver)) {
            return ResponseHandler.sendPreConditionFailed("OSB API Version <= 2.13 supported");
        }
        else
        {
            if(lastOperation.containsKey(instanceId)) {
                // The stored PollingResponseBody is returned as it is, for example the succeeded
                // status written at provision.
                return ResponseHandler.sendSuccess(lastOperation.get(instanceId));
            } else {
                return ResponseHandler.sendGone();
            }
        }
    }
}
