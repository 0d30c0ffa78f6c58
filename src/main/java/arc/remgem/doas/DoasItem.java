/*
 * Mutable holder for one rule read from the doas config: the identity it applies to, the user to
 * run as and the permitted command path. Any field may be null until it is set.
 */
package arc.remgem.doas;

public class DoasItem {
	private String identity;
	private String target;
	private String cmd;

	public DoasItem() {
		super();
		this.identity = null;
		this.target = null;
		this.cmd = null;
	}

	public DoasItem(String identity, String target, String cmd) {
		super();
		this.identity = identity;
		this.target = target;
		this.cmd = cmd;
	}

	public String getIdentity() {
		return identity;
	}

	public String getTarget() {
		return target;
	}

	public String getCmd() {
		return cmd;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String toString() {
		return "DoasItem [identity=" + identity + ", target=" + target
				+ ", cmd=" + cmd + "]";
	}
	
	
}
