// Stand-in for jVSTwRapper's jvst.wrapper.VSTPluginAdapter, written from this project's callers.
package jvst.wrapper;

public abstract class VSTPluginAdapter {

	// what the plug-in declares, read by the host
	public int numInputs;
	public int numOutputs;
	public boolean replacing;
	public int uniqueID;

	public VSTPluginAdapter(long wrapper) {
	}

	/**
	 * In this stub these setters only store into public fields, whereas in jVSTwRapper they are
	 * native calls that pass the value on to the host.
	 */
	public void setNumInputs(int num) { numInputs = num; }
	public void setNumOutputs(int num) { numOutputs = num; }
	public void canProcessReplacing(boolean value) { replacing = value; }
	public void setUniqueID(int id) { uniqueID = id; }

	public void log(String message) { System.err.println(message); }

	// the VST calls a host makes
	public abstract void setSampleRate(float sampleRate);
	public abstract void processReplacing(float[][] inputs, float[][] outputs, int sampleFrames);
	public abstract int getNumParams();
	public abstract String getParameterName(int index);
	public abstract String getParameterDisplay(int index);
	public abstract String getParameterLabel(int index);
	public abstract boolean string2Parameter(int index, String value);
	public abstract int getNumPrograms();
	public abstract void setProgram(int index);
	public abstract String getProgramName();
	public abstract String getEffectName();
	public abstract String getProductString();
	public abstract String getVendorString();
	public abstract int getPlugCategory();
	public abstract int canDo(String feature);
}
