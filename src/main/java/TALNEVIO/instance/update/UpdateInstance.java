/*
 * Body of an update request: it inherits every provision field from ProvisionInstance and adds
 * previousValues, a nested ProvisionInstance read from the previous_values key.
 */
package TALNEVIO.instance.update;

import TALNEVIO.instance.provision.ProvisionInstance;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateInstance extends ProvisionInstance {

	private ProvisionInstance previousValues;

	public ProvisionInstance getPreviousValues() {
		return previousValues;
	}

	public void setPreviousValues(ProvisionInstance previousValues) {
		this.previousValues = previousValues;
	}
}
