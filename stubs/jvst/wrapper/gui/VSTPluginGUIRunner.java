// Stand-in for jVSTwRapper's jvst.wrapper.gui.VSTPluginGUIRunner, written from this project's callers.
package jvst.wrapper.gui;

public class VSTPluginGUIRunner {
}
