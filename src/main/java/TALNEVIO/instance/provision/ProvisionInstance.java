/*
 * Models a provision request body in snake_case JSON, omitting null fields. updateInstance folds
 * an update request into a stored instance: non-null context, service id and plan id replace the
 * current ones, and parameters are overlaid field by field through Parameters.updateParameters.
 * The organization and space GUIDs are never changed by it. equals compares the declared fields
 * reflectively and relies on the equals of Context and Parameters for those two fields.
 */
package TALNEVIO.instance.provision;

import TALNEVIO.instance.update.UpdateInstance;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.lang.reflect.Field;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProvisionInstance {

	private String serviceId;
	private String planId;
	private Context context;
	private String organizationGuid;
	private String spaceGuid;
	private Parameters parameters;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	/**
	 * Only the six fields declared here are compared, so an UpdateInstance can equal a
	 * ProvisionInstance whatever its previousValues hold.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ProvisionInstance))
			return false;

		Field[] params = ProvisionInstance.class.getDeclaredFields();
		ProvisionInstance p = (ProvisionInstance)obj;
		try {
			for(Field param : params) {
				// Null matches only null; otherwise both values must be non-null and equal.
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
			System.out.println("IAE - ProvisionInstance - equals");
			iae.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * A null value in the update means the stored one is kept, so an update cannot clear a field.
	 */
	public void updateInstance(UpdateInstance updateInstance) {

		if(updateInstance.getContext() != null) {
			context = updateInstance.getContext();
		}
		if(updateInstance.getServiceId() != null) {
			serviceId = updateInstance.getServiceId();
		}
		if(updateInstance.getPlanId() != null) {
			planId = updateInstance.getPlanId();
		}
		// Parameters are merged field by field rather than replaced, so values absent from the
		// update survive; an instance provisioned without parameters starts from none.
		if(updateInstance.getParameters() != null) {
			try {
				parameters = Objects.requireNonNullElse(parameters, new Parameters());
				parameters.updateParameters(updateInstance.getParameters());
			} catch(IllegalAccessException iae) {
				System.out.println("IAE - ProvisionInstance - updateInstance");
				iae.printStackTrace();
			}
		}
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getOrganizationGuid() {
		return organizationGuid;
	}

	public void setOrganizationGuid(String organizationGuid) {
		this.organizationGuid = organizationGuid;
	}

	public String getSpaceGuid() {
		return spaceGuid;
	}

	public void setSpaceGuid(String spaceGuid) {
		this.spaceGuid = spaceGuid;
	}

	public Parameters getParameters() {
		return parameters;
	}

	public void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}
}
