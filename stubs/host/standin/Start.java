// Host stand-in: starts the app as a phone's launcher would (the manifest's launcher activity,
// under Robolectric, with the API stand-in running) and prints what the screen shows.
package standin;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.Runner.class)
public class Start {

	@Test
	public void start() {
		Host.prepare();
		System.out.println(Host.screen(Host.launch()));
	}
}
