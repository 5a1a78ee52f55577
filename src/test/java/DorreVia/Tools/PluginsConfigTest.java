/*
 * Reads the plugins.config on the class path and checks each non-comment entry against ImageJ's
 * installed command table. Each entry must sit under Plugins>DorreVia, its menu name must map to
 * its class, and that class must implement PlugIn.
 */
package DorreVia.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.Menus;
import ij.plugin.PlugIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class PluginsConfigTest {

	@Test
	public void everyCommandIsInstalledAndIsAPlugIn() throws Exception {
		IJ.run("Select None", ""); // makes ImageJ build its menus from the plugins folder
		BufferedReader config = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/plugins.config")));
		int commands = 0;
		for (String line = config.readLine(); line != null; line = config.readLine()) {
			if (line.startsWith("#")) continue;
			// The fields are the menu path, the quoted command name and the class name.
			String[] parts = line.split(",");
			String command = parts[1].trim().replace("\"", "");
			String className = parts[2].trim();
			assertEquals("Plugins>DorreVia", parts[0]);
			assertEquals(className, Menus.getCommands().get(command));
			assertTrue(className, PlugIn.class.isAssignableFrom(Class.forName(className)));
			commands++;
		}
		assertEquals(17, commands);
	}
}
