package TALNEVIO.instance.bind;

import TALNEVIO.instance.provision.Parameters;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/**
 * Sent as the answer of a bind, in the form {"credentials": {...}}.
 */
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BindResponseBody {

	private Parameters credentials;

	public Parameters getCredentials() {
		return credentials;
	}

	public void setCredentials(Parameters credentials) {
		this.credentials = credentials;
	}
}
