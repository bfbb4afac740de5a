/*
 * Checks an Authorization header value of the form scheme, space, Base64 of user:password against
 * the SECURITY_USER_NAME and SECURITY_USER_PASSWORD environment variables.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class CredentialHandler {

	private CredentialHandler() {

	}

	public static boolean validateCredentials(String cred) {

		String username = System.getenv("SECURITY_USER_NAME");
		String password = System.getenv("SECURITY_USER_PASSWORD");

		try {
			// Splitting on the first colon only lets the password contain colons. Any parse
			// failure, null input or unset variable ends in the catch and returns false.
			String[] creds = new String(Base64.getDecoder().decode(cred.split(" ")[1].getBytes(StandardCharsets.UTF_8))).split(":", 2);

			return username.equals(creds[0]) && password.equals(creds[1]);
		} catch(Exception e) {
			System.out.println("Error parsing credentials. If this issue persists, contact support\n");
			e.printStackTrace();
			return false;
		}
	}
}
