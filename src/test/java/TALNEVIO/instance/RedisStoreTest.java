package TALNEVIO.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import TALNEVIO.instance.bind.BindResponseBody;
import TALNEVIO.instance.provision.ProvisionInstance;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;

import main.Constants;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

/**
 * Runs in its own surefire execution, whose VCAP_SERVICES names a p-redis service on
 * 127.0.0.1:6391 with password pw; the test starts Debian's redis-server there itself.
 */
class RedisStoreTest {

	static final String CRED = "Basic YnJva2VyOnNlY3JldA==";

	static Process redis;

	@BeforeAll
	static void startRedis() throws Exception {
		redis = new ProcessBuilder("redis-server", "--port", "6391", "--bind", "127.0.0.1", "--requirepass", "pw",
				"--save", "", "--appendonly", "no", "--dir", Files.createTempDirectory("redis").toString())
				.inheritIO().start();
		for(int i = 0; ; i++) {
			try(Socket socket = new Socket("127.0.0.1", 6391)) {
				return;
			} catch(Exception e) {
				if(i == 50) throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterAll
	static void stopRedis() throws Exception {
		redis.destroy();
		redis.waitFor();
	}

	@Test
	void instanceOutlivesTheController() throws Exception {
		ProvisionInstance instance = new ObjectMapper().readValue("{\"service_id\":\"s\",\"plan_id\":\"p\","
				+ "\"context\":{\"platform\":\"cloudfoundry\"},\"parameters\":{\"agent_name\":\"a\"}}", ProvisionInstance.class);
		assertEquals(201, new InstanceController().provisionResponse(CRED, Constants.API_VER, null, "r1", false, instance).getStatusCode().value());

		InstanceController restarted = new InstanceController();
		assertEquals(instance, ((Map<?, ?>) restarted.printMap(CRED, Constants.API_VER, null, "r1", false).getBody()).get("r1"));
		ResponseEntity<?> bind = restarted.bindResponse(CRED, Constants.API_VER, null, "r1", "b1", null);
		assertEquals(201, bind.getStatusCode().value());
		assertEquals(instance.getParameters(), ((BindResponseBody) bind.getBody()).getCredentials());
	}
}
