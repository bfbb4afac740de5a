package TALNEVIO.instance.provision;

import java.util.HashMap;

/**
 * The context object of provision and update bodies; its keys depend on the platform, so every
 * key that comes is kept as it is.
 */
public class Context extends HashMap<String, Object> {

}
