/*
 * Holds four agent settings that travel as snake_case JSON, with null fields left out when
 * serialized. The copy constructor, mergeParameters, updateParameters, equals and toString all
 * walk the class's declared fields by reflection, so each covers whatever fields the class
 * declares. Merging and updating share one rule: a non-null source value overwrites the target,
 * and a null source value leaves the target alone, so neither can clear a field.
 */
package TALNEVIO.instance.provision;

import TALNEVIO.instance.bind.BindInstance;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.lang.reflect.Field;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Parameters {

	private String agentName;
	private String agentDefaultProcessName;
	private String agentManagerUrl;
	private String agentManagerCredential;

	public Parameters() {

	}

	/**
	 * Copies each declared field from p by reference, which is enough because all four fields are
	 * immutable Strings. p must not be null, since reading a field from null throws. An
	 * IllegalAccessException is printed and stops the loop, leaving later fields null.
	 */
	public Parameters(Parameters p) {

		Field[] params = Parameters.class.getDeclaredFields();
		try {
			for(Field param : params) {
				param.setAccessible(true);
				param.set(this, param.get(p));
			}
		} catch(IllegalAccessException iae) {
			System.out.println("IAE - Parameters - CopyConstructor");
			iae.printStackTrace();
		}
	}

	/**
	 * Example: provision {agentName=a, agentManagerUrl=u} and bind {agentManagerUrl=v,
	 * agentManagerCredential=c} give {agentName=a, agentManagerUrl=v, agentManagerCredential=c}.
	 * Neither input is modified.
	 */
	public static Parameters mergeParameters(ProvisionInstance provisionInstance, BindInstance bindInstance) throws IllegalAccessException {

		// Copying first keeps the stored provision parameters unchanged by the merge; an instance
		// provisioned without parameters starts from none.
		Parameters p = new Parameters(Objects.requireNonNullElse(provisionInstance.getParameters(), new Parameters()));
		Parameters bindParameters = bindInstance.getParameters();
		Field[] params = Parameters.class.getDeclaredFields();

		// Without bind parameters the result is just the copy of the provision parameters.
		if(bindParameters != null) {

			for(Field param : params) {
				param.setAccessible(true);
				if(param.get(bindParameters) != null) {
					param.set(p, param.get(bindParameters));
				}
			}
		}
		return p;
	}

	/**
	 * Overlays newParams onto this object in place, using the same non-null rule as
	 * mergeParameters; newParams must not be null.
	 */
	public void updateParameters(Parameters newParams) throws IllegalAccessException {

		Field[] params = Parameters.class.getDeclaredFields();
		for(Field param : params) {
			param.setAccessible(true);
			if(param.get(newParams) != null) {
				param.set(this, param.get(newParams));
			}
		}
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentDefaultProcessName() {
		return agentDefaultProcessName;
	}

	public void setAgentDefaultProcessName(String agentDefaultProcessName) {
		this.agentDefaultProcessName = agentDefaultProcessName;
	}

	public String getAgentManagerUrl() {
		return agentManagerUrl;
	}

	public void setAgentManagerUrl(String agentManagerUrl) {
		this.agentManagerUrl = agentManagerUrl;
	}

	public String getAgentManagerCredential() {
		return agentManagerCredential;
	}

	public void setAgentManagerCredential(String agentManagerCredential) {
		this.agentManagerCredential = agentManagerCredential;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	/**
	 * Two null fields count as equal; a null or non-Parameters argument gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Parameters))
			return false;

		Field[] params = Parameters.class.getDeclaredFields();
		Parameters p = (Parameters)obj;
		try {
			for(Field param : params) {
				if(param.get(this) == null) {
					if(param.get(p) != null) {
						return false;
					}
				} else {
					if(param.get(p) == null) {
						return false;
					}
					if(! param.get(this).equals(param.get(p))) {
						return false;
					}
				}
			}
		} catch(IllegalAccessException iae) {
			System.out.println("IAE - Parameters - equals");
			iae.printStackTrace();
			return false;
		}
		return true;
	}
}
