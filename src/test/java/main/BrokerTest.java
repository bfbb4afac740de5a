package main;

import static org.hamcrest.Matchers.hasKey;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Calls the broker over its HTTP surface; surefire sets the credentials broker:secret in the
 * environment.
 */
@SpringBootTest
@AutoConfigureMockMvc
class BrokerTest {

	static final String BODY = "{\"service_id\":\"s\",\"plan_id\":\"p\",\"context\":{\"platform\":\"cloudfoundry\"},"
			+ "\"parameters\":{\"agent_name\":\"a\",\"agent_manager_url\":\"http://m\"}}";

	@Autowired
	MockMvc mvc;

	ResultActions call(MockHttpServletRequestBuilder request, String body) throws Exception {
		request.header("X-Broker-API-Version", Constants.API_VER).header("Authorization", "Basic YnJva2VyOnNlY3JldA==");
		if(body != null) {
			request.contentType(MediaType.APPLICATION_JSON).content(body);
		}
		return mvc.perform(request);
	}

	ResultActions provision(String id) throws Exception {
		return call(put("/v2/service_instances/" + id), BODY).andExpect(status().isCreated());
	}

	@Test
	void catalogAndEnv() throws Exception {
		call(get("/v2/catalog"), null).andExpect(status().isOk())
				.andExpect(jsonPath("$.services[0].bindable").value(true))
				.andExpect(jsonPath("$.services[0].plans[0].name").value("default"));
		call(get("/v2/catalog/env"), null).andExpect(status().isOk())
				.andExpect(jsonPath("$.SECURITY_USER_NAME").value("broker"))
				.andExpect(jsonPath("$.SECURITY_USER_PASSWORD").value("******"));
	}

	@Test
	void provisionAgainAndConflict() throws Exception {
		provision("prov");
		call(put("/v2/service_instances/prov"), BODY).andExpect(status().isOk());
		call(put("/v2/service_instances/prov"), "{\"service_id\":\"s\",\"plan_id\":\"other\"}")
				.andExpect(status().isConflict())
				.andExpect(jsonPath("$.plan_id").value("p"))
				.andExpect(jsonPath("$.context.platform").value("cloudfoundry"));
		call(get("/v2/service_instances/prov/last_operation"), null).andExpect(status().isOk())
				.andExpect(content().json("{\"state\":\"succeeded\"}"));
	}

	@Test
	void list() throws Exception {
		provision("listed");
		call(get("/v2/service_instances/listed"), null).andExpect(status().isOk())
				.andExpect(jsonPath("$.listed.parameters.agent_name").value("a"));
	}

	@Test
	void updateMergesParameters() throws Exception {
		provision("upd");
		call(patch("/v2/service_instances/upd"), "{\"plan_id\":\"p2\",\"parameters\":{\"agent_name\":\"b\"}}")
				.andExpect(status().isOk());
		call(get("/v2/service_instances/upd"), null)
				.andExpect(jsonPath("$.upd.plan_id").value("p2"))
				.andExpect(jsonPath("$.upd.service_id").value("s"))
				.andExpect(jsonPath("$.upd.parameters.agent_name").value("b"))
				.andExpect(jsonPath("$.upd.parameters.agent_manager_url").value("http://m"));
		call(patch("/v2/service_instances/nowhere"), "{\"plan_id\":\"p2\"}").andExpect(status().isUnprocessableEntity());
		call(put("/v2/service_instances/bare"), "{\"service_id\":\"s\",\"plan_id\":\"p\"}").andExpect(status().isCreated());
		call(patch("/v2/service_instances/bare"), "{\"parameters\":{\"agent_name\":\"b\"}}").andExpect(status().isOk());
		call(get("/v2/service_instances/bare"), null).andExpect(jsonPath("$.bare.parameters.agent_name").value("b"));
	}

	@Test
	void bind() throws Exception {
		provision("bound");
		String bindBody = "{\"service_id\":\"s\",\"plan_id\":\"p\",\"parameters\":{\"agent_name\":\"x\",\"agent_default_process_name\":\"d\"}}";
		call(put("/v2/service_instances/bound/service_bindings/b1"), bindBody).andExpect(status().isCreated())
				.andExpect(content().json("{\"credentials\":{\"agent_name\":\"x\",\"agent_default_process_name\":\"d\",\"agent_manager_url\":\"http://m\"}}", true));
		call(put("/v2/service_instances/bound/service_bindings/b1"), bindBody).andExpect(status().isOk());
		call(put("/v2/service_instances/bound/service_bindings/b1"), "{\"parameters\":{\"agent_name\":\"y\"}}")
				.andExpect(status().isConflict())
				.andExpect(jsonPath("$.agent_name").value("x"));
		call(put("/v2/service_instances/bound/service_bindings/b2"), null).andExpect(status().isCreated())
				.andExpect(content().json("{\"credentials\":{\"agent_name\":\"a\",\"agent_manager_url\":\"http://m\"}}", true));
		// the merge leaves the stored instance as provisioned
		call(get("/v2/service_instances/bound"), null).andExpect(jsonPath("$.bound.parameters.agent_name").value("a"));
		call(put("/v2/service_instances/nowhere/service_bindings/b1"), bindBody).andExpect(status().isUnprocessableEntity());
		// an instance provisioned without parameters
		call(put("/v2/service_instances/bare-bound"), "{\"service_id\":\"s\",\"plan_id\":\"p\"}").andExpect(status().isCreated());
		call(put("/v2/service_instances/bare-bound/service_bindings/b1"), bindBody).andExpect(status().isCreated())
				.andExpect(content().json("{\"credentials\":{\"agent_name\":\"x\",\"agent_default_process_name\":\"d\"}}", true));
		call(put("/v2/service_instances/bare-bound/service_bindings/b2"), null).andExpect(status().isCreated())
				.andExpect(content().json("{\"credentials\":{}}", true));
	}

	@Test
	void unbind() throws Exception {
		provision("unbound");
		call(put("/v2/service_instances/unbound/service_bindings/b1"), null).andExpect(status().isCreated());
		call(delete("/v2/service_instances/unbound/service_bindings/b1?service_id=s&plan_id=p"), null).andExpect(status().isOk());
		call(delete("/v2/service_instances/unbound/service_bindings/b1?service_id=s&plan_id=p"), null).andExpect(status().isGone());
	}

	@Test
	void deprovision() throws Exception {
		provision("gone");
		call(delete("/v2/service_instances/gone?service_id=s&plan_id=p"), null).andExpect(status().isOk());
		call(delete("/v2/service_instances/gone?service_id=s&plan_id=p"), null).andExpect(status().isGone());
		call(get("/v2/service_instances/gone/last_operation"), null).andExpect(status().isGone());
		call(get("/v2/service_instances/gone"), null).andExpect(jsonPath("$", not(hasKey("gone"))));
	}

	@Test
	void wrongCredentials() throws Exception {
		mvc.perform(get("/v2/catalog").header("X-Broker-API-Version", Constants.API_VER).header("Authorization", "Basic YnJva2VyOndyb25n"))
				.andExpect(status().isUnauthorized());
		mvc.perform(put("/v2/service_instances/intruder").header("X-Broker-API-Version", Constants.API_VER).header("Authorization", "Bearer token")
				.contentType(MediaType.APPLICATION_JSON).content(BODY)).andExpect(status().isUnauthorized());
		call(get("/v2/service_instances/intruder"), null).andExpect(jsonPath("$", not(hasKey("intruder"))));
	}
}
