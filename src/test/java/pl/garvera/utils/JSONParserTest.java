package pl.garvera.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Host;
import standin.StandIn;

@RunWith(Host.Runner.class)
public class JSONParserTest {

	private static final String RESET = "https://fuel-app.example/api/user/reset_password?email=";

	@Test
	public void hitUrlGivesBodyOnSuccessAndNullOnErrorStatus() {
		StandIn.start();
		assertNotNull(new JSONParser().hitUrl(RESET + "kierowca@mail.example"));
		assertNull(new JSONParser().hitUrl(RESET + "nobody@mail.example"));
	}
}
