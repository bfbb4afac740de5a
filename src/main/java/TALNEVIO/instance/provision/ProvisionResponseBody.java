package TALNEVIO.instance.provision;

/**
 * The body of an asynchronous provision answer; no member of it is read yet.
 */
public class ProvisionResponseBody {

}
