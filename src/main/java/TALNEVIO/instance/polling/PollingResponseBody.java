package TALNEVIO.instance.polling;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/**
 * Sent as the answer of last_operation; the state is that of the instance's last operation, such
 * as "succeeded".
 */
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PollingResponseBody {

	private String state;

	public PollingResponseBody() {

	}

	public PollingResponseBody(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}
}
