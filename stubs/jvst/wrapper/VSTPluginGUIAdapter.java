// Stand-in for jVSTwRapper's jvst.wrapper.VSTPluginGUIAdapter, written from this project's callers.
package jvst.wrapper;

import javax.swing.JFrame;

import jvst.wrapper.gui.VSTPluginGUIRunner;

public class VSTPluginGUIAdapter extends JFrame {

	protected VSTPluginAdapter plugin;

	public VSTPluginGUIAdapter(VSTPluginGUIRunner runner, VSTPluginAdapter plugin) throws Exception {
		this.plugin = plugin;
	}

	public void log(String message) { System.err.println(message); }
}
