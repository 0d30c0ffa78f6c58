package arc.remgem.doas;

import java.util.ArrayList;
import java.util.List;

/**
 * Command plus an ordered argument list for starting a process. Arguments can be added only from
 * the same package or from subclasses, as DoasHandler does, and toString joins everything with
 * single spaces.
 */
public class DoasScriptCall {
	
	private final String command;
	private final List params;

	public DoasScriptCall(String command) {
		super();
		this.command = command;
		this.params = new ArrayList();
	}
	
	protected void addParameter(String param) {
		this.params.add(param);
	}
	
	public String [] getParameter() {
		// Returns null rather than an empty array when there are no arguments, so callers must
		// check for null.
		if (params.size() == 0) return null;
		return (String [])params.toArray(new String[params.size()]);
	}

	public String getCommand() {
		return command;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(command);
		if (!params.isEmpty()) {
			for (int i = 0; i < params.size(); i++) {
				sb.append(" ");
				sb.append(params.get(i));
			}
		}
		return sb.toString();
	}
	
	
	

}
